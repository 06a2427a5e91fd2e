/*
 * Plain holder pairing an id with a content string, with no logic or serialization.
 */
package net.privirex.model;

public class RAd {
	private int id;
	private String content;
	
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
}
