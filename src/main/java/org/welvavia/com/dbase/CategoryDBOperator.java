/*
 * Maps Category objects to and from tbl_category rows, using the base operator's adapter for
 * writes. getCategoryList reads the whole table under BaseDBAdapter.lockObj and converts each row
 * with cursor2Parcelable. It then hands the resulting list to DataController and also returns it.
 */
package org.welvavia.com.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.model.Category;
import org.welvavia.com.player.DataController;

public class CategoryDBOperator extends BaseDBOperator implements TableSQL{

	public CategoryDBOperator(Context mContext) {
		super(mContext, "tbl_category");
	}

	@Override
	protected ContentValues parcelable2ContentValues(Object parcel, Object... params) {
		ContentValues mContentValues = null;
		if(parcel instanceof Category){
			mContentValues = new ContentValues();
			mContentValues.put(CATEGORY_TABLE_COLUMNS[0], ((Category)parcel).id);
			mContentValues.put(CATEGORY_TABLE_COLUMNS[1], ((Category)parcel).cid);
			mContentValues.put(CATEGORY_TABLE_COLUMNS[2], ((Category)parcel).categoryName);
			mContentValues.put(CATEGORY_TABLE_COLUMNS[3], ((Category)parcel).pic);
		}
		return mContentValues;
	}
	
	public List<Category> getCategoryList(){
		List<Category> mCateList = null;
		synchronized (BaseDBAdapter.lockObj) {
			dbAdapter.openWithReadMethod(true);
			// An empty selection and a null order request all rows, with no ordering applied.
			Cursor mCursor = dbAdapter.query(true, mTableName, CATEGORY_TABLE_COLUMNS, "", null, null, null, null, null);
			if(mCursor!=null){
				mCateList = new ArrayList<Category>();
				while(mCursor.moveToNext()){
					Category cObj = (Category) cursor2Parcelable(mCursor);
					if(cObj!=null){
						mCateList.add(cObj);
					}
				}
			}
			mCursor.close();
			dbAdapter.close();
		}
		// Runs after the lock is released, and passes the list on even when it is null.
		DataController.getInstance().setCategoryList(mCateList);
		return mCateList;
	}

	@Override
	protected Parcelable cursor2Parcelable(Cursor mCursor) {
		// A Category is created on every call, so the null check in getCategoryList never filters
		// anything out.
		Category cObj = new Category();
		if(mCursor!=null){
			cObj.id = mCursor.getInt(mCursor.getColumnIndex(CATEGORY_TABLE_COLUMNS[0]));
			cObj.cid = mCursor.getInt(mCursor.getColumnIndex(CATEGORY_TABLE_COLUMNS[1]));
			cObj.categoryName = mCursor.getString(mCursor.getColumnIndex(CATEGORY_TABLE_COLUMNS[2]));
			cObj.pic = mCursor.getString(mCursor.getColumnIndex(CATEGORY_TABLE_COLUMNS[3]));
		}
		return cObj;
	}

	
	
	
}
