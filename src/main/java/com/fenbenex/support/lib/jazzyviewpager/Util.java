/*
 * Converts a whole dp value to pixels for the given resources' display density, truncating the
 * result to an int.
 */
package com.fenbenex.support.lib.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}

}
