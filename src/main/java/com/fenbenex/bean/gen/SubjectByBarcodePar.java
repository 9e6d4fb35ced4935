package com.fenbenex.bean.gen;

public class SubjectByBarcodePar extends BasePar {
	private String barcode;
	private int comment_num;
	private String deviceType;
	private double latitude;
	private int like_users_num;
	private double longitude;
	private int recollect_users_num;
	private int scan;
	private String token;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getLike_users_num() {
		return like_users_num;
	}

	public void setLike_users_num(int like_users_num) {
		this.like_users_num = like_users_num;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRecollect_users_num() {
		return recollect_users_num;
	}

	public void setRecollect_users_num(int recollect_users_num) {
		this.recollect_users_num = recollect_users_num;
	}

	public int getScan() {
		return scan;
	}

	public void setScan(int scan) {
		this.scan = scan;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
