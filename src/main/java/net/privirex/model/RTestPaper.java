/*
 * Describes a test paper's metadata along with two alternative question layouts: a list of
 * sections or a flat list of questions, chosen according to hasSection as the field comments
 * describe. The class itself never consults hasSection. It parcels both lists every time, sections
 * first, and each list goes through its element type's writeToParcel and CREATOR.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RTestPaper implements Parcelable {

	private int id;		//试卷ID
	
	private int courseId;		//所属课程ID
	private String title;		//试卷标题
	private String intro;		//试卷介绍
	private int hasSection;		//试卷是否有分段(0=无分段，1=有分段)
	private int testMinutes;	//试卷考试时长
	private int year;	//试卷年课题(year=0时认为暂无年课题)
	private int questionNum;	//试题总数
	private int freeQstnNum;	//免费试题数
	
	private List<TestPaperSection> sections;	//试卷分段(hasSection=1时有效)
	private List<TestPaperQuestion> questions;	//试卷试题(hasSection=0时有效)
	
	public static final Parcelable.Creator<RTestPaper> CREATOR = new Parcelable.Creator<RTestPaper>(){ 
		@Override	
		public RTestPaper createFromParcel(Parcel source) {	
			return new RTestPaper(source);	
		}

		@Override
		public RTestPaper[] newArray(int size) {
			return new RTestPaper[size];
		}
		
	};
	
	public RTestPaper() {
	}
	
	/**
	 * 对于存在List字段的javabean，写入Parcel时，需要先声明新的List，
	 * 并调用readTypedList(x,Y.CREATOR)或readParcelable(Parcelable.class.getClassLoader())，
	 * 然后才调用get方法来读取List
	 * */
	public RTestPaper(Parcel source) {
		// Nine scalar fields come first in the order id, courseId, title, intro, hasSection,
		// testMinutes, year, questionNum, freeQstnNum, matching writeToParcel; all but title and
		// intro are ints, so misordering two of those ints would not throw.
		this.id = source.readInt();
		this.courseId = source.readInt();
		this.title = source.readString();
		this.intro = source.readString();
		this.hasSection = source.readInt();
		this.testMinutes = source.readInt();
		this.year = source.readInt();
		this.questionNum = source.readInt();
		this.freeQstnNum = source.readInt();
		// Each list gets a fresh ArrayList as the target for readTypedList, and both lists are
		// therefore non-null here; sections must be read before questions because that is the
		// order they were written in.
		this.sections = new ArrayList<TestPaperSection>();
		source.readTypedList(this.sections, TestPaperSection.CREATOR);
		this.questions = new ArrayList<TestPaperQuestion>();
		source.readTypedList(this.questions, TestPaperQuestion.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getFreeQstnNum() {
		return freeQstnNum;
	}

	/**
	 * Returns the raw int flag; nothing in this class checks that it is 0 or 1.
	 */
	public int getHasSection() {
		return hasSection;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public List<TestPaperQuestion> getQuestions() {
		return questions;
	}

	public List<TestPaperSection> getSections() {
		return sections;
	}

	public int getTestMinutes() {
		return testMinutes;
	}

	public String getTitle() {
		return title;
	}

	public int getYear() {
		return year;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setFreeQstnNum(int freeQstnNum) {
		this.freeQstnNum = freeQstnNum;
	}

	public void setHasSection(int hasSection) {
		this.hasSection = hasSection;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public void setQuestions(List<TestPaperQuestion> questions) {
		this.questions = questions;
	}

	public void setSections(List<TestPaperSection> sections) {
		this.sections = sections;
	}

	public void setTestMinutes(int testMinutes) {
		this.testMinutes = testMinutes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.courseId);
		dest.writeString(this.title);
		dest.writeString(this.intro);
		dest.writeInt(this.hasSection);
		dest.writeInt(this.testMinutes);
		dest.writeInt(this.year);
		dest.writeInt(this.questionNum);
		dest.writeInt(this.freeQstnNum);
		//对于实现Parcelable接口的javabean，需要调用此方法来写入list字段
		dest.writeTypedList(this.sections);
		// Questions go last, after sections, mirroring the two readTypedList calls; a field added
		// after this line needs its read added after the questions read as well.
		dest.writeTypedList(this.questions);
	}

}
