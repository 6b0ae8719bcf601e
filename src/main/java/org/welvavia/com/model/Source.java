/*
 * Playback source, an address paired with its source name, sent through Parcels. Both strings are
 * written and read in the same order, sUrl then src.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放源
 */
public class Source implements Parcelable {
	//播放地址
	public String sUrl;
	//数据源
	public String src;

	public Source() {
	}

	/**
	 * Both fields are strings, so swapping these two reads would silently exchange the address and
	 * the source name.
	 */
	public Source(Parcel parcel) {
		sUrl = parcel.readString();
		src = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(sUrl);
		parcel.writeString(src);
	}

	public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {
		@Override
		public Source createFromParcel(Parcel parcel) {
			return new Source(parcel);
		}

		@Override
		public Source[] newArray(int size) {
			return new Source[size];
		}
	};

}
