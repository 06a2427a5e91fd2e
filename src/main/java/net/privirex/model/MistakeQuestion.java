/*
 * Pairs a user's recorded answer with the Question it was given for, plus the question and course
 * ids, and makes the pair Parcelable. The nested Question is written with writeParcelable and read
 * back through Question's class loader, so Question has to stay Parcelable for this class to
 * parcel.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MistakeQuestion implements Parcelable {
	private int qstnId;
	private int courseId;
	private String userAnswer;
	private Question question;
	
	public MistakeQuestion() {
		
	}
	
	/**
	 * The order is courseId then qstnId, not the declared field order; it matches writeToParcel
	 * and must keep doing so.
	 */
	public MistakeQuestion(Parcel src) {
		courseId = src.readInt();
		qstnId = src.readInt();
		userAnswer = src.readString();
		// Question's class loader is passed so the Parcel can find Question's CREATOR; a null
		// question written by writeParcelable reads back as null.
		question = src.readParcelable(Question.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCourseId() {
		return courseId;
	}
	
	public int getQstnId() {
		return qstnId;
	}
	
	public Question getQuestion() {
		return question;
	}
	
	public String getUserAnswer() {
		return userAnswer;
	}
	
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	
	public void setQstnId(int qstnId) {
		this.qstnId = qstnId;
	}
	
	public void setQuestion(Question question) {
		this.question = question;
	}
	
	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(courseId);
		dest.writeInt(qstnId);
		dest.writeString(userAnswer);
		dest.writeParcelable(question, flags);
	}
	
	public static final Parcelable.Creator<MistakeQuestion> CREATOR = new Parcelable.Creator<MistakeQuestion>() {
		public MistakeQuestion createFromParcel(Parcel in) {
			return new MistakeQuestion(in);
		}

		public MistakeQuestion[] newArray(int size) {
			return new MistakeQuestion[size];
		}
	};

}
