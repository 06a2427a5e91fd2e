/*
 * Holds one document record's plain fields plus a list of preview page strings, and flattens them
 * into an Android Parcel so the record can travel between components. A Parcel carries no field
 * names, so writeToParcel and the Parcel constructor must handle the fields in the same order.
 * CREATOR is the entry point the platform calls to rebuild an instance.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RDocument implements Parcelable {

	private int id;		//试卷ID
	private String intro;	//试卷介绍
	private int pageNum;	//试卷总页数
	private int browsable;	//针对已购买用户，试卷是否可预览
	private String filePath;	//试卷PDF文件下载路径
	private int fileLen;	//试卷PDF文件大小
	private List<String> pages;	//试卷首页(预览图)
	
	public static final Parcelable.Creator<RDocument> CREATOR = new Parcelable.Creator<RDocument>(){ 
		@Override	
		public RDocument createFromParcel(Parcel source) {	
			return new RDocument(source);	
		}

		@Override
		public RDocument[] newArray(int size) {
			return new RDocument[size];
		}
		
	};
	
	public RDocument() {
	}
	
	/**
	 * 对于存在List字段的javabean，写入Parcel时，需要先声明新的List，
	 * 并调用readTypedList(x,Y.CREATOR)或readParcelable(Parcelable.class.getClassLoader())，
	 * 然后才调用get方法来读取List
	 * */
	public RDocument(Parcel source) {
		// Reads mirror writeToParcel exactly: filePath and fileLen come before pageNum and
		// browsable here, which differs from the field declarations, and reordering only one side
		// would shift every later value.
		this.id = source.readInt();
		this.intro = source.readString();
		this.filePath = source.readString();
		this.fileLen = source.readInt();
		this.pageNum = source.readInt();
		this.browsable = source.readInt();
		// A fresh list is assigned before readStringList fills it, so pages is non-null on any
		// object built from a Parcel, while the no-arg constructor leaves it null until setPages.
		this.pages = new ArrayList<String>();
		source.readStringList(this.pages);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getBrowsable() {
		return browsable;
	}

	public int getFileLen() {
		return fileLen;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public int getPageNum() {
		return pageNum;
	}

	public List<String> getPages() {
		return pages;
	}

	public void setBrowsable(int browsable) {
		this.browsable = browsable;
	}

	public void setFileLen(int fileLen) {
		this.fileLen = fileLen;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPages(List<String> pages) {
		this.pages = pages;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.intro);
		dest.writeString(this.filePath);
		dest.writeInt(this.fileLen);
		dest.writeInt(this.pageNum);
		dest.writeInt(this.browsable);
		dest.writeStringList(this.pages);
	}

}
