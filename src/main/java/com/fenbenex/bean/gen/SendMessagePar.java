package com.fenbenex.bean.gen;

public class SendMessagePar extends BasePar {
	private String ac;
	private String big_id;
	private String content;
	private int fid;
	private int msg_type;
	private String token;

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getBig_id() {
		return big_id;
	}

	public void setBig_id(String big_id) {
		this.big_id = big_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
