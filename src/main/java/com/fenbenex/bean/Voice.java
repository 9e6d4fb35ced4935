/*
 * Serializable Jackson holder for one latter_amr string. The property name comes from the
 * accessors, so renaming setLatter_amr changes the JSON key it binds to.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Voice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String latter_amr;

	public String getLatter_amr() {
		return latter_amr;
	}

	public void setLatter_amr(String latter_amr) {
		this.latter_amr = latter_amr;
	}

}
