/*
 * Holds one section of a test paper (its id, owning paper id, section label, title and list of
 * questions) and can cross between Android components through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order, because Parcel values are read back by
 * position. CREATOR is how the framework rebuilds an instance.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷章节定义。
 */
public class TestPaperSection implements Parcelable {
	// 试卷章节编号。
	private int id;
	// 试卷编号。
	private int paperId;
	// 序列号，如第一章。
	private String sectionNo;
	// 标题。
	private String title;
	// 试题列表。
	private List<TestPaperQuestion> questions;
	
	public TestPaperSection() {
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * shifts every later value. The questions are rebuilt into a fresh ArrayList with the question
	 * type's CREATOR.
	 */
	public TestPaperSection(Parcel in) {
		id = in.readInt();
		paperId = in.readInt();
		sectionNo = in.readString();
		title = in.readString();
		questions = new ArrayList<TestPaperQuestion>();
		in.readTypedList(questions, TestPaperQuestion.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getId() {
		return id;
	}

	public int getPaperId() {
		return paperId;
	}

	public List<TestPaperQuestion> getQuestions() {
		return questions;
	}

	public String getSectionNo() {
		return sectionNo;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public void setQuestions(List<TestPaperQuestion> questions) {
		this.questions = questions;
	}

	public void setSectionNo(String sectionNo) {
		this.sectionNo = sectionNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(paperId);
		dest.writeString(sectionNo);
		dest.writeString(title);
		// Writes the questions as a typed list so the constructor can restore them with
		// TestPaperQuestion.CREATOR instead of a class loader.
		dest.writeTypedList(questions);
	}
	
	public static final Parcelable.Creator<TestPaperSection> CREATOR = new Parcelable.Creator<TestPaperSection>() {
		public TestPaperSection createSection(Parcel in) {
			return new TestPaperSection(in);
		}

		public TestPaperSection[] newSectionArray(int size) {
			return new TestPaperSection[size];
		}

		@Override
		public TestPaperSection createFromParcel(Parcel in) {
			return createSection(in);
		}

		@Override
		public TestPaperSection[] newArray(int size) {
			return newSectionArray(size);
		}
    };
}
