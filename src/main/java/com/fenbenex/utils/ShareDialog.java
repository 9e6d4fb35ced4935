/*
 * Builds a share sheet anchored to the bottom of the screen and turns the user's tap on a platform
 * row into a call on a caller-supplied ShareCallBack. The handlers read the listener field at
 * click time, so setListener must have been called before any share row is tapped.
 */
package com.fenbenex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.fenbenex.R;

public class ShareDialog {

	/**
	 * Read inside each click handler rather than captured when the dialog is built, so a listener
	 * set after getRiseUpDialog returns is still the one called.
	 */
	private ShareCallBack listener;

	public Dialog getRiseUpDialog(Context thisCon) {
		final Dialog dialog = new Dialog(thisCon, R.style.dialog);

		dialog.setContentView(R.layout.share_rise_up_dialog_view);

		// 设置window属性
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.rise_up); // 添加动画

		// The dialog is shown before its views are looked up and wired, so the dialog returned to
		// the caller is already on screen.
		dialog.show();
		TextView tvSinaWeibo = (TextView) dialog
				.findViewById(R.id.tv_sina_weibo);
		// Passes SinaWeibo.NAME to the listener first and only then dismisses the sheet.
		tvSinaWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.share(SinaWeibo.NAME);
				dialog.dismiss();
			}
		});
		TextView tvTencentWeibo = (TextView) dialog
				.findViewById(R.id.tv_tencent_weibo);
		TextView tvQzone = (TextView) dialog.findViewById(R.id.tv_qzone);
		tvQzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.share(QZone.NAME);
				dialog.dismiss();
			}
		});

		// Cancel only dismisses the sheet and never reaches the listener.
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;

	}

	public void setListener(ShareCallBack listener) {
		this.listener = listener;
	}

	/**
	 * Receives the platform name constant of the tapped row, for example QZone.NAME for the
	 * tv_qzone row.
	 */
	public interface ShareCallBack {
		public void share(String platformName);
	}

}
