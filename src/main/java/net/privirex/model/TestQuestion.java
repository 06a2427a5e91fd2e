/*
 * Carries one question as it stands in a taken test: its id, its order number, the user's answer,
 * the score given and the full Question object. It is Parcelable so it can be passed between
 * Android components or carried inside a TestResult's answer map.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 考试中试题对象的定义。
 */
public class TestQuestion implements Parcelable {
	// 试题编号。
	private int qstnId;
	// 试题序号。
	private int qstnNo;
	// 用户回答。
	private String userAnswer;
	// 成绩。
	private float score;
	// 问题。
	private Question question;
	
	public TestQuestion() {
	}
	
	public TestQuestion(Parcel in) {
		qstnId = in.readInt();
		qstnNo = in.readInt();
		userAnswer = in.readString();
		score = in.readFloat();
		// The nested Question is read with its own class loader because writeToParcel stored it
		// with writeParcelable, which records its concrete class.
		question = in.readParcelable(Question.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getQstnId() {
		return qstnId;
	}

	public int getQstnNo() {
		return qstnNo;
	}

	public Question getQuestion() {
		return question;
	}

	public float getScore() {
		return score;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setQstnId(int qstnId) {
		this.qstnId = qstnId;
	}

	public void setQstnNo(int qstnNo) {
		this.qstnNo = qstnNo;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(qstnId);
		dest.writeInt(qstnNo);
		dest.writeString(userAnswer);
		dest.writeFloat(score);
		// Must stay last to match the constructor's read order. The flags are forwarded so the
		// nested question is written in the same context.
		dest.writeParcelable(question, flags);
	}
	
	public static final Parcelable.Creator<TestQuestion> CREATOR = new Parcelable.Creator<TestQuestion>() {
		public TestQuestion createQuestion(Parcel in) {
			return new TestQuestion(in);
		}

		public TestQuestion[] newQuestionArray(int size) {
			return new TestQuestion[size];
		}

		@Override
		public TestQuestion createFromParcel(Parcel in) {
			return createQuestion(in);
		}

		@Override
		public TestQuestion[] newArray(int size) {
			return newQuestionArray(size);
		}
    };
}
