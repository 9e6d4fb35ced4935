/*
 * Groups recommendations into four separately keyed lists, p1 to p4, plus a feedback string, each
 * filled by Jackson from the matching JSON key. The lists are independent, and any of them is null
 * when its key is missing, so callers must check a list before iterating over it.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationData {
	private ArrayList<Recommendation> p1;
	private ArrayList<Recommendation> p2;
	private ArrayList<Recommendation> p3;
	private ArrayList<Recommendation> p4;
	private String feedback;
	public ArrayList<Recommendation> getP1() {
		return p1;
	}
	public void setP1(ArrayList<Recommendation> p1) {
		this.p1 = p1;
	}
	public ArrayList<Recommendation> getP2() {
		return p2;
	}
	public void setP2(ArrayList<Recommendation> p2) {
		this.p2 = p2;
	}
	public ArrayList<Recommendation> getP3() {
		return p3;
	}
	public void setP3(ArrayList<Recommendation> p3) {
		this.p3 = p3;
	}
	public ArrayList<Recommendation> getP4() {
		return p4;
	}
	public void setP4(ArrayList<Recommendation> p4) {
		this.p4 = p4;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	
}
