/*
 * Shows a centred, cancelable dialog that sends the user to LoginActivity. onCreate sets the
 * dialog_to_login layout at three quarters of the screen width and wires the OK button. Pressing
 * OK dismisses the dialog and then starts the login screen, while cancelling by back or an outside
 * touch just closes it.
 */
package com.fenbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.utils.DensityUtil;

public class ToLoginDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private DensityUtil mDensityUtil;

	private Button btnOk;

	public ToLoginDialog(Context context) {
		super(context);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	public ToLoginDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		setContentView(R.layout.dialog_to_login);

		// Multiplying before dividing keeps integer rounding small, e.g. a width of 1080 px gives
		// 3240 / 4 = 810 px.
		getWindow().setLayout(3 * mDensityUtil.getScreenWidth() / 4, LayoutParams.WRAP_CONTENT);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The dialog closes before navigation, so it is not left over the login screen's
			// origin.
			dismiss();
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
