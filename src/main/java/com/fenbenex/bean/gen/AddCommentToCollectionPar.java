/*
 * Request parameter bean that carries a token, an int collection_id and comment_content, on top of
 * whatever BasePar contributes.
 */
package com.fenbenex.bean.gen;

public class AddCommentToCollectionPar extends BasePar {
	private String token;
	/**
	 * Primitive, so it reads 0 until set; there is no null to mark it as missing.
	 */
	private int collection_id;
	private String comment_content;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(int collection_id) {
		this.collection_id = collection_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

}
