/*
 * Holds one record of name, album id, picture, description, score and several integers, and lets
 * Android pass it between components as a Parcel; the Parcel constructor reads the eight fields in
 * the same order writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Favor implements Parcelable {
	public String name;
	public long albumid;
	public String pic;
	public int cid;
	public int type;
	public String desc;
	public int tvid;
	public float score;

	public Favor() {
	}

	/**
	 * Field order here must match writeToParcel exactly, since a Parcel is a positional stream
	 * with no field names.
	 */
	public Favor(Parcel src) {
		name = src.readString();
		albumid = src.readLong();
		pic = src.readString();
		cid = src.readInt();
		type = src.readInt();
		desc = src.readString();
		tvid = src.readInt();
		score = src.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeLong(albumid);
		parcel.writeString(pic);
		parcel.writeInt(cid);
		parcel.writeInt(type);
		parcel.writeString(desc);
		parcel.writeInt(tvid);
		parcel.writeFloat(score);
	}

	public static final Parcelable.Creator<Favor> CREATOR = new Parcelable.Creator<Favor>() {
		@Override
		public Favor createFromParcel(Parcel parcel) {
			return new Favor(parcel);
		}

		@Override
		public Favor[] newArray(int size) {
			return new Favor[size];
		}
	};

}
