/*
 * Response wrapper that nests one UserCount under the user_count key. It is null when that key is
 * missing.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCountStruct extends BaseStruct {

	private UserCount user_count;

	public UserCount getUser_count() {
		return user_count;
	}

	public void setUser_count(UserCount user_count) {
		this.user_count = user_count;
	}

}
