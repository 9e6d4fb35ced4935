/*
 * Builds a confirmation dialog from a layout, tints two character ranges of its message, and
 * reports which of its two buttons was pressed. The constructor builds everything through init,
 * and show displays it. onClick dismisses the dialog and then passes 1 for the invite button or 0
 * for the cancel button to the listener set with setOnInviteFriClickListener.
 */
package com.fenbenex.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;

/**
 * 邀请好友的Dialog
 * 
 */
public class InviteFriend implements View.OnClickListener {

	private Dialog mDialog;
	private Context mContext;
	private Button btnInvite;
	private Button btnCancel;
	/**
	 * Read at click time, so it can be set before or after show; when it is null the buttons only
	 * dismiss the dialog.
	 */
	public OnInviteFriClickListener mInviteFriClickListener;
	private TextView tvTip;

	/**
	 * @param context
	 */

	public InviteFriend(Context context) {
		mContext = context;
		init();
	}

	/**
	 * 初始化Dialog，并设置dailog宽度适应屏幕
	 */
	private void init() {

		mDialog = new Dialog(mContext, R.style.dialog);
		// With both flags false, back presses and outside taps leave the dialog open, so in this
		// class it closes only through its two buttons.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_invite_friend, null);
		tvTip = (TextView) view.findViewById(R.id.tv_tip);
		SpannableString spStr = new SpannableString(
				mContext.getString(R.string.dialog_builder_msg_invite_friends));
		// Tints characters 4 to 6 and 17 to 20, since the end index is exclusive; the resource
		// string needs at least 21 characters or setSpan throws.
		spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6551")), 4,
				7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6551")), 17,
				21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTip.setText(spStr);
		btnInvite = (Button) view.findViewById(R.id.btn_dailog_ok);
		btnCancel = (Button) view.findViewById(R.id.btn_dailog_cancel);
		btnInvite.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		mDialog.setContentView(view);
		// The context must be an Activity or this cast fails; the width is five sevenths of the
		// screen using integer division, e.g. 1080 px gives 5400 / 7 = 771 px.
		int screen_W = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		mDialog.getWindow().setLayout(screen_W * 5 / 7,
				LayoutParams.WRAP_CONTENT);

	}

	public void show() {
		if (mDialog == null) {
			init();
		}
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dailog_ok:
			mDialog.dismiss();
			if (mInviteFriClickListener != null) {
				mInviteFriClickListener.OnInviteFriClickListener(1);
			}
			break;
		case R.id.btn_dailog_cancel:
			mDialog.dismiss();
			if (mInviteFriClickListener != null) {
				mInviteFriClickListener.OnInviteFriClickListener(0);
			}
			break;
		}

	}

	public void setOnInviteFriClickListener(OnInviteFriClickListener listener) {
		mInviteFriClickListener = listener;
	}

	public interface OnInviteFriClickListener {
		void OnInviteFriClickListener(int flag);
	}

}
