/*
 * Stand-in for JPush's internal PermissionUtil (the push service is not rebuilt).
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		if (context == null || permission == null || permission.length() == 0) {
			return false;
		}
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
