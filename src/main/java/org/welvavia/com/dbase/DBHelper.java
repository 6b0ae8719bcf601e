/*
 * Wraps one SQLiteDatabase handle held in _db. The write methods open it on demand through isOpen,
 * run each change inside a transaction, and close the handle afterwards, so the next write has to
 * open it again. onCreate builds the tables from TableSQL statements. onUpgrade compares each
 * stored table definition in sqlite_master with the current statement, dropping and recreating any
 * table whose text differs. Static flags record the first old version seen and switch table
 * creation on or off.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper implements TableSQL{
	
	/**
	 * onCreate and onUpgrade store the framework's handle here so that createTable and execSQL
	 * operate on it.
	 */
	private SQLiteDatabase _db;
	/**
	 * Because this is static, only the first onUpgrade in the process records old_Version.
	 */
	public static boolean first_old_version = true;
	public static boolean useSystemDatabase = true;
	public static int old_Version = 0;
	
	public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}
	
	/**
	 * Replaces each row inside one transaction. An exception is printed and stops the loop, and
	 * the transaction ends unmarked, so earlier rows roll back. The method still returns 0, and
	 * returns -1 only when no handle could be opened.
	 */
	public int saveOrUpdate(String table, String nullColumnHack, List<ContentValues> mList){
		if(!isOpen()){
			return (-1);
		}
		try{
			_db.beginTransaction();
			for(ContentValues values : mList){
				_db.replaceOrThrow(table, nullColumnHack, values);
			}
			_db.setTransactionSuccessful();
		}catch(Exception e){
			System.out.println("devlog--saveOrUpdate=11==" + e.getMessage());
		}finally{
			_db.endTransaction();
			close();
		}
		return 0;
	}
	
	/**
	 * Unlike the list variant, this checks the current handle without reopening it. A handle
	 * closed by an earlier write therefore gives -1.
	 */
	public int saveOrUpdate(String table, String nullColumnHack, ContentValues mContentValues){
		if(_db!=null && _db.isOpen()){
			try{
				_db.beginTransaction();
				_db.replace(table, nullColumnHack, mContentValues);
				_db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				_db.endTransaction();
				close();
			}
		}else{
			return (-1);
		}
		return 0;
	}
	
	/**
	 * Returns 0 whether or not rows matched or the delete threw, and returns -1 only when opening
	 * failed.
	 */
	public int delete(String table, String whereClause, String[] whereArgs){
		if(!isOpen()){
			return -1; 
		}
		try{
			_db.beginTransaction();
			_db.delete(table, whereClause, whereArgs);
			_db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			_db.endTransaction();
			close();
		}
		return 0;
	}
	
	/**
	 * Uses _db without a check, so it depends on onCreate or onUpgrade having set the handle
	 * first.
	 */
	public void execSQL(String sqls){
		_db.beginTransaction();
		_db.execSQL(sqls);
		_db.setTransactionSuccessful();
		_db.endTransaction();
	}
	
	private void createTable(String sql){
		if(_db!=null && _db.isOpen()){
			_db.execSQL(sql);
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		_db = db;
		// When useSystemDatabase is false, no tables are created here.
		if(useSystemDatabase){
			createTable(ALBUM_TABLE_SQL);
			createTable(LOCAL_DIR_TABLE_SQL);
			createTable(LOCAL_VIDEO_TABLE_SQL);
			createTable(CATEGORY_TABLE_SQL);
			createTable(FAVOR_TABLE_SQL);
			createTable(RC_TABLE_SQL);
			createTable(SEARCH_KEY_TABLE_SQL);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		_db = db;
		if(first_old_version){
			first_old_version = false;
			old_Version = oldVersion;
		}
		// Only these five tables are compared on upgrade. The category and search key tables are
		// left as they are.
		Map<String, String> tables = new HashMap<String, String>();
		
		tables.put("tbl_rc", RC_TABLE_SQL);
		tables.put("tbl_album", ALBUM_TABLE_SQL);
		tables.put("tbl_local_dir", LOCAL_DIR_TABLE_SQL);
		tables.put("tbl_local_video", LOCAL_VIDEO_TABLE_SQL);
		tables.put("tbl_favor", FAVOR_TABLE_SQL);
		
		// recreate existing tables whose schema differs, then create the ones still missing
		Cursor cursor=null;
		try {
			String sql = "select name, sql from sqlite_master where type = 'table';";
			cursor = db.rawQuery(sql, null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String oldSql = cursor.getString(cursor.getColumnIndex("sql"));
					String newSql = tables.get(name);
					if(newSql!=null){
						// Compares the stored CREATE text with the current statement as exact
						// strings. Any textual difference, even in spacing, drops the table along
						// with its data.
						if (!newSql.equals(oldSql) && !"".equals(newSql)) {
							execSQL("DROP TABLE IF EXISTS " + name);
							execSQL(newSql);
						}
						// Removing each matched name leaves in the map only the tables absent from
						// the database, and the loop below creates those.
						tables.remove(name);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();;
			}
		}
		java.util.Iterator<Map.Entry<String, String>> iter = tables.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> en = iter.next();
			execSQL(en.getValue());
		}
		
		
	}
	/**
	 * Opens a writable handle on first use and after a write closed it. Returns false when opening
	 * failed.
	 */
	public boolean isOpen() {
		// Reopens in write mode only. A handle that is already open, even a readable one, is kept
		// as it is.
		if (_db == null || !_db.isOpen()) {
			open(false);
		}
		return _db != null ? _db.isOpen() : false;
	}
	
	protected void open(boolean isRead) {
		try {
			_db = isRead ? getReadableDatabase() : getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			_db=null;
		}
	}
	
	protected Cursor rawQuery(String sql, String[] parms){
		// Returns null when no handle exists or when the handle is closed.
		return _db==null ? null : (_db!=null && _db.isOpen()) ? _db.rawQuery(sql, parms) : null;
	}

	@Override
	public void close() {
		if(_db!=null && _db.isOpen()){
			try{
				_db.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public int getDbVersion(){
		return _db.getVersion();
	}
	public SQLiteDatabase getDB(){
		return _db;
	}

	

}
