/*
 * Callbacks a task uses to hand back its result or report failure.
 */
package com.fenbenex.tasks;

public interface OnTaskFinishedListener {
	public void updateActivityUI(Object obj);

	public void jsonParseError();
}
