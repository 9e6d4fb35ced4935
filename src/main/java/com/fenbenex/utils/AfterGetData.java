/*
 * Declares a single no-argument refresh callback.
 */
package com.fenbenex.utils;

public interface AfterGetData {
	public void refresh();
}
