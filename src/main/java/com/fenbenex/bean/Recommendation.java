/*
 * One recommendation entry: a type string plus optional subject, user and ad-list payloads.
 * Nothing here links the type to which payload is filled, so readers must check each payload for
 * null.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenbenex.bean.myinfo.UserInfo;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation {
	private String type;
	private SubjectItem subject;
	private UserInfo user;
	private ArrayList<Adver> ad;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public SubjectItem getSubject() {
		return subject;
	}
	public void setSubject(SubjectItem subject) {
		this.subject = subject;
	}
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public ArrayList<Adver> getAd() {
		return ad;
	}
	public void setAd(ArrayList<Adver> ad) {
		this.ad = ad;
	}
	
	
}
