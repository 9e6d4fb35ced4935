package com.fenbenex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;

/**
 * 提示对话框（只有一个确定按钮）
 */
public class MyDialog {

	/**
	 * 数据错误提示
	 */
	public static void showInfoDialog(Context context) {
		showInfoDialog(context, R.string.tips, R.string.response_data_error);
	}

	/**
	 * 显示服务器返回的错误说明
	 */
	public static void showInfoDialog(Context context, BaseStruct struct) {
		if (struct == null) {
			showInfoDialog(context);
			return;
		}
		String des = struct.getError_des() == null ? "" : struct.getError_des();
		if (struct.getError_code() != null) {
			des = ErrorDes.eCodeToeDes(context, struct.getError_code(), des);
		}
		if (des.equals("")) {
			des = context.getString(R.string.response_data_error);
		}
		showInfoDialog(context, context.getString(R.string.tips), des);
	}

	public static void showInfoDialog(Context context, int titleId, int msgId) {
		showInfoDialog(context, context.getString(titleId), context.getString(msgId));
	}

	public static void showInfoDialog(Context context, String title, String msg) {
		show(context, title, msg, true);
	}

	/**
	 * 同showInfoDialog，但只能用确定按钮关闭
	 */
	public static void showInfoDialog1(Context context, String title, String msg) {
		show(context, title, msg, false);
	}

	private static void show(Context context, String title, String msg, boolean cancelable) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
