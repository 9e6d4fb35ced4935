/*
 * Stand-in for the Samsung SDK's SsdkUnsupportedException (the Samsung Accessory framework is a
 * device): thrown when a device has no such framework.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
