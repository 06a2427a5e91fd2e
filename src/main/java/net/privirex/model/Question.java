/*
 * Holds one question: a type code, its content, options, answers and explanation strings, a year,
 * course and chapter ids, an itemData string and a key. It is Parcelable, and every field, key
 * included, is written and read in one shared order. getKey is the only getter with logic: it
 * derives the key from id and caches it when none is set.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {
	private int id;
	private int courseId;
	private int chapterId;
	private int type;
	private String content;
	private String options;
	private String answers;
	private String explain;
	private int year;
	/**
	 * No setter exists for key; it is set only by getKey's derivation or by reading a Parcel.
	 */
	private String key;
	private String itemData;
	public Question() {
		
	}
	
	/**
	 * itemData is read before year, mirroring writeToParcel rather than the field declaration
	 * order.
	 */
	public Question(Parcel src) {
		id = src.readInt();
		courseId = src.readInt();
		chapterId = src.readInt();
		type = src.readInt();
		content = src.readString();
		options = src.readString();
		answers = src.readString();
		explain = src.readString();
		itemData = src.readString();
		year = src.readInt();
		key = src.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAnswers() {
		return answers;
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

	public String getExplain() {
		return explain;
	}

	public int getId() {
		return id;
	}

	public String getItemData() {
		return itemData;
	}

	/**
	 * The first call with key null builds the key from id and stores it; for example, id 42 gives
	 * "Q42". The cached value is kept afterwards, so a later setId does not change the key.
	 */
	public String getKey() {
		if (key == null) {
			key = String.format("Q%d", id);
		}
		return key;
	}

	public String getOptions() {
		return options;
	}

	public int getType() {
		return type;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Stores the argument in answers; ComplexQuestion.parseQuestions fills it from the JSON
	 * Answers value.
	 */
	public void setAnswers(String userAnswer) {
		this.answers = userAnswer;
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

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemData(String userItemData) {
		this.itemData = userItemData;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(courseId);
		dest.writeInt(chapterId);
		dest.writeInt(type);
		dest.writeString(content);
		dest.writeString(options);
		dest.writeString(answers);
		dest.writeString(explain);
		dest.writeString(itemData);
		dest.writeInt(year);
		// key is null if getKey was never called. writeString and readString carry null through,
		// so the copy derives the key again on its first getKey.
		dest.writeString(key);
	}
	
	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};
}
