/*
 * Pairs a path with a directory name so the pair can travel in a Parcel; the Parcel constructor
 * reads path then dirname, the order writeToParcel writes them.
 */
package org.welvavia.com.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalDir implements Parcelable {
   public String path;
   public String dirname;


   public LocalDir() {
   }

   /**
    * Swapping these two reads would silently exchange the values, because both are strings.
    */
   public LocalDir(Parcel src) {
   	path = src.readString();
   	dirname = src.readString();
   }
   
   @Override
	public int describeContents() {
		return 0;
	}

   @Override
	public void writeToParcel(Parcel dest, int flags) {
	   
	   dest.writeString(path);
	   dest.writeString(dirname);
	}
   
   public static final Parcelable.Creator<LocalDir> CREATOR = new Parcelable.Creator<LocalDir>() {
		@Override
		public LocalDir createFromParcel(Parcel parcel) {
			return new LocalDir(parcel);
		}

		@Override
		public LocalDir[] newArray(int size) {
			return new LocalDir[size];
		}
	};
}
