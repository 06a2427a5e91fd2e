/*
 * Plain data holder for one user period tied to a provider and course: ids for the period, user,
 * provider and course, the provider's display name, an end time kept as a string, and a check
 * value. It has only getters and setters and, unlike the test models, is not Parcelable, so it
 * cannot be passed as a Parcelable in an Intent or Bundle.
 */
package net.privirex.model;

/**
 * 用户时段信息。
 */
public class UserPeriod {
	// 用户的时段编号。
	private int id;
	// 用户编号。
	private int userId;
	// 提供商编号。
	private int providerId;
	// 提供商的名称。
	private String providerName;
	// 课程编号。
	private int courseId;
	// 结束时间。
	private String endTime;
	// 验证码。
	private String checknum;
	
	// Property accessors
	public String getChecknum() {
		return checknum;
	}
	public int getCourseId() {
		return courseId;
	}
	public String getEndTime() {
		return endTime;
	}
	public int getId() {
		return id;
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
	public void setChecknum(String checknum) {
		this.checknum = checknum;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setId(int id) {
		this.id = id;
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
