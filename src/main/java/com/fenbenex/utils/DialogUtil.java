package com.fenbenex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenbenex.R;

/**
 * 确认对话框，按钮的操作通过监听回调
 */
public class DialogUtil {

	public interface OnClickMyDialogListener {
		/** 点击了确定 */
		void onClickMyDialogListener();
	}

	public interface OnClickMyDialogListener2 {
		void onClickMyPositiveDialogListener();

		void onClickMyNegativeDialogListener();
	}

	/**
	 * 确定/取消对话框，确定时回调listener
	 */
	public static void showInfoDialog(Context context, String title, String msg,
			OnClickMyDialogListener listener) {
		showInfoDialog(context, title, msg, context.getString(R.string.ok),
				context.getString(R.string.cancel), listener);
	}

	public static void showInfoDialog(Context context, String title, String msg, String positive,
			String negative, final OnClickMyDialogListener listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickMyDialogListener();
				}
			}
		});
		builder.setNegativeButton(negative, null);
		show(context, builder);
	}

	/**
	 * 两个按钮分别回调
	 * 
	 * @param cancelable
	 *            false时只能通过按钮关闭
	 */
	public static void showInfoDialog(Context context, String title, String msg, String positive,
			String negative, boolean cancelable, OnClickMyDialogListener2 listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		builder.setCancelable(cancelable);
		setButtons(builder, positive, negative, listener);
		show(context, builder);
	}

	public static void showInfoDialog2(Context context, String title, String msg, String positive,
			String negative, OnClickMyDialogListener2 listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		setButtons(builder, positive, negative, listener);
		show(context, builder);
	}

	/**
	 * 只有确定按钮
	 */
	public static void showInfoDialogSimple(Context context, String title, String msg) {
		showInfoDialogSimple(context, title, msg, null);
	}

	public static void showInfoDialogSimple(Context context, String title, String msg,
			final OnClickMyDialogListener listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickMyDialogListener();
				}
			}
		});
		show(context, builder);
	}

	private static AlertDialog.Builder builder(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);
		builder.setTitle(title);
		builder.setMessage(msg);
		return builder;
	}

	private static void setButtons(AlertDialog.Builder builder, String positive, String negative,
			final OnClickMyDialogListener2 listener) {
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickMyPositiveDialogListener();
				}
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClickMyNegativeDialogListener();
				}
			}
		});
	}

	private static void show(Context context, AlertDialog.Builder builder) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		builder.create().show();
	}
}
