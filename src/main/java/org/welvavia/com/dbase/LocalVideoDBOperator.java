/*
 * Maps local video entries between LocalVideoInfo objects and rows of the local video table, and
 * reads that table in two ways. getVideoList pushes every row into the shared DataController.
 * getLocalVideoInfoListByFrom returns the rows whose src column equals a given value. Both readers
 * hold BaseDBAdapter.lockObj from opening the adapter, through the query and row conversion, until
 * closing it, so they do not interleave with other operators that take the same lock.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.DataController;

public class LocalVideoDBOperator extends BaseDBOperator implements TableSQL {

	public LocalVideoDBOperator(Context mContext) {
		super(mContext, LOCAL_VIDEO_TABLE_NAME);
	}

	@Override
	protected ContentValues parcelable2ContentValues(Object parcel, Object... obj) {
		ContentValues mContentValues = null;
		if (parcel instanceof LocalVideoInfo) {
			mContentValues = new ContentValues();
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[1],
					((LocalVideoInfo)parcel).title);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[2],
					((LocalVideoInfo)parcel).duration);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[3],
					((LocalVideoInfo)parcel).pic);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[4],
					((LocalVideoInfo)parcel).path);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[5],
					((LocalVideoInfo)parcel).mimeType);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[6],
					((LocalVideoInfo)parcel).size);
			mContentValues.put(LOCAL_VIDEO_TABLE_COLUMNS[7],
					((LocalVideoInfo)parcel).from);
		}
		return mContentValues;
	}

	@Override
	protected Parcelable cursor2Parcelable(Cursor mCursor) {
		// Always returns a new object, and with a null cursor its fields keep their defaults. The
		// caller must already have moved the cursor onto a row.
		LocalVideoInfo mLocalVideoInfo = new LocalVideoInfo();
		if (mCursor != null) {
			mLocalVideoInfo.title = mCursor.getString(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[1]));
			mLocalVideoInfo.duration = mCursor.getLong(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[2]));
			mLocalVideoInfo.pic = mCursor.getString(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[3]));
			mLocalVideoInfo.path = mCursor.getString(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[4]));
			mLocalVideoInfo.mimeType = mCursor.getString(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[5]));
			mLocalVideoInfo.size = mCursor.getLong(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[6]));
			mLocalVideoInfo.from = mCursor.getString(mCursor
					.getColumnIndex(LOCAL_VIDEO_TABLE_COLUMNS[7]));
		}
		return mLocalVideoInfo;
	}
	
	public void getVideoList(){
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// The name column is passed in the ordering slot, so rows reach DataController sorted
			// by title.
			Cursor cursor = dbAdapter.query(true, LOCAL_VIDEO_TABLE_NAME, LOCAL_VIDEO_TABLE_COLUMNS, null,
					null, null, null, LOCAL_VIDEO_TABLE_COLUMNS[1], null);
			LocalVideoInfo mLocalVideoInfo = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mLocalVideoInfo = (LocalVideoInfo) cursor2Parcelable(cursor);
					if (mLocalVideoInfo != null) {
						// The row's src value is the first argument, so each video is registered
						// together with its source.
						DataController.getInstance().addVideoInfo(mLocalVideoInfo.from, mLocalVideoInfo);
					}
				}
			}
			cursor.close();
			dbAdapter.close();
		}
	}
	
	public List<LocalVideoInfo> getLocalVideoInfoListByFrom(String from){
		List<LocalVideoInfo> mLocalVideoList = null;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// escape single quotes so the value stays inside the SQL literal
			String safeFrom = String.valueOf(from).replace("'", "''");
			Cursor cursor = dbAdapter.query(true, LOCAL_VIDEO_TABLE_NAME, LOCAL_VIDEO_TABLE_COLUMNS,
					LOCAL_VIDEO_TABLE_COLUMNS[7]+"='"+safeFrom+"'", null, null, null, LOCAL_VIDEO_TABLE_COLUMNS[1] + " desc", null);
			LocalVideoInfo mLocalVideoInfo = null;
			if (cursor != null) {
				// The result is null only when the query yields no cursor. A cursor with no rows
				// gives an empty list, and the rows come sorted by title in descending order.
				mLocalVideoList = new ArrayList<LocalVideoInfo>();
				while (cursor.moveToNext()) {
					mLocalVideoInfo = (LocalVideoInfo) cursor2Parcelable(cursor);
					if (mLocalVideoInfo != null) {
						mLocalVideoList.add(mLocalVideoInfo);
					}
				}
			}
			cursor.close();
			dbAdapter.close();
		}
		return mLocalVideoList;
	}

}
