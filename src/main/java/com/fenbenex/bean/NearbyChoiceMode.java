/*
 * Shows a filter dialog with a gender row and a photo row, using the codes noted on nGender and
 * nPhoto. Committed choices live in nGender and nPhoto and pending taps in nTemGender and
 * nTemPhoto; init loads both pairs from SharedPreferences. Row taps change only the pending pair
 * and repaint the rows. OK copies the pending pair into the committed one, notifies InearbyChoice
 * with true and saves. Cancel repaints the committed pair, discards the pending pair and notifies
 * with false.
 */
package com.fenbenex.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenex.R;

public class NearbyChoiceMode implements View.OnClickListener {
	private Dialog mDialog;
	private Context mContext;
	private Button btnOk;
	private Button btnCancel;
	private InearbyChoice mInearbyChoice;
	// 性别（0:全部,1:只看男生,2:只看女生）
	private int nGender;
	// 是否有头像（0:全部用户,1:有头像,－1无）
	private int nPhoto;
	/**
	 * Pending choices edited by row taps; they differ from the committed pair only while
	 * unconfirmed taps are outstanding.
	 */
	private int nTemGender;
	private int nTemPhoto;
	/**
	 * Preference file likeAndCollected, opened in private mode in init and written back only by
	 * savePref.
	 */
	private SharedPreferences mPref;

	private TextView tvGenderAll;
	private TextView tvGenderMale;
	private TextView tvGenderFemale;
	private TextView tvPhotoAll;
	private TextView tvPhotoYes;
	private TextView tvPhotoNo;

	/**
	 * 初始化
	 * 
	 * @param context
	 */

	public NearbyChoiceMode(Context context) {
		mContext = context;
		init();
		// init has already loaded the saved values, so this highlights the saved selection before
		// the first show.
		updateUI(nGender, nPhoto);
	}

	/**
	 * Returns the committed gender, not a pending tap, so callers see only confirmed filters.
	 */
	public int getGenderPar() {
		return nGender;
	}

	public int getPhotoPar() {
		return nPhoto;
	}

	/**
	 * 初始化Dialog，并设置dailog宽度适应屏幕
	 */
	private void init() {
		mPref = mContext.getSharedPreferences("likeAndCollected",
				Context.MODE_PRIVATE);
		nGender = mPref.getInt("nearby_gender_pref", 0);
		nPhoto = mPref.getInt("nearby_photo_pref", 0);
		// Pending values start equal to the committed ones, so pressing OK at once keeps the saved
		// filter.
		nTemGender = mPref.getInt("nearby_gender_pref", 0);
		nTemPhoto = mPref.getInt("nearby_photo_pref", 0);

		mDialog = new Dialog(mContext, R.style.dialog);
		// Back presses and outside taps are disabled, so in this class the dialog closes only
		// through OK or Cancel, and each close resolves the pending pair.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_nearby_choice_mode, null);

		tvGenderAll = (TextView) view.findViewById(R.id.tv_gender_all);
		tvGenderMale = (TextView) view.findViewById(R.id.tv_gender_male);
		tvGenderFemale = (TextView) view.findViewById(R.id.tv_gender_female);

		tvPhotoAll = (TextView) view.findViewById(R.id.tv_photo_all);
		tvPhotoYes = (TextView) view.findViewById(R.id.tv_photo_yes);
		tvPhotoNo = (TextView) view.findViewById(R.id.tv_photo_no);

		btnOk = (Button) view.findViewById(R.id.btn_dailog_ok);
		btnCancel = (Button) view.findViewById(R.id.btn_dailog_cancel);

		tvGenderAll.setOnClickListener(this);
		tvGenderMale.setOnClickListener(this);
		tvGenderFemale.setOnClickListener(this);
		tvPhotoAll.setOnClickListener(this);
		tvPhotoYes.setOnClickListener(this);
		tvPhotoNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(false);
		// Needs an Activity context or the cast fails; the width is nine tenths of the screen,
		// e.g. 1080 px gives 972 px.
		int screen_W = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		mDialog.getWindow().setLayout(screen_W * 9 / 10,
				LayoutParams.WRAP_CONTENT);

	}

	public void showChoiceMode() {
		if (mDialog == null) {
			init();
		}
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog == null ? false : mDialog.isShowing();
	}

	public void setmInearbyChoice(InearbyChoice mInearbyChoice) {
		this.mInearbyChoice = mInearbyChoice;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dailog_ok:
			mDialog.dismiss();
			// The pending pair is committed only when a listener is set; with none, savePref below
			// rewrites the old committed values. Example: committed gender 0, pending 2 and no
			// listener leaves 0 in the preference.
			if (mInearbyChoice != null) {
				nGender = nTemGender;
				nPhoto = nTemPhoto;
				mInearbyChoice.UpdateNearbyData(nGender, nPhoto, true);
			}
			// commit writes synchronously on the calling thread, here the UI thread.
			savePref();

			break;
		case R.id.btn_dailog_cancel:
			mDialog.dismiss();
			// Repaints the committed choice so the next show displays no discarded taps, then
			// resets the pending pair to match it.
			updateUI(nGender, nPhoto);
			nTemGender = nGender;
			nTemPhoto = nPhoto;
			if (mInearbyChoice != null) {
				mInearbyChoice.UpdateNearbyData(nGender, nPhoto, false);
			}
			break;
		// Row taps change only the pending pair; nothing is saved or reported until OK is pressed.
		case R.id.tv_gender_all:
			nTemGender = 0;
			updateUI(nTemGender, nTemPhoto);
			break;
		case R.id.tv_gender_male:
			nTemGender = 1;
			updateUI(nTemGender, nTemPhoto);
			break;
		case R.id.tv_gender_female:
			nTemGender = 2;
			updateUI(nTemGender, nTemPhoto);
			break;
		case R.id.tv_photo_all:
			nTemPhoto = 0;
			updateUI(nTemGender, nTemPhoto);
			break;
		case R.id.tv_photo_yes:
			nTemPhoto = 1;
			updateUI(nTemGender, nTemPhoto);
			break;
		case R.id.tv_photo_no:
			nTemPhoto = -1;
			updateUI(nTemGender, nTemPhoto);
			break;

		}
	}

	/**
	 * Persists the committed pair under the same keys that init reads, so the next instance starts
	 * from it.
	 */
	private void savePref() {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt("nearby_gender_pref", nGender);
		editor.putInt("nearby_photo_pref", nPhoto);
		editor.commit();
	}

	/**
	 * Each row's switch gives one view its press drawable and the other two their nor drawables; a
	 * value outside the listed cases leaves that row's backgrounds unchanged. Example: gender 1
	 * with photo -1 marks the male view and the no-photo view.
	 */
	private void updateUI(int gender, int photo) {
		switch (gender) {
		case 0:
			tvGenderAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_press);
			tvGenderMale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_nor);
			tvGenderFemale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_nor);
			break;
		case 1:
			tvGenderAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_nor);
			tvGenderMale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_press);
			tvGenderFemale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_nor);
			break;
		case 2:
			tvGenderAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_nor);
			tvGenderMale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_nor);
			tvGenderFemale
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_press);
			break;

		}
		switch (photo) {
		case -1:
			tvPhotoAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_nor);
			tvPhotoYes
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_nor);
			tvPhotoNo
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_press);
			break;
		case 0:
			tvPhotoAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_press);
			tvPhotoYes
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_nor);
			tvPhotoNo
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_nor);
			break;
		case 1:
			tvPhotoAll
					.setBackgroundResource(R.drawable.dialog_nearyby_center_l_nor);
			tvPhotoYes
					.setBackgroundResource(R.drawable.dialog_nearyby_center_m_press);
			tvPhotoNo
					.setBackgroundResource(R.drawable.dialog_nearyby_center_r_nor);
			break;

		}
	}

	/**
	 * bIsUpdate is true after OK and false after Cancel; gender and photo are the committed values
	 * in both cases.
	 */
	public interface InearbyChoice {
		void UpdateNearbyData(int gender, int photo, boolean bIsUpdate);
	}

}
