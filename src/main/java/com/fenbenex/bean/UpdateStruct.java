/*
 * Response wrapper that carries an APK download URL, a list of UpdateMessage items, a force_logout
 * value, a time value and a dpAppKey and dpAppSecret pair. Each value is stored exactly as sent,
 * because nothing here parses force_logout or time.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateStruct extends BaseStruct {

	private String downloadurl_apk;

	private ArrayList<UpdateMessage> messages;

	/**
	 * This is kept as a String, so callers compare its text rather than test a boolean. A missing
	 * key leaves it null.
	 */
	private String force_logout;

	private String time;

	private String dpAppKey;

	private String dpAppSecret;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getForce_logout() {
		return force_logout;
	}

	public void setForce_logout(String force_logout) {
		this.force_logout = force_logout;
	}

	public ArrayList<UpdateMessage> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<UpdateMessage> messages) {
		this.messages = messages;
	}

	public String getDownloadurl_apk() {
		return downloadurl_apk;
	}

	public void setDownloadurl_apk(String downloadurl_apk) {
		this.downloadurl_apk = downloadurl_apk;
	}


	public String getDpAppKey() {
		return dpAppKey;
	}

	public String getDpAppSecret() {
		return dpAppSecret;
	}

	public void setDpAppKey(String dpAppKey) {
		this.dpAppKey = dpAppKey;
	}

	public void setDpAppSecret(String dpAppSecret) {
		this.dpAppSecret = dpAppSecret;
	}

}
