/*
 * Carries one article of a knowledge outline: its own ID, the ID of the outline it belongs to, a
 * title and content. It is Parcelable so RKnowledge can nest a list of them through writeTypedList
 * and CREATOR.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RKnowledgeArticle implements Parcelable{

	private int id;		//文章ID
	private int knowId;	//所从属考纲ID
	private String title;	//考纲页面标题
	private String content;	//考纲页面内容
	
	public static final Parcelable.Creator<RKnowledgeArticle> CREATOR = new Parcelable.Creator<RKnowledgeArticle>(){ 
		@Override	
		public RKnowledgeArticle createFromParcel(Parcel source) {	
			return new RKnowledgeArticle(source);	
		}

		@Override
		public RKnowledgeArticle[] newArray(int size) {
			return new RKnowledgeArticle[size];
		}
		
	};
	
	public RKnowledgeArticle() {
	}
	
	public RKnowledgeArticle(Parcel source) {
		// The order is id, knowId, title, content, identical to writeToParcel; both IDs are ints,
		// so swapping them on one side would not throw but would silently exchange the two values.
		this.id = source.readInt();
		this.knowId = source.readInt();
		this.title = source.readString();
		this.content = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return content;
	}
	
	public int getId() {
		return id;
	}
	
	public int getKnowId() {
		return knowId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setKnowId(int knowId) {
		this.knowId = knowId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.knowId);
		dest.writeString(this.title);
		dest.writeString(this.content);
	}
}
