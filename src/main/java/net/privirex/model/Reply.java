/*
 * Holds one reply to a comment: its own ID, the ID of the comment it belongs to, the replying
 * user's ID and name, the text, and the add time kept as an unparsed String. It implements
 * Serializable rather than Parcelable, so Java serialization writes the fields by reflection and
 * there is no hand-written order to keep in step.
 */
package net.privirex.model;

import java.io.Serializable;

public class Reply implements Serializable {

	private int id;		//回复ID
	private int commentId;	//回复所属评论ID
	private int userId;		//回复用户ID
	private String username;	//回复用户名称
	private String content;	//回复内容
	private String addTime;	//回复日期
	
	public String getAddTime() {
		return addTime;
	}
	
	public int getCommentId() {
		return commentId;
	}
	
	public String getContent() {
		return content;
	}
	
	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
}
