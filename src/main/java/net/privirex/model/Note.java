/*
 * Holds one note: its text, a noteType code, two ids (noteId and dbId), the course and chapter it
 * sits in, and the linked business entity by id and name. It is Parcelable so notes can move
 * between Android components. The Parcel constructor and writeToParcel handle the eight fields in
 * one shared order.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {
	/**
	 * noteId and dbId are separate fields, and no code here ties one to the other; each is
	 * parceled on its own.
	 */
	private int noteId;
	private int dbId;
	private int courseId;
	private int chapterId;
	private String content;
	private int noteType;
	private int entityId; //关联的业务ID
	private String entityName; //关联的业务名称
	
	public Note() {
		
	}
	
	/**
	 * Reads noteId, dbId, courseId, chapterId, content, noteType, entityId, then entityName,
	 * matching writeToParcel exactly. A new field has to go into both methods at the same
	 * position, or every value after it is read from the wrong slot.
	 */
	public Note(Parcel src) {
		noteId = src.readInt();
		dbId = src.readInt();
		courseId = src.readInt();
		chapterId = src.readInt();
		content = src.readString();
		noteType = src.readInt();
		entityId = src.readInt();
		entityName = src.readString();
	}
	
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

	public int getCourseId() {
		return courseId;
	}

	public int getDbId() {
		return dbId;
	}

	public int getEntityId() {
		return entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public int getNoteId() {
		return noteId;
	}

	public int getNoteType() {
		return noteType;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public void setNoteType(int noteType) {
		this.noteType = noteType;
	}

	/**
	 * The flags are ignored, so output is the same whatever flags are passed.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(noteId);
		dest.writeInt(dbId);
		dest.writeInt(courseId);
		dest.writeInt(chapterId);
		dest.writeString(content);
		dest.writeInt(noteType);
		dest.writeInt(entityId);
		dest.writeString(entityName);
	}

	/**
	 * Parcel and Bundle find this field by name to rebuild Note and Note[] values.
	 */
	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		public Note createFromParcel(Parcel in) {
			return new Note(in);
		}

		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
