/*
 * Stores search keywords and returns the newest five, trimming older rows as a side effect of each
 * read. getSearchKeyList saves the id of the oldest returned row in mDeleteId. deleteSearchKey
 * then removes every row below that id while the adapter is still open, which is why it runs
 * before close.
 */
package org.welvavia.com.dbase;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyDBOperator implements TableSQL {

	protected BaseDBAdapter dbAdapter;
	protected String mTableName;
	private int mDeleteId;
	public SearchKeyDBOperator(Context mContext) {
		dbAdapter = new BaseDBAdapter(mContext);
		mTableName = SEARCH_KEY_TABLE_NAME;
	}

	public int insertSearchKey(String key) {
		// Returns -1 only when there is no adapter, and 0 otherwise regardless of how the insert
		// went.
		int rc = 0;
		if (null == dbAdapter) {
			rc = -1;
			return rc;
		} else {
			synchronized (BaseDBAdapter.lockObj) {
				dbAdapter.openWithReadMethod(false);
				// escape single quotes so the key stays inside the SQL literal
				String safeKey = String.valueOf(key).replace("'", "''");
				String sql = " insert into " + mTableName + " (name)"
				+ " values ('"+safeKey+"')";
				dbAdapter.insert(sql);
				dbAdapter.close();
			}
		}
		return rc;
	}
	
	private void deleteSearchKey(){
		// With ids 1 to 10, the read returns 10 down to 6 and mDeleteId becomes 6, so ids 1 to 5
		// are deleted. With ids 1 to 9, mDeleteId is 5 and nothing is deleted.
		if ( mDeleteId > 5 ){
			dbAdapter.delete(mTableName, " id<" + mDeleteId);
		}
	}

	public List<String> getSearchKeyList() {
		List<String> keyList = null;
		Cursor cursor;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(false);
			cursor = dbAdapter.query(true, mTableName, SEARCH_KEY_TABLE_COLUMNS, "", null, null, null,
					SEARCH_KEY_TABLE_COLUMNS[0] + " desc", "5");
			if ( null != cursor ) {
				keyList = new ArrayList<String>();
				while (cursor.moveToNext()) {
					keyList.add(cursor.getString(cursor.getColumnIndex(SEARCH_KEY_TABLE_COLUMNS[1])));
					if ( cursor.isLast() ) {
						// With no rows this line is never reached, so mDeleteId keeps its value
						// from an earlier call.
						mDeleteId = cursor.getInt(cursor.getColumnIndex(SEARCH_KEY_TABLE_COLUMNS[0]));
					}
				}
			}
			deleteSearchKey();
		}
		cursor.close();
		dbAdapter.close();
		return keyList;
	}
}
