/*
 * Maps LocalDir objects to and from tbl_local_dir rows, storing only dirname and path.
 * getLocalDirList reads all rows under BaseDBAdapter.lockObj, publishes the list to DataController
 * with setDirFileList, and returns it.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.model.LocalDir;
import org.welvavia.com.player.DataController;

public class LocalDirDBOperator extends BaseDBOperator implements TableSQL{

	public LocalDirDBOperator(Context mContext) {
		super(mContext, "tbl_local_dir");
	}

	@Override
	protected ContentValues parcelable2ContentValues(Object parcel, Object... params) {
		ContentValues mContentValues = null;
		if(parcel instanceof LocalDir){
			mContentValues = new ContentValues();
			mContentValues.put(LOCAL_DIR_TABLE_COLUMNS[1], ((LocalDir)parcel).dirname);
			mContentValues.put(LOCAL_DIR_TABLE_COLUMNS[2], ((LocalDir)parcel).path);
		}
		return mContentValues;
	}
	
	public List<LocalDir> getLocalDirList(){
		List<LocalDir> mDirList = null;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// No selection or order is given, so directories come back with no ordering applied.
			Cursor mCursor = dbAdapter.query(true, "tbl_local_dir", LOCAL_DIR_TABLE_COLUMNS, null, null, null, null, null, null);
			if(mCursor!=null){
				mDirList = new ArrayList<LocalDir>();
				while(mCursor.moveToNext()){
					LocalDir localDir = (LocalDir) cursor2Parcelable(mCursor);
					if(localDir!=null){
						mDirList.add(localDir);
					}
				}
			}
			mCursor.close();
			dbAdapter.close();
		}
		// Called after the lock is released, and a null list is passed on as well.
		DataController.getInstance().setDirFileList(mDirList);
		return mDirList;
	}

	@Override
	protected Parcelable cursor2Parcelable(Cursor mCursor) {
		LocalDir localDir = null;
		if(mCursor!=null){
			localDir = new LocalDir();
			localDir.dirname = mCursor.getString(mCursor.getColumnIndex(LOCAL_DIR_TABLE_COLUMNS[1]));
			localDir.path = mCursor.getString(mCursor.getColumnIndex(LOCAL_DIR_TABLE_COLUMNS[2]));
		}
		return localDir;
	}

	
	
	
}
