package com.fenbenex.bean.gen;

public class DoActionForItemPar extends BasePar {
	private int action_type;
	private int add_flag;
	private int item_id;
	private int item_type;
	private String token;

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}

	public int getAdd_flag() {
		return add_flag;
	}

	public void setAdd_flag(int add_flag) {
		this.add_flag = add_flag;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
