/*
 * Stand-in for JPush's JPushLocalNotification (the push service is not rebuilt): what
 * JPushInterface.addLocalNotification posts.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {

	private long builderId;
	private String content;
	private int notificationId;
	private long broadcastTime;
	private String extras;

	public long getBuilderId() {
		return builderId;
	}

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
