/*
 * Carries one info item's ID, source and content text as a plain getter/setter bean; unlike its
 * neighbouring models it is not Parcelable.
 */
package net.privirex.model;

public class RInfo {

	private int id;		//资讯ID
	private String source;	//资讯来源
	private String content;	//资讯内容
	
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public String getSource() {
		return source;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSource(String source) {
		this.source = source;
	}

}
