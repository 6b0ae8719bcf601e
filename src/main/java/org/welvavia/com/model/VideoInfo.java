/*
 * Carries a video's descriptive fields, counts, source strings and an array of Tv entries across a
 * Parcel. The Parcel constructor reads the seventeen scalar fields in the order writeToParcel
 * writes them, then the Tv array, which Tv.CREATOR rebuilds; CREATOR in turn lets callers rebuild
 * VideoInfo itself.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
	public long id;
	public String pic;
	public String name;
	public String actors;
	public String director;
	public int year;
	public String desc;
	public float score;
	public int tvSets;
	public int upSets;
	public int hasNext;
	public int pz;
	public int cid;
	public int reqType;
	public String src;
	public String dSrc;
	public int wType;

	public Tv[] mTVList;

	public VideoInfo() {
	}

	public VideoInfo(Parcel src) {
		id = src.readLong();
		pic = src.readString();
		name = src.readString();
		actors = src.readString();
		director = src.readString();
		year = src.readInt();
		desc = src.readString();
		score = src.readFloat();
		tvSets = src.readInt();
		upSets = src.readInt();
		hasNext = src.readInt();
		pz = src.readInt();
		cid = src.readInt();
		reqType = src.readInt();
		// this. is needed because the Parcel parameter is also named src and would otherwise be
		// the assignment target.
		this.src = src.readString();
		dSrc = src.readString();
		wType = src.readInt();
		// createTypedArray pairs with writeTypedArray and must stay the last read, since the array
		// is the last value written.
		mTVList = src.createTypedArray(Tv.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(id);
		parcel.writeString(pic);
		parcel.writeString(name);
		parcel.writeString(actors);
		parcel.writeString(director);
		parcel.writeInt(year);
		parcel.writeString(desc);
		parcel.writeFloat(score);
		parcel.writeInt(tvSets);
		parcel.writeInt(upSets);
		parcel.writeInt(hasNext);
		parcel.writeInt(pz);
		parcel.writeInt(cid);
		parcel.writeInt(reqType);
		parcel.writeString(src);
		parcel.writeString(dSrc);
		parcel.writeInt(wType);
		// flags are passed through to each Tv's writeToParcel.
		parcel.writeTypedArray(mTVList, flags);
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel parcel) {
			return new VideoInfo(parcel);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

}
