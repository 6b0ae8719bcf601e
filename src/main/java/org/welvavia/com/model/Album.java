/*
 * Album record that can travel in an Intent or Bundle as a Parcelable. writeToParcel writes the
 * eight fields in a fixed order, and the Parcel constructor reads them back in that same order
 * when CREATOR rebuilds an instance.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专辑
 */
public class Album implements Parcelable {
	public int id;
	//专辑ID
	public long albumid;
	public int type;
	public float score;
	public String pic;
	public String name;
	public String desc;
	//分类ID
	public int cid;

	public Album() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public Album(Parcel src) {
		id = src.readInt();
		albumid = src.readLong();
		type = src.readInt();
		score = src.readFloat();
		pic = src.readString();
		name = src.readString();
		desc = src.readString();
		cid = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeLong(albumid);
		parcel.writeInt(type);
		parcel.writeFloat(score);
		parcel.writeString(pic);
		parcel.writeString(name);
		parcel.writeString(desc);
		parcel.writeInt(cid);
	}

	/**
	 * The Parcelable contract requires this static field, and it must be named CREATOR.
	 */
	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		@Override
		public Album createFromParcel(Parcel parcel) {
			return new Album(parcel);
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};

}
