/*
 * Carries a video's ID, intro, width, height and two durations (the total and the allowed
 * trial/playback length) as a plain bean. No method here relates duration2 to duration, so
 * enforcing any limit between them is left to callers. It is neither Parcelable nor Serializable.
 */
package net.privirex.model;

public class RVideo {

	private int id;		//视频ID
	private int duration;	//课程视频总时长
	private int duration2;	//课程视频允许试看/播放时长
	private String intro;	//课程视频介绍
	private int videoWidth;		//课程视频宽度
	private int videoHeight;	//课程视频高度

	public int getDuration() {
		return duration;
	}

	public int getDuration2() {
		return duration2;
	}

	public int getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDuration2(int duration2) {
		this.duration2 = duration2;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
}
