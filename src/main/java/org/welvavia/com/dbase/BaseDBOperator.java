/*
 * Serves as the base for the per-table operators. Each subclass passes its table name and supplies
 * the two conversions between a model object and a row. This class turns those conversions into
 * writes and deletes through its own BaseDBAdapter, and builds each delete's where clause from the
 * model's runtime type.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.model.Category;
import org.welvavia.com.model.Favor;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.model.RC;

public abstract class BaseDBOperator implements TableSQL{
	/**
	 * Created per operator instance from the context given to the constructor.
	 */
	protected BaseDBAdapter dbAdapter;
	protected String mTableName;

	public BaseDBOperator(Context mContext) {
		dbAdapter = new BaseDBAdapter(mContext);
		
	}
	public BaseDBOperator(Context mContext, String tableName) {
		this(mContext);
		this.mTableName = tableName;
	}
	
	protected abstract ContentValues parcelable2ContentValues(Object parcel, Object... params);
	protected abstract Parcelable cursor2Parcelable(Cursor mCursor);
	
	/**
	 * Returns 0 without touching the database for a null or empty list. Otherwise it converts each
	 * element, keeping the null that a subclass returns for an object it does not map, and returns
	 * whatever the adapter's batch write returns.
	 */
	public int saveOrUpadate(List<?> parceList){
		if(parceList==null || parceList.size()<1){
			return 0;
		}
		List<ContentValues> mList = new ArrayList<ContentValues>();
		for(Object obj:parceList){
			mList.add(parcelable2ContentValues(obj));
		}
		return dbAdapter.saveOrUpdate(mTableName, mList);
	}
	
	public int saveOrUpdate(Parcelable parcel){
		if(parcel!=null){
			ContentValues contentValues = parcelable2ContentValues(parcel);
			return dbAdapter.saveOrUpdate(mTableName, contentValues);
		}
		return 0;
	}
	
	/**
	 * The where clause depends on the runtime type: Favor matches on albumid, LocalVideoInfo
	 * matches on its escaped title, and Category removes every row whose first column is above 0.
	 * Any other type not listed leaves the clause empty.
	 */
	public int delete(Parcelable parcel){
		if(parcel!=null){
			String where = "";
			if(parcel instanceof Favor){
				where = FAVOR_TABLE_COLUMNS[2] + "=" + ((Favor)parcel).albumid;
			}else if(parcel instanceof RC){
				where = RC_TABLE_COLUMNS[0] + "=" + ((RC)parcel).id;
			}else if(parcel instanceof LocalVideoInfo){
				// title is escaped as an SQL string literal
				where = LOCAL_VIDEO_TABLE_COLUMNS[1] + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(((LocalVideoInfo)parcel).title));
			}else if(parcel instanceof Category){
				where = CATEGORY_TABLE_COLUMNS[0] + "> 0";
			}
			return dbAdapter.delete(mTableName, where, null);
		}
		return 0;
	}
}
