/*
 * Describes one purchasable resource with its price, counters, flags and display data, and makes
 * it Parcelable so it can pass between Android components or sit inside RPackage lists. A child
 * resource can carry its main resource in parent, and that object is parcelled recursively in the
 * same format. Many int fields act as flags or selectors whose values the class never checks; it
 * stores and copies them unchanged.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Resource implements Parcelable {

	private int id;		//资源ID
	
	private int beans;	//资源所需考币数量
	private int monthly;	//月刊ID(当kind=语音讲解/视听课堂/语音助记时有效)
	private int year;	//年课题(当kind=语音群/电子杂志时有效)
	private int kind;	//资源类别
	private String cover;	//资源封面图片路径
	private int viewNum;	//资源浏览总数
	private int likeNum;	//资源点赞总数
	private int commentNum;	//资源评论总数
	private int recommend;	//是否开放推荐浏览
	private String entityData;	//资源实体数据
	private String providerName;	//资源提供者名称
	private int bought;	//资源是否被当前用户购买过
	private String shareUrl;	//资源分享链接
	private String modified;	//资源修改时间
	private String lastModified;	//资源互联网最后修改时间
	private int topForGlobal;	//资源是否被设为全局置顶资源
	private int topForExam;		//资源是否被设为考试置顶资源
	
	private String title;	//资源主标题
	private int courseId;	//资源隶属课程ID
	private int isChild;	//资源是否为子资源(0=主资源,其它=子资源)
	private int providerId;	//资源提供者ID
	
	/**
	 * parentId and parent are set independently: nothing here keeps parentId equal to
	 * parent.getId() or requires parent to be non-null when isChild is nonzero.
	 */
	private int parentId;	//所属主资源ID
	private Resource parent;	//所属主资源
	
	/**
	 * CREATOR is also what RPackage passes to readTypedList and what readParcelable locates when
	 * rebuilding a nested parent.
	 */
	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>(){ 
		@Override	
		public Resource createFromParcel(Parcel source) {	
			return new Resource(source);	
		}

		@Override
		public Resource[] newArray(int size) {
			return new Resource[size];
		}
		
	};
	
	/**
	 * The no-arg constructor leaves every int at 0 and every reference null, so an unfilled
	 * Resource reads as a main resource (isChild 0) with no parent.
	 */
	public Resource() {
	}
	
	public Resource(Parcel source) {
		// Read order differs from declaration order: title, courseId, isChild and providerId
		// follow id directly, then beans through topForExam, then parentId and parent.
		// writeToParcel uses the same sequence, and a new field must go at the same position in
		// both methods because a Parcel is read positionally and a mismatch shifts every later
		// value.
		this.id = source.readInt();
		this.title = source.readString();
		this.courseId = source.readInt();
		this.isChild = source.readInt();
		this.providerId = source.readInt();
		this.beans = source.readInt();
		this.monthly = source.readInt();
		this.year = source.readInt();
		this.kind = source.readInt();
		this.cover = source.readString();
		this.viewNum = source.readInt();
		this.likeNum = source.readInt();
		this.commentNum = source.readInt();
		this.recommend = source.readInt();
		// entityData is kept as an opaque String; nothing in this class parses it.
		this.entityData = source.readString();
		this.providerName = source.readString();
		this.bought = source.readInt();
		this.shareUrl = source.readString();
		this.modified = source.readString();
		this.lastModified = source.readString();
		this.topForGlobal = source.readInt();
		this.topForExam = source.readInt();
		this.parentId = source.readInt();
		// readParcelable first reads the class name that writeParcelable stored, so it needs a
		// loader that can find Resource. It then recurses through CREATOR, which rebuilds a child,
		// its parent, that parent's parent and so on level by level; a null parent comes back as
		// null.
		this.parent = source.readParcelable(Resource.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getBeans() {
		return beans;
	}

	public int getBought() {
		return bought;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getCover() {
		return cover;
	}

	public String getEntityData() {
		return entityData;
	}

	public int getId() {
		return id;
	}

	public int getIsChild() {
		return isChild;
	}

	public int getKind() {
		return kind;
	}

	public String getLastModified() {
		return lastModified;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getModified() {
		return modified;
	}

	public int getMonthly() {
		return monthly;
	}

	public Resource getParent() {
		return parent;
	}

	public int getParentId() {
		return parentId;
	}

	public int getProviderId() {
		return providerId;
	}

	public String getProviderName() {
		return providerName;
	}

	public int getRecommend() {
		return recommend;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getTopForExam() {
		return topForExam;
	}

	public int getTopForGlobal() {
		return topForGlobal;
	}

	public int getViewNum() {
		return viewNum;
	}

	public int getYear() {
		return year;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public void setBought(int bought) {
		this.bought = bought;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setEntityData(String entityData) {
		this.entityData = entityData;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsChild(int isChild) {
		this.isChild = isChild;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	public void setParent(Resource parent) {
		this.parent = parent;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopForExam(int topForExam) {
		this.topForExam = topForExam;
	}

	public void setTopForGlobal(int topForGlobal) {
		this.topForGlobal = topForGlobal;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeInt(this.courseId);
		dest.writeInt(this.isChild);
		dest.writeInt(this.providerId);
		dest.writeInt(this.beans);
		dest.writeInt(this.monthly);
		dest.writeInt(this.year);
		dest.writeInt(this.kind);
		dest.writeString(this.cover);
		dest.writeInt(this.viewNum);
		dest.writeInt(this.likeNum);
		dest.writeInt(this.commentNum);
		dest.writeInt(this.recommend);
		dest.writeString(this.entityData);
		dest.writeString(this.providerName);
		dest.writeInt(this.bought);
		dest.writeString(this.shareUrl);
		dest.writeString(this.modified);
		dest.writeString(this.lastModified);
		dest.writeInt(this.topForGlobal);
		dest.writeInt(this.topForExam);
		dest.writeInt(this.parentId);
		// The parent goes last and is written with the caller's flags, nesting a full copy of that
		// Resource's fields, including its own parent if it has one, so the parcel size grows with
		// the length of the parent chain.
		dest.writeParcelable(this.parent, flags);
	}
}
