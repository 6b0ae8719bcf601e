/*
 * Category record passed as a Parcelable. writeToParcel writes id, cid, name and picture in that
 * order, and the Parcel constructor reads them back in the same order for CREATOR.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类
 */
public class Category implements Parcelable {
	public int id;
	//分类ID
	public int cid;
	//分类名称
	public String categoryName;
	//分类图片
	public String pic;

	public Category() {
	}

	/**
	 * Reads must follow the exact order of writeToParcel, and a string written as null comes back
	 * as null.
	 */
	public Category(Parcel src) {
		id = src.readInt();
		cid = src.readInt();
		categoryName = src.readString();
		pic = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeInt(cid);
		parcel.writeString(categoryName);
		parcel.writeString(pic);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel parcel) {
			return new Category(parcel);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

}
