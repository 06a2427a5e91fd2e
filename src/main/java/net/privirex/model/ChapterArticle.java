/*
 * Carries one article that belongs to a chapter: its title, content body, two modification stamps,
 * an images string and its sequence number. It is Parcelable for transfer between Android
 * components. The only logic is the paired serialization in writeToParcel and the Parcel
 * constructor, which must stay in lockstep.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterArticle implements Parcelable {
	private int id;
	private int chapterId;
	private String title;
	private String content;
	/**
	 * modified and lastModified are separate strings kept as they arrive; nothing here compares or
	 * parses them.
	 */
	private String modified;
	private String lastModified;
	/**
	 * images is a single String, not a list; its format is left to the callers.
	 */
	private String images;
	private int seqNo;
	
	public ChapterArticle() {
		
	}
	
	/**
	 * Field order must match writeToParcel: the two ints id and chapterId, then the five strings,
	 * then seqNo last. A new field has to be added at the same position in both methods, or every
	 * later read shifts.
	 */
	public ChapterArticle(Parcel src) {
		id = src.readInt();
		chapterId = src.readInt();
		title = src.readString();
		content = src.readString();
		modified = src.readString();
		lastModified = src.readString();
		images = src.readString();
		seqNo = src.readInt();
	}
	
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getChapterId() {
		return chapterId;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getImages() {
		return images;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getModified() {
		return modified;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public String getTitle() {
		return title;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(chapterId);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(modified);
		dest.writeString(lastModified);
		dest.writeString(images);
		dest.writeInt(seqNo);
	}

	public static final Parcelable.Creator<ChapterArticle> CREATOR = new Parcelable.Creator<ChapterArticle>() {
		public ChapterArticle createFromParcel(Parcel in) {
			return new ChapterArticle(in);
		}

		public ChapterArticle[] newArray(int size) {
			return new ChapterArticle[size];
		}
	};
}
