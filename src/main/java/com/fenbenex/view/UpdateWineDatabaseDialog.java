/*
 * Drives a modal dialog through three states: 1 offers an update with its item count and size plus
 * delay and update buttons, 2 shows a 0–100 progress bar with a cancel button, and 3 shows the
 * finished title and closes itself after two seconds. setStatus sets the visibilities through
 * updateUI and then the texts, and setProgress moves the dialog to state 3 once the bar reaches
 * its maximum. Button presses go to the OnUpdateWineData receiver as 1 for delay, 2 for update and
 * 3 for cancel. The views exist only after onCreate, so setStatus and setProgress need the dialog
 * to have been shown first.
 */
package com.fenbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.Utils;

import java.text.DecimalFormat;

public class UpdateWineDatabaseDialog extends Dialog implements
		View.OnClickListener {

	private Context mContext;
	private DensityUtil mDensityUtil;

	private TextView tvTitle;
	private TextView tvContent;
	private ProgressBar proUpdate;
	private LinearLayout llBottom;
	private Button btnCancel;
	private Button btnDelay;
	private Button btnUpdate;

	/**
	 * Receives the button choices of the dialog
	 */
	private OnUpdateWineData mUpdateWineData;
	/**
	 * Last status given to setStatus, 0 until the first call.
	 */
	private int mStatus;

	public UpdateWineDatabaseDialog(Context context) {
		super(context);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	public UpdateWineDatabaseDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		mDensityUtil = new DensityUtil(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);

		// Neither back nor an outside touch closes it, so it leaves only through the buttons or
		// the state-3 timer.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		setContentView(R.layout.dialog_update_wine_database);

		getWindow().setLayout(3 * mDensityUtil.getScreenWidth() / 4,
				LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		proUpdate = (ProgressBar) findViewById(R.id.pro_update);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnDelay = (Button) findViewById(R.id.btn_delay);
		btnUpdate = (Button) findViewById(R.id.btn_update);

		btnCancel.setOnClickListener(this);
		btnDelay.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
	}

	/**
	 * Get status of the dialog
	 * 
	 * @return 1, 2, 3
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * Set status
	 * 
	 * @param status
	 *            dialog status 1: update data available 2: updating
	 *            3: update finished
	 * @param count
	 *            Number of data need to be updated
	 * @param len
	 *            Size of data need to be updated
	 */
	public void setStatus(int status, int count, float len) {
		// Visibility changes first, then the texts; a status outside 1 to 3 only records mStatus.
		mStatus = status;
		updateUI(status);
		switch (status) {
		case 1:
			tvTitle.setText(mContext
					.getString(R.string.dialog_update_wine_database_title_has_updated_data));

			String content = mContext
					.getString(R.string.dialog_update_wine_database_content_tag_1);
			content = Utils.replayDigital(content, count);

			// The size is len / 1024 with one decimal and at least one integer digit, e.g. len
			// 2560 gives "2.5" and len 512 gives "0.5", then " M" is written as " 2.5M".
			float size = (len / 1024);
			DecimalFormat format = new DecimalFormat("##0.0");
			String mSize = format.format(size);
			content += " " + mSize + "M";

			SpannableString span = new SpannableString(content);
			// The accent colour covers the count's digits starting at character 4, e.g. count 125
			// colours characters 4 to 6 (end index 7).
			span.setSpan(
					new ForegroundColorSpan(Color.parseColor("#ff6551")), 4, 4
							+ new StringBuilder(String.valueOf(count))
									.toString().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvContent.setText(span);
			break;
		case 2:
			tvTitle.setText(mContext
					.getString(R.string.dialog_update_wine_database_title_updating));
			// A maximum of 100 makes setProgress values percentages, and setProgress(100) finishes
			// the update.
			proUpdate.setMax(100);
			proUpdate.setProgress(0);
			break;
		case 3:
			tvTitle.setText(mContext
					.getString(R.string.dialog_update_wine_database_title_updated));
			// Posting on a view runs dismiss on the UI thread 2000 ms after the finished title
			// appears.
			tvTitle.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 2 * 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Set progress of progress bar
	 */
	public void setProgress(int progress) {
		proUpdate.setProgress(progress);
		// Reaching or passing the maximum switches to state 3, which hides the bar and schedules
		// the close.
		if (progress >= proUpdate.getMax()) {
			setStatus(3, 0, 0);
		}
	}

	/**
	 * Sets each view's visibility for a status: state 1 shows the text with delay and update,
	 * state 2 shows the bar with cancel, and state 3 leaves only the title.
	 */
	private void updateUI(int stauts) {
		switch (stauts) {
		case 1:
			tvTitle.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.VISIBLE);
			proUpdate.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			btnDelay.setVisibility(View.VISIBLE);
			btnUpdate.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.GONE);
			break;
		case 2:
			tvTitle.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);
			proUpdate.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			btnDelay.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvTitle.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.GONE);
			proUpdate.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			btnDelay.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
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
		case R.id.btn_cancel:
			// Cancel only reports 3; the dialog stays in the updating state until the receiver
			// changes or closes it.
			if (mUpdateWineData != null) {
				mUpdateWineData.updateWineLabel(3);
			}
			break;
		case R.id.btn_delay:
			if (mUpdateWineData != null) {
				// Delay reports 1 and closes the dialog even when no receiver is set.
				mUpdateWineData.updateWineLabel(1);
			}
			dismiss();
			break;
		case R.id.btn_update:
			// The view switches to the progress state before the receiver hears 2, so the bar
			// already shows 0 when the update starts.
			setStatus(2, 0, 0);
			if (mUpdateWineData != null) {
				mUpdateWineData.updateWineLabel(2);
			}
			break;
		default:
			break;
		}
	}

	public void setOnUpdateWineData(OnUpdateWineData updateWineData) {
		// Replaces any earlier receiver; with null, presses still change the dialog but report
		// nothing.
		mUpdateWineData = updateWineData;
	}

	public interface OnUpdateWineData {
		/**
		 * Control click event of button
		 * 
		 * @param label
		 *            1: delay the update
		 *            2: update immediately
		 *            3: cancel the update
		 */
		public void updateWineLabel(int label);
	}
}
