/*
 * Describes one screenshot by path, an integer type and a modified time, ordered by that time and
 * parcelable so it can be passed between Android components.
 */
package com.welmetia.screenshot.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenshotItem implements Parcelable,Comparable{
	private int type;
	private String path;
	public long dateModified;
	
	public ScreenshotItem() {
		super();
	}
	public ScreenshotItem(int type,String path,long dateModified) {
		this.type = type;
		this.path = path;
		this.dateModified = dateModified;
	}
	
	/**
	 * Must read in the same order writeToParcel writes: path first, then type.
	 */
	private ScreenshotItem(Parcel in){
		this.path = in.readString();
		this.type = in.readInt();
	}

	public static final Parcelable.Creator<ScreenshotItem> CREATOR = 
			new Parcelable.Creator<ScreenshotItem>(){

		@Override
		public ScreenshotItem createFromParcel(Parcel source) {
			return new ScreenshotItem(source);
		}

		@Override
		public ScreenshotItem[] newArray(int size) {
			return new ScreenshotItem[size];
		}
	};
	
	public int compareDate(ScreenshotItem another){
		if (this == null || another == null) {
			return -1;
		}
		// Orders oldest first; dateModified 100 against 200 gives a negative result.
		return Long.valueOf(this.dateModified).compareTo(another.dateModified);
	}
	
	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Object another) {
		// Raw Comparable: the cast throws ClassCastException for any other type.
		return compareDate((ScreenshotItem)another);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeInt(type);
	}
}
