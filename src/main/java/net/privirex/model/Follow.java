/*
 * Plain holder for one follow record: a user id, a provider id and name, a nickname, an add time
 * kept as an unparsed string, and the record's own id. It has no logic and no Parcelable or
 * Serializable support.
 */
package net.privirex.model;

public class Follow {
	private int id;
	private int userId;
	private String addTime;
	private String providerName;
	private String nickname;
	private int providerId;
	public String getAddTime() {
		return addTime;
	}
	public int getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public int getProviderId() {
		return providerId;
	}
	public String getProviderName() {
		return providerName;
	}
	public int getUserId() {
		return userId;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
