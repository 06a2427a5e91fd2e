/*
 * Holds one chapter record (its id, owning course id, hasQstn value, name and sequence number) and
 * lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order, because Parcel reads are positional.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Chapter implements Parcelable {
	private int id;
	private int courseId;
	private int hasQstn;
	private String name;
	private int seqNo;
	
	public Chapter() {
		
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: id, courseId, hasQstn, seqNo, then name.
	 * seqNo comes before name here, even though it is declared after it.
	 */
	public Chapter(Parcel src) {
		id = src.readInt();
		courseId = src.readInt();
		hasQstn = src.readInt();
		seqNo = src.readInt();
		name = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getHasQstn() {
		return hasQstn;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setHasQstn(int hasQstn) {
		this.hasQstn = hasQstn;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(courseId);
		dest.writeInt(hasQstn);
		dest.writeInt(seqNo);
		dest.writeString(name);
	}

	/**
	 * Parcel and Bundle look up this static field by name to rebuild Chapter objects, so removing
	 * or renaming it makes unparceling fail.
	 */
	public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
		public Chapter createFromParcel(Parcel in) {
			return new Chapter(in);
		}

		public Chapter[] newArray(int size) {
			return new Chapter[size];
		}
	};

}
