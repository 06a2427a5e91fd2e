/*
 * Describes a test paper by course, title, duration, year and two modification stamps, together
 * with a list of TestPaperSection entries, and makes it Parcelable. Unlike RTestPaper it has no
 * flat question list, intro or counts, and its parcel layout puts title before courseId, so the
 * two classes' parcels are not interchangeable.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TestPaper implements Parcelable {

	private int id;		//试卷ID
	
	private int courseId;	//试卷所属课程ID
	private String title;	//试卷标题
	private int testMinutes;	//试卷考试时长
	private int year;		//试卷年课题
	private String modified;	//试卷修改时间
	private String lastModified;	//互联网试卷最后修改时间
	
	private List<TestPaperSection> sections;	//试卷分段
	
	public static final Parcelable.Creator<TestPaper> CREATOR = new Parcelable.Creator<TestPaper>(){ 
		@Override	
		public TestPaper createFromParcel(Parcel source) {	
			return new TestPaper(source);	
		}

		@Override
		public TestPaper[] newArray(int size) {
			return new TestPaper[size];
		}
		
	};
	
	public TestPaper() {
	}
	
	/**
	 * 对于存在List字段的javabean，写入Parcel时，需要先声明新的List，
	 * 并调用readTypedList(x,Y.CREATOR)或readParcelable(Parcelable.class.getClassLoader())，
	 * 然后才调用get方法来读取List
	 * */
	public TestPaper(Parcel source) {
		// The read order is id, title, courseId, testMinutes, year, modified, lastModified, then
		// the section list, exactly as writeToParcel writes them; both timestamps are Strings
		// passed through without parsing.
		this.id = source.readInt();
		this.title = source.readString();
		this.courseId = source.readInt();
		this.testMinutes = source.readInt();
		this.year = source.readInt();
		this.modified = source.readString();
		this.lastModified = source.readString();
		// A fresh list is the target for readTypedList, which rebuilds each element with
		// TestPaperSection.CREATOR; sections is therefore non-null on any parcel-built instance,
		// while the no-arg constructor leaves it null.
		this.sections = new ArrayList<TestPaperSection>();
		source.readTypedList(this.sections, TestPaperSection.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getId() {
		return id;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getModified() {
		return modified;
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

	public void setId(int id) {
		this.id = id;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setModified(String modified) {
		this.modified = modified;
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
		dest.writeString(this.title);
		dest.writeInt(this.courseId);
		dest.writeInt(this.testMinutes);
		dest.writeInt(this.year);
		dest.writeString(this.modified);
		// lastModified is the last scalar field, and the section list must follow it to match the
		// constructor's final readTypedList.
		dest.writeString(this.lastModified);
		//对于实现Parcelable接口的javabean，需要调用此方法来写入list字段
		dest.writeTypedList(this.sections);
	}
}
