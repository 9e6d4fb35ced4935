/*
 * Shows a short toast with the response_data_error string, and does nothing at all when the
 * context is null.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenbenex.R;

public class TimeoutErrorDialog {
	
	public static void showTimeoutError(Context context){
		if(context != null){
			Toast.makeText(context, context.getString(R.string.response_data_error), Toast.LENGTH_SHORT).show();
		}
	}
}
