/*
 * Plain holder for one article page: an id, its content, a subtitle and a page number, with no
 * logic, checks or serialization support.
 */
package net.privirex.model;

public class RArticle {
	private int id;
	private String content;
	private String subTitle;
	private int page;
	
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public int getPage() {
		return page;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	
}
