/*
 * Holds a course's id, name and productNo together with two int fields, hasChapter and
 * hasTestPaper, and makes it Parcelable for passing between Android components. The Parcel
 * constructor and writeToParcel mirror each other field by field.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Course implements Parcelable {
	private int id;
	private String name;
	private int hasChapter;
	private int hasTestPaper;
	private String productNo;
	
	public Course() {
		
	}
	
	/**
	 * Reads id, name, hasChapter, hasTestPaper, then productNo, matching writeToParcel. Ints and
	 * strings alternate here, so swapping any two reads would read a string's bytes as an int
	 * rather than merely mislabel values.
	 */
	public Course(Parcel src) {
		id = src.readInt();
		name = src.readString();
		hasChapter = src.readInt();
		hasTestPaper = src.readInt();
		productNo = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getHasChapter() {
		return hasChapter;
	}

	public int getHasTestPaper() {
		return hasTestPaper;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setHasChapter(int hasChapter) {
		this.hasChapter = hasChapter;
	}

	public void setHasTestPaper(int hasTestPaper) {
		this.hasTestPaper = hasTestPaper;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(hasChapter);
		dest.writeInt(hasTestPaper);
		dest.writeString(productNo);
	}

	/**
	 * Required by Parcelable; newArray lets Parcel rebuild Course[] arrays.
	 */
	public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
		public Course createFromParcel(Parcel in) {
			return new Course(in);
		}

		public Course[] newArray(int size) {
			return new Course[size];
		}
	};
}
