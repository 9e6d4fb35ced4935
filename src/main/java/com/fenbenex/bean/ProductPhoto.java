/*
 * Serializable Jackson holder for one product_photo string. A missing key leaves it null, and
 * extra keys are skipped.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String product_photo;

	public String getProduct_photo() {
		return product_photo;
	}

	public void setProduct_photo(String product_photo) {
		this.product_photo = product_photo;
	}
}
