/*
 * Plain holder for one download entry: the source URL, the local file path, a title, a state code,
 * its own id, and the id and type of the data being downloaded. No logic or checks live here.
 */
package net.privirex.model;

public class DownInfo {
	private String downUrl;
	private String localFile;
	/**
	 * state accepts any int; what each value means is set by the code that reads and writes it.
	 */
	private int state;
	private int id;
	private String title;
	private int dataId;
	private int dataType;
	
	public int getDataId() {
		return dataId;
	}
	public int getDataType() {
		return dataType;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public int getId() {
		return id;
	}
	public String getLocalFile() {
		return localFile;
	}
	public int getState() {
		return state;
	}
	public String getTitle() {
		return title;
	}
	public void setDataId(int dataId) {
		this.dataId = dataId;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
