package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Links one numbered, scored slot in a test paper to a question, identified by questionId and
 * optionally carried whole in question, and makes it Parcelable. The key string is derived from
 * questionId on demand and is never parcelled.
 */
public class TestPaperQuestion implements Parcelable {

	private int id;		//试卷试题ID
	
	private int sectionId;	//所属试卷分段ID(若所属试卷无分段，则此字段设置为0)
	private int questionNo;	//试卷内题号
	private int questionId;		//所寄生试题ID
	private int score;		//试题分数
	
	private String key;		//试题缓存键(key=Q[questionId])
	
	private Question question;	//试卷所寄生之试题
	
	public static final Parcelable.Creator<TestPaperQuestion> CREATOR = new Parcelable.Creator<TestPaperQuestion>(){ 
		@Override	
		public TestPaperQuestion createFromParcel(Parcel source) {	
			return new TestPaperQuestion(source);	
		}

		@Override
		public TestPaperQuestion[] newArray(int size) {
			return new TestPaperQuestion[size];
		}
		
	};
	
	public TestPaperQuestion() {
	}
	
	public TestPaperQuestion(Parcel source) {
		this.id = source.readInt();
		this.sectionId = source.readInt();
		this.questionNo = source.readInt();
		this.questionId = source.readInt();
		this.score = source.readInt();
		// The embedded Question goes through writeParcelable and readParcelable with Question's
		// class loader, so a null question comes back as null; key is not read here and is
		// recomputed on the first getKey call.
		this.question = source.readParcelable(Question.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}
	
	public String getKey() {
		// key is built lazily and then cached: for questionId 42 the first call stores "Q42", and
		// later calls return that same string even if setQuestionId changes questionId afterwards.
		if (this.key==null) {
			this.key = String.format("Q%d", questionId);
		}
		return this.key;
	}

	public Question getQuestion() {
		return question;
	}

	public int getQuestionId() {
		return questionId;
	}

	public int getQuestionNo() {
		return questionNo;
	}

	public int getScore() {
		return score;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.sectionId);
		dest.writeInt(this.questionNo);
		dest.writeInt(this.questionId);
		dest.writeInt(this.score);
		dest.writeParcelable(this.question, flags);
	}

}
