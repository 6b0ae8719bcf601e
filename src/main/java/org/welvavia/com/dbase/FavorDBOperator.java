/*
 * Maps Favor objects to and from tbl_favor rows. Writes come from the base operator, which
 * converts each Favor with parcelable2ContentValues. getFavorList reads the table under
 * BaseDBAdapter.lockObj, orders it by column 0 descending, and adds each converted Favor to
 * DataController instead of returning a list.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import org.welvavia.com.model.Favor;
import org.welvavia.com.player.DataController;

public class FavorDBOperator extends BaseDBOperator implements TableSQL{

	public FavorDBOperator(Context mContext) {
		super(mContext, "tbl_favor");
	}

	@Override
	protected ContentValues parcelable2ContentValues(Object parcel, Object... params) {
		ContentValues mContentValues = null;
		if(parcel instanceof Favor){
			mContentValues = new ContentValues();
			mContentValues.put(FAVOR_TABLE_COLUMNS[1], ((Favor)parcel).name);
			mContentValues.put(FAVOR_TABLE_COLUMNS[2], ((Favor)parcel).albumid);
			mContentValues.put(FAVOR_TABLE_COLUMNS[3], ((Favor)parcel).pic);
			mContentValues.put(FAVOR_TABLE_COLUMNS[4], ((Favor)parcel).cid);
			mContentValues.put(FAVOR_TABLE_COLUMNS[5], ((Favor)parcel).type);
			mContentValues.put(FAVOR_TABLE_COLUMNS[6], ((Favor)parcel).desc);
			mContentValues.put(FAVOR_TABLE_COLUMNS[7], ((Favor)parcel).tvid);
			mContentValues.put(FAVOR_TABLE_COLUMNS[8], ((Favor)parcel).score);
		}
		
		return mContentValues;
	}
	
	public void getFavorList(){
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// Descending order on column 0 passes favors to DataController with the highest
			// column-0 value first.
			Cursor mCursor = dbAdapter.query(true, mTableName, FAVOR_TABLE_COLUMNS, null, null, null, null, FAVOR_TABLE_COLUMNS[0]+" desc", null);
			if(mCursor!=null){
				while(mCursor.moveToNext()){
					Favor fObj = (Favor) cursor2Parcelable(mCursor);
					if(fObj!=null){
						DataController.getInstance().addFavor(fObj);
					}
				}
			}
			mCursor.close();
			dbAdapter.close();;
		}
	}
	


	@Override
	protected Parcelable cursor2Parcelable(Cursor mCursor) {
		Favor fObj = new Favor();
		if(mCursor!=null){
			fObj.name = mCursor.getString(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[1]));
			fObj.albumid = mCursor.getLong(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[2]));
			fObj.pic = mCursor.getString(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[3]));
			fObj.cid = mCursor.getInt(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[4]));
			fObj.type = mCursor.getInt(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[5]));
			fObj.desc = mCursor.getString(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[6]));
			fObj.tvid = mCursor.getInt(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[7]));
			fObj.score = mCursor.getFloat(mCursor.getColumnIndex(FAVOR_TABLE_COLUMNS[8]));
		}
		return fObj;
	}


	
	
}
