/*
 * Request parameter bean with a token, collection_name and collection_des, all Strings that stay
 * null until set; the setters store values as given, with no trimming or length checks.
 */
package com.fenbenex.bean.gen;

public class CreateCollectionParameter extends BasePar {
	private String token;
	private String collection_name;
	private String collection_des;
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getCollection_name() {
		return collection_name;
	}
	public void setCollection_name(String collection_name) {
		this.collection_name = collection_name;
	}
	public String getCollection_des() {
		return collection_des;
	}
	public void setCollection_des(String collection_des) {
		this.collection_des = collection_des;
	}
	
	
}
