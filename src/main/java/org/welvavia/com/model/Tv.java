package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 剧集
 */
public class Tv implements Parcelable {
	public int tvid;
	//网页地址
	public String h5link;
	public String title;
	//集数
	public int od;
	public long ts;
	//播放源列表
	public List<Source> mSrc;

	public Tv() {
	}

	/**
	 * Order must match writeToParcel; the source list is read last and stays null when it was
	 * written as null.
	 */
	public Tv(Parcel src) {
		tvid = src.readInt();
		h5link = src.readString();
		title = src.readString();
		od = src.readInt();
		ts = src.readLong();
		mSrc = src.createTypedArrayList(Source.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(tvid);
		parcel.writeString(h5link);
		parcel.writeString(title);
		parcel.writeInt(od);
		parcel.writeLong(ts);
		parcel.writeTypedList(mSrc);
	}

	public static final Parcelable.Creator<Tv> CREATOR = new Parcelable.Creator<Tv>() {
		@Override
		public Tv createFromParcel(Parcel parcel) {
			return new Tv(parcel);
		}

		@Override
		public Tv[] newArray(int size) {
			return new Tv[size];
		}
	};

}
