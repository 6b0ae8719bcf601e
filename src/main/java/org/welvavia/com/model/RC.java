/*
 * Carries an id, album and tv ids, name, path, duration, position and three more integers through
 * a Parcel; the constructor and writeToParcel handle all ten fields in one fixed order that
 * CREATOR relies on.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RC implements Parcelable {
	public int id;
	public long albumid;
	public int tvid;
	public String name;
	public long duration;
	public long position;
	public String path;
	public int cid;
	public int od;
	public int pn;

	public RC() {
	}

	/**
	 * Reads ints, longs and strings in the exact sequence written by writeToParcel; a mismatched
	 * type or order would shift every later field.
	 */
	public RC(Parcel src) {
		id = src.readInt();
		albumid = src.readLong();
		tvid = src.readInt();
		name = src.readString();
		duration = src.readLong();
		position = src.readLong();
		path = src.readString();
		cid = src.readInt();
		od = src.readInt();
		pn = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeLong(albumid);
		parcel.writeInt(tvid);
		parcel.writeString(name);
		parcel.writeLong(duration);
		parcel.writeLong(position);
		parcel.writeString(path);
		parcel.writeInt(cid);
		parcel.writeInt(od);
		parcel.writeInt(pn);
	}

	public static final Parcelable.Creator<RC> CREATOR = new Parcelable.Creator<RC>() {
		@Override
		public RC createFromParcel(Parcel parcel) {
			return new RC(parcel);
		}

		@Override
		public RC[] newArray(int size) {
			return new RC[size];
		}
	};

}
