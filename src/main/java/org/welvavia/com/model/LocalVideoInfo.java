/*
 * Describes one video file by title, path, source, duration, MIME type, size and thumbnail, and
 * makes it Parcelable so it can be passed between components. The Parcel constructor and
 * writeToParcel must stay in the same field order, and CREATOR is what Android uses to rebuild
 * instances.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalVideoInfo implements Parcelable {
	//视频标题
	public String title;
	//路径
	public String path;
	//从哪加载
	public String from;
	//视频时长
	public long duration;
	//视频格式
	public String mimeType;
	//视频大小
	public long size;
	//视频缩略图
	public String pic;
	
	public LocalVideoInfo() {
		super();
	}

	/**
	 * Reads fields in the order writeToParcel writes them; adding a field means inserting it at
	 * the same position in both methods.
	 */
	public LocalVideoInfo(Parcel parcel) {
		this.title = parcel.readString();
		this.path = parcel.readString();
		this.from = parcel.readString();
		this.duration = parcel.readLong();
		this.mimeType = parcel.readString();
		this.size = parcel.readLong();
		this.pic = parcel.readString();
		
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(path);
		parcel.writeString(from);
		parcel.writeLong(duration);
		parcel.writeString(mimeType);
		parcel.writeLong(size);
		parcel.writeString(pic);
		
	}

	public static final Parcelable.Creator<LocalVideoInfo> CREATOR = new Parcelable.Creator<LocalVideoInfo>() {
		@Override
		public LocalVideoInfo createFromParcel(Parcel parcel) {
			return new LocalVideoInfo(parcel);
		}

		@Override
		public LocalVideoInfo[] newArray(int size) {
			return new LocalVideoInfo[size];
		}
	};

}
