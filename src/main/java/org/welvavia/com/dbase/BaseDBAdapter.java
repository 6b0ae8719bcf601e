package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The one database door of every operator, built on DBHelper. Reads open, query and close under
 * lockObj themselves; the write methods here open the database, take the same lock, and leave
 * closing to DBHelper, which closes after every write.
 */
public class BaseDBAdapter {
	public static final String DB_NAME = "welvavia.db";
	public static final int DB_VERSION = 1;
	public static final Object lockObj = new Object();

	private DBHelper mDBHelper;

	public BaseDBAdapter(Context context) {
		mDBHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
	}

	public void openWithReadMethod(boolean isRead) {
		mDBHelper.open(isRead);
	}

	/**
	 * Returns null when the database is not open.
	 */
	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = mDBHelper.getDB();
		if (db == null || !db.isOpen()) {
			return null;
		}
		return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 执行给定的SQL，数据库需已打开
	 */
	public void insert(String sql) {
		mDBHelper.execSQL(sql);
	}

	public int delete(String table, String whereClause) {
		return delete(table, whereClause, null);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		synchronized (lockObj) {
			mDBHelper.open(false);
			return mDBHelper.delete(table, whereClause, whereArgs);
		}
	}

	public int saveOrUpdate(String table, List<ContentValues> mList) {
		synchronized (lockObj) {
			mDBHelper.open(false);
			return mDBHelper.saveOrUpdate(table, null, mList);
		}
	}

	public int saveOrUpdate(String table, ContentValues mContentValues) {
		synchronized (lockObj) {
			mDBHelper.open(false);
			return mDBHelper.saveOrUpdate(table, null, mContentValues);
		}
	}

	public void close() {
		mDBHelper.close();
	}
}
