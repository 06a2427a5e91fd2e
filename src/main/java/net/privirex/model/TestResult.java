/*
 * Records one test result: ids for the result, the test entity, its kind and provider, the title,
 * score and counts, time used, when it was taken, the chosen section ids, and the answered
 * questions keyed by a string. It is Parcelable so a whole result, answers included, can be handed
 * between Android components. The Parcel constructor and writeToParcel pair up field by field in
 * the same order, and CREATOR is the framework's entry point for rebuilding it.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 考试结果对象，包含了考试过程中所有的问题、用户的答案以及整个考试的状态。
 */
public class TestResult implements Parcelable {
	// 考试结果编号。
	private int id;
	// 考试编号。
	private int entityId;
	// 考试类型。
	private int testKind;
	// 提供商编号。
	private int providerId;
	// 标题。
	private String title;
	// 总分。
	private int totalScore;
	// 题目数量。
	private int questionNum;
	// 正确数量。
	private int correctNum;
	// 使用的时间。
	private int useSeconds;
	// 参加考试的时间。
	private String testTime;
	// 选择的试卷章节编号。
	private String sections;
	// 考题的答案信息。
	private Map<String, TestQuestion> userAnswers;
	
	public TestResult() {
	}
	
	/**
	 * Reads the twelve values in writeToParcel's order. Any field that is added must go in at the
	 * same position on both sides.
	 */
	public TestResult(Parcel in) {
		id = in.readInt();
		entityId = in.readInt();
		testKind = in.readInt();
		providerId = in.readInt();
		title = in.readString();
		totalScore = in.readInt();
		questionNum = in.readInt();
		correctNum = in.readInt();
		useSeconds = in.readInt();
		testTime = in.readString();
		sections = in.readString();
		userAnswers = new HashMap<String, TestQuestion>();
		// The entries are filled into a new HashMap. TestQuestion's class loader lets the Parcel
		// resolve the TestQuestion values that writeMap stored.
		in.readMap(userAnswers, TestQuestion.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCorrectNum() {
		return correctNum;
	}

	public int getEntityId() {
		return entityId;
	}

	public int getId() {
		return id;
	}

	public int getProviderId() {
		return providerId;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public String getSections() {
		return sections;
	}

	public int getTestKind() {
		return testKind;
	}

	public String getTestTime() {
		return testTime;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public int getUseSeconds() {
		return useSeconds;
	}

	public Map<String, TestQuestion> getUserAnswers() {
		return userAnswers;
	}

	public void setCorrectNum(int correctNum) {
		this.correctNum = correctNum;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public void setSections(String sections) {
		this.sections = sections;
	}

	public void setTestKind(int testKind) {
		this.testKind = testKind;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public void setUseSeconds(int useSeconds) {
		this.useSeconds = useSeconds;
	}

	public void setUserAnswers(Map<String, TestQuestion> userAnswers) {
		this.userAnswers = userAnswers;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(entityId);
		dest.writeInt(testKind);
		dest.writeInt(providerId);
		dest.writeString(title);
		dest.writeInt(totalScore);
		dest.writeInt(questionNum);
		dest.writeInt(correctNum);
		dest.writeInt(useSeconds);
		dest.writeString(testTime);
		dest.writeString(sections);
		// writeMap writes each key and value generically, so the values must be a type Parcel can
		// write; TestQuestion qualifies because it is Parcelable.
		dest.writeMap(userAnswers);
	}

	/**
	 * Framework hook for rebuilding results. The createResult and newResultArray helpers can only
	 * be reached through the two overridden methods, because the field is typed as
	 * Parcelable.Creator.
	 */
	public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
		public TestResult createResult(Parcel in) {
			return new TestResult(in);
		}

		public TestResult[] newResultArray(int size) {
			return new TestResult[size];
		}

		@Override
		public TestResult createFromParcel(Parcel in) {
			return createResult(in);
		}

		@Override
		public TestResult[] newArray(int size) {
			return newResultArray(size);
		}
    };
}
