/*
 * Serializable response wrapper that nests one UserCountPrivate under count_private. A response
 * without that key leaves it null, so callers must check for null before reading the counts.
 */
package com.fenbenex.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCountPrivateStruct extends BaseStruct implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * count_private : UserCountPrivate 用户的未读消息情况，登陆用户时使用
	 */
	private UserCountPrivate count_private;

	public UserCountPrivate getCount_private() {
		return count_private;
	}

	public void setCount_private(UserCountPrivate count_private) {
		this.count_private = count_private;
	}

}
