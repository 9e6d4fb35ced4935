package com.fenbenex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 相机相关的工具方法
 */
public class CameraUtil {

	/**
	 * 弹出无法继续的错误，点确定后关闭页面
	 */
	public static void showFatalErrorAndFinish(final Activity activity, String title,
			String message) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		new AlertDialog.Builder(activity).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message).setNeutralButton(android.R.string.ok, buttonListener)
				.show();
	}
}
