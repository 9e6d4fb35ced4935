package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The envelope of every server answer: success is "true" or "false", and on failure error_code
 * and error_des tell why. Unknown keys are skipped, and the subclasses inherit that.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private String success;
	private String error_code;
	private String error_des;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_des() {
		return error_des;
	}

	public void setError_des(String error_des) {
		this.error_des = error_des;
	}
}
