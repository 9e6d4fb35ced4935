/*
 * Serializable wrapper that reads count_private into a CountPrivate. This is not the
 * UserCountPrivate type that UserCountPrivateStruct reads under the same key.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPrivateCountStruct extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private CountPrivate count_private;

	public CountPrivate getCount_private() {
		return count_private;
	}

	public void setCount_private(CountPrivate count_private) {
		this.count_private = count_private;
	}
}
