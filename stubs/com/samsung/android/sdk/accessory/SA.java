/*
 * Stand-in for the Samsung Accessory SDK's SA (the accessory framework is a device). The stand-in
 * framework, SAAdapter, is always present, so initialize has nothing to refuse.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

	public void initialize(Context context) throws SsdkUnsupportedException {
	}
}
