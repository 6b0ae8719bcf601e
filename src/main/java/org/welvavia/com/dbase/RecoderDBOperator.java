/*
 * Converts playback records (RC objects) to and from rows of the record table and loads them back.
 * getRCByTvid looks up one record by tvid and albumid. getRCList feeds every record into
 * DataController, highest id first, sending those with a positive albumid to addRC and the rest to
 * addLocalRC. Each query runs under BaseDBAdapter.lockObj between opening and closing the adapter.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import org.welvavia.com.model.RC;
import org.welvavia.com.player.DataController;

public class RecoderDBOperator extends BaseDBOperator implements TableSQL {
	public static final int MAX_RECORD = 20;

	public RecoderDBOperator(Context mContext) {
		super(mContext, RC_TABLE_NAME);
	}

	@Override
	protected ContentValues parcelable2ContentValues(Object parcel, Object... obj) {
		// For a non-RC argument this returns an empty ContentValues rather than null. The id
		// column is left out, so the database assigns it.
		ContentValues mContentValues = new ContentValues();
		if (parcel instanceof RC) {
			mContentValues.put(RC_TABLE_COLUMNS[1], ((RC) parcel).name);
			mContentValues.put(RC_TABLE_COLUMNS[2], ((RC) parcel).tvid);
			mContentValues.put(RC_TABLE_COLUMNS[3], ((RC) parcel).albumid);
			mContentValues.put(RC_TABLE_COLUMNS[4], ((RC) parcel).duration);
			mContentValues.put(RC_TABLE_COLUMNS[5], ((RC) parcel).position);
			mContentValues.put(RC_TABLE_COLUMNS[6], ((RC) parcel).path);
			mContentValues.put(RC_TABLE_COLUMNS[7], ((RC) parcel).cid);
			mContentValues.put(RC_TABLE_COLUMNS[8], ((RC) parcel).od);
			mContentValues.put(RC_TABLE_COLUMNS[9], ((RC) parcel).pn);
		}
		return mContentValues;
	}

	@Override
	protected Parcelable cursor2Parcelable(Cursor mCursor) {
		// Reads id as well, although the write path omits it, so records fetched here carry their
		// row id.
		RC rcObj = new RC();

		if (mCursor != null) {
			rcObj.id = mCursor.getInt(mCursor.getColumnIndex(RC_TABLE_COLUMNS[0]));
			rcObj.name = mCursor.getString(mCursor.getColumnIndex(RC_TABLE_COLUMNS[1]));
			rcObj.tvid = mCursor.getInt(mCursor.getColumnIndex(RC_TABLE_COLUMNS[2]));
			rcObj.albumid = mCursor.getLong(mCursor.getColumnIndex(RC_TABLE_COLUMNS[3]));
			rcObj.duration = mCursor.getLong(mCursor.getColumnIndex(RC_TABLE_COLUMNS[4]));
			rcObj.position = mCursor.getLong(mCursor.getColumnIndex(RC_TABLE_COLUMNS[5]));
			rcObj.path = mCursor.getString(mCursor.getColumnIndex(RC_TABLE_COLUMNS[6]));
			rcObj.cid = mCursor.getInt(mCursor.getColumnIndex(RC_TABLE_COLUMNS[7]));
			rcObj.od = mCursor.getInt(mCursor.getColumnIndex(RC_TABLE_COLUMNS[8]));
			rcObj.pn = mCursor.getInt(mCursor.getColumnIndex(RC_TABLE_COLUMNS[9]));
		}
		return rcObj;
	}

	public RC getRCByTvid(int tvid, long albumid) {
		RC rcObj = null;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// The values are concatenated as plain numbers, e.g. tvid 12 and albumid 3456 give
			// "tvid=12 and  albumid=3456".
			Cursor cursor = dbAdapter.query(true, RC_TABLE_NAME, RC_TABLE_COLUMNS, RC_TABLE_COLUMNS[2] + "=" + tvid
					+ " and " + " " + RC_TABLE_COLUMNS[3] + "=" + albumid, null, null, null, null, null);
			if (cursor != null) {
				// If several rows match, the last one read wins; if none match, null is returned.
				while (cursor.moveToNext()) {
					rcObj = (RC) cursor2Parcelable(cursor);
				}
			}
			cursor.close();
			dbAdapter.close();
		}
		return rcObj;
	}

	public void getRCList() {
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			Cursor cursor = dbAdapter.query(true, RC_TABLE_NAME, RC_TABLE_COLUMNS, "", null, null, null,
					RC_TABLE_COLUMNS[0] + " desc", null);
			RC rcObj = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					rcObj = (RC) cursor2Parcelable(cursor);
					if (rcObj != null) {
						// An albumid of 0 or less goes to the local list.
						if (rcObj.albumid > 0) {
							DataController.getInstance().addRC(rcObj);
						} else {
							DataController.getInstance().addLocalRC(rcObj);
						}
					}
				}
			}
			cursor.close();
			dbAdapter.close();
		}
	}
}
