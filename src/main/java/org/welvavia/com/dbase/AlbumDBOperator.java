/*
 * Maps Album objects to and from rows of tbl_album, using the base operator's adapter. Writes go
 * through the inherited saveOrUpdate methods, which call parcelable2ContentValues. Reads open the
 * adapter for reading under BaseDBAdapter.lockObj, walk a cursor, and turn each row back into an
 * Album with cursor2Parcelable. One read pushes the albums into DataController keyed by cid, and
 * the other returns one category's albums as a list.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.model.Album;
import org.welvavia.com.player.DataController;

public class AlbumDBOperator extends BaseDBOperator implements TableSQL{

	public AlbumDBOperator(Context mContext) {
		super(mContext, "tbl_album");
	}

	@Override
	public ContentValues parcelable2ContentValues(Object parcel, Object... params) {
		ContentValues mContentValues = null;
		if(parcel instanceof Album){
			mContentValues = new ContentValues();
			mContentValues.put(ALBUM_TABLE_COLUMNS[0], ((Album)parcel).id);
			mContentValues.put(ALBUM_TABLE_COLUMNS[1], ((Album)parcel).name);
			mContentValues.put(ALBUM_TABLE_COLUMNS[2], ((Album)parcel).albumid);
			mContentValues.put(ALBUM_TABLE_COLUMNS[3], ((Album)parcel).pic);
			mContentValues.put(ALBUM_TABLE_COLUMNS[4], ((Album)parcel).cid);
			mContentValues.put(ALBUM_TABLE_COLUMNS[5], ((Album)parcel).type);
			mContentValues.put(ALBUM_TABLE_COLUMNS[6], ((Album)parcel).desc);
			mContentValues.put(ALBUM_TABLE_COLUMNS[7], ((Album)parcel).score);
		}
		
		return mContentValues;
	}
	
	/**
	 * Loads all albums into DataController in descending order of column 0 rather than returning
	 * them.
	 */
	public void getAlbumList(){
		// Holding the shared adapter lock keeps this open, query and close sequence from
		// interleaving with reads by other operators.
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			Cursor mCursor = dbAdapter.query(true, "tbl_album", ALBUM_TABLE_COLUMNS, null, null, null, null, ALBUM_TABLE_COLUMNS[0]+" desc", null);
			if(mCursor!=null){
				while(mCursor.moveToNext()){
					Album aObj = (Album) cursor2Parcelable(mCursor);
					if(aObj!=null){
						DataController.getInstance().addAlbum(aObj.cid, aObj);
					}
				}
			}
			mCursor.close();
			dbAdapter.close();;
		}
	}
	
	public List<Album> getAlbumListByCategory(int cid){
		List<Album> mAlbumList = null;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// The category id is concatenated into the selection. Since it is an int, cid 3 gives
			// the clause "<column 4>=3".
			Cursor mCursor = dbAdapter.query(true, "tbl_album", ALBUM_TABLE_COLUMNS, ALBUM_TABLE_COLUMNS[4] + "=" + cid, null, null, null, ALBUM_TABLE_COLUMNS[0]+" desc", null);
			if(mCursor!=null){
				// The list stays null only when the query returned no cursor. A cursor with no
				// rows yields an empty list.
				mAlbumList = new ArrayList<Album>();
				while(mCursor.moveToNext()){
					Album aObj = (Album) cursor2Parcelable(mCursor);
					if(aObj!=null){
						mAlbumList.add(aObj);
					}
				}
			}
			mCursor.close();
			dbAdapter.close();
		}
		return mAlbumList;
	}

	@Override
	public Parcelable cursor2Parcelable(Cursor mCursor) {
		Album aObj = new Album();
		if(mCursor!=null){
			aObj.id = mCursor.getInt(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[0]));
			aObj.name = mCursor.getString(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[1]));
			aObj.albumid = mCursor.getLong(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[2]));
			aObj.pic = mCursor.getString(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[3]));
			aObj.cid = mCursor.getInt(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[4]));
			aObj.type = mCursor.getInt(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[5]));
			aObj.desc = mCursor.getString(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[6]));
			aObj.score = mCursor.getFloat(mCursor.getColumnIndex(ALBUM_TABLE_COLUMNS[7]));
		}
		return aObj;
	}
	
	
	
}
