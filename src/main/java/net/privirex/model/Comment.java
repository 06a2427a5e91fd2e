/*
 * Plain holder for one comment: its text, the author's nickname and user id, the add time as an
 * unparsed string, a reply count, and the entity it belongs to by id and name. It implements
 * Serializable, so it can be put whole into an Intent or Bundle. Every field is a primitive or a
 * String, which serialize without extra work.
 */
package net.privirex.model;

import java.io.Serializable;

public class Comment implements Serializable {
	private int id;
	private String content;
	private String nickname;
	private String addTime;
	private int replyNum;
	private int userId;
	/**
	 * entityId and entityName together name the item the comment is attached to.
	 */
	private int entityId;
	private String entityName;
	
	
	public String getAddTime() {
		return addTime;
	}
	public String getContent() {
		return content;
	}
	public int getEntityId() {
		return entityId;
	}
	public String getEntityName() {
		return entityName;
	}
	public int getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public int getReplyNum() {
		return replyNum;
	}
	public int getUserId() {
		return userId;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
