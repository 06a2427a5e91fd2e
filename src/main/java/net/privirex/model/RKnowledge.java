/*
 * Groups a knowledge outline's ID, intro and free-preview count with its list of RKnowledgeArticle
 * entries, and makes the whole tree Parcelable. Each article is written and read through
 * RKnowledgeArticle's own writeToParcel and CREATOR, so any change to that class's parcel layout
 * carries into this one.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RKnowledge implements Parcelable {

	private int id;		//考纲ID
	private String intro;	//考纲介绍
	private int freeNum;	//免费预览知识点数量
	private List<RKnowledgeArticle> articles;	//考纲知识点列表
	
	public static final Parcelable.Creator<RKnowledge> CREATOR = new Parcelable.Creator<RKnowledge>(){ 
		@Override	
		public RKnowledge createFromParcel(Parcel source) {	
			return new RKnowledge(source);	
		}

		@Override
		public RKnowledge[] newArray(int size) {
			return new RKnowledge[size];
		}
		
	};
	
	public RKnowledge() {
	}
	
	/**
	 * 对于存在List字段的javabean，写入Parcel时，需要先声明新的List，
	 * 并调用readTypedList(x,Y.CREATOR)或readParcelable(Parcelable.class.getClassLoader())，
	 * 然后才调用get方法来读取List
	 * */
	public RKnowledge(Parcel source) {
		this.id = source.readInt();
		this.intro = source.readString();
		this.freeNum = source.readInt();
		// The list is created here because readTypedList fills a list it is handed rather than
		// returning one; after this line articles is non-null for any parcel-built instance.
		this.articles = new ArrayList<RKnowledgeArticle>();
		source.readTypedList(this.articles, RKnowledgeArticle.CREATOR);
		//对应的还有writeTypedList方法
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public List<RKnowledgeArticle> getArticles() {
		return articles;
	}
	
	public int getFreeNum() {
		return freeNum;
	}

	public int getId() {
		return id;
	}	
	
	public String getIntro() {
		return intro;
	}
	
	public void setArticles(List<RKnowledgeArticle> articles) {
		this.articles = articles;
	}
	
	public void setFreeNum(int freeNum) {
		this.freeNum = freeNum;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.intro);
		// freeNum sits between intro and the article list in both directions, and the typed list
		// must stay last to match the constructor.
		dest.writeInt(this.freeNum);
		//对于实现Parcelable接口的javabean，需要调用此方法来写入list字段
		dest.writeTypedList(this.articles);
	}

}
