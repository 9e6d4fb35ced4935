/*
 * Holds seven integer counters (all, friend, my, city, male, female and sum) bound by Jackson from
 * the matching snake_case keys, with unknown keys ignored. No code here computes sum from the
 * other counts. Each value is whatever the JSON supplies, and a missing key leaves its counter at
 * zero.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int count_all;
	private int count_friend;
	private int count_my;
	private int count_city;
	private int count_male;
	private int count_female;
	private int sum;

	public int getCount_all() {
		return count_all;
	}

	public void setCount_all(int count_all) {
		this.count_all = count_all;
	}

	public int getCount_friend() {
		return count_friend;
	}

	public void setCount_friend(int count_friend) {
		this.count_friend = count_friend;
	}

	public int getCount_my() {
		return count_my;
	}

	public void setCount_my(int count_my) {
		this.count_my = count_my;
	}

	public int getCount_city() {
		return count_city;
	}

	public void setCount_city(int count_city) {
		this.count_city = count_city;
	}

	public int getCount_male() {
		return count_male;
	}

	public void setCount_male(int count_male) {
		this.count_male = count_male;
	}

	public int getCount_female() {
		return count_female;
	}

	public void setCount_female(int count_female) {
		this.count_female = count_female;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

}
