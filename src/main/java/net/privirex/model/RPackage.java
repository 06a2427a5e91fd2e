/*
 * Bundles a study package's ID and intro with its list of Resource objects and makes it
 * Parcelable. The list is flattened with writeTypedList, so each Resource, including any parent
 * chain it carries, is written by Resource.writeToParcel and rebuilt by Resource.CREATOR.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RPackage implements Parcelable {

	private int id;		//学习包ID
	private String intro;	//学习包介绍
	private List<Resource> resources;	//从属资源列表
	
	public static final Parcelable.Creator<RPackage> CREATOR = new Parcelable.Creator<RPackage>(){ 
		@Override	
		public RPackage createFromParcel(Parcel source) {	
			return new RPackage(source);	
		}

		@Override
		public RPackage[] newArray(int size) {
			return new RPackage[size];
		}
		
	};
	
	public RPackage() {
	}
	
	/**
	 * 对于存在List字段的javabean，写入Parcel时，需要先声明新的List，
	 * 并调用readTypedList(x,Y.CREATOR)或readParcelable(Parcelable.class.getClassLoader())，
	 * 然后才调用get方法来读取List
	 * 对应的还有writeTypedList方法
	 * */
	public RPackage(Parcel source) {
		this.id = source.readInt();
		this.intro = source.readString();
		// A new ArrayList is supplied as the target for readTypedList, so resources is non-null
		// after unparcelling, whereas an instance built with the no-arg constructor keeps it null
		// until setResources.
		this.resources = new ArrayList<Resource>();
		source.readTypedList(this.resources, Resource.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public List<Resource> getResources() {
		return resources;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.intro);
		dest.writeTypedList(this.resources);
	}
}
