/*
 * Plain holder for one logged data record: a kind, a parent, two modification stamps and a data
 * payload. All five are kept as strings with no parsing, validation or serialization support, and
 * callers decide what each string holds.
 */
package net.privirex.model;

public class DataLog {
	private String kind;
	private String parent;
	private String modified;
	private String lastModified;
	private String data;
	
	public String getData() {
		return data;
	}

	public String getKind() {
		return kind;
	}
	
	public String getLastModified() {
		return lastModified;
	}
	
	public String getModified() {
		return modified;
	}
	
	public String getParent() {
		return parent;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	public void setModified(String modified) {
		this.modified = modified;
	}
	
	public void setParent(String parent) {
		this.parent = parent;
	}
}
