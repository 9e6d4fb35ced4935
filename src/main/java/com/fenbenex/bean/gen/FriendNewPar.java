/*
 * Request parameter bean with a token, three Strings m_add, m_up and m_del, an int get_type and a
 * time_last String; the setters store values unchanged.
 */
package com.fenbenex.bean.gen;

public class FriendNewPar extends BasePar {

	private String token;
	private String m_add;
	private String m_up;
	private String m_del;
	/**
	 * The only numeric field; it reads 0 until set, while the String fields stay null.
	 */
	private int get_type;
	private String time_last;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getM_add() {
		return m_add;
	}

	public void setM_add(String m_add) {
		this.m_add = m_add;
	}

	public String getM_up() {
		return m_up;
	}

	public void setM_up(String m_up) {
		this.m_up = m_up;
	}

	public String getM_del() {
		return m_del;
	}

	public void setM_del(String m_del) {
		this.m_del = m_del;
	}

	public int getGet_type() {
		return get_type;
	}

	public void setGet_type(int get_type) {
		this.get_type = get_type;
	}

	public String getTime_last() {
		return time_last;
	}

	public void setTime_last(String time_last) {
		this.time_last = time_last;
	}

}
