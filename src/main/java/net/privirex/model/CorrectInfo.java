/*
 * Plain holder linking one item, identified by itemNo within the question given by questionId, to
 * its content, answer and explanation text. It has no logic and no Parcelable or Serializable
 * support, so it cannot go into a Bundle as is.
 */
package net.privirex.model;

public class CorrectInfo {
	private int id;
	private int questionId;
	private String itemNo;
	private String content;
	private String answer;
	private String explain;
	
	public String getAnswer() {
		return answer;
	}
	public String getContent() {
		return content;
	}
	public String getExplain() {
		return explain;
	}
	public int getId() {
		return id;
	}
	public String getItemNo() {
		return itemNo;
	}
	public int getQuestionId() {
		return questionId;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	
}
