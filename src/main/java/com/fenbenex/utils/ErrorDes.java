/*
 * Maps error code GB2900520 to a localized string resource; any other code keeps its given
 * description.
 */
package com.fenbenex.utils;

import android.content.Context;

import com.fenbenex.R;

public class ErrorDes {

	public static String eCodeToeDes(Context context, String eCode, String eDes) {

		if (eCode.equals("GB2900520")) {
			return context.getString(R.string.GB2900520);
		}

		return eDes;

	}

}
