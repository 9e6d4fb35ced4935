/*
 * Shows the settings menu as a fragment inside a host activity that owns a sliding menu. The views
 * are looked up once the host activity exists. Each navigation click starts its screen and, after
 * a short delay, tells the host's menu to show its content. The cache item deletes a
 * downloaded-image directory on external storage and asks the media scanner to rescan.
 */
package com.fenbenex.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenex.R;
import com.fenbenex.splash.GuideActivity;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.Storage;

import java.io.File;

public class SettingMenuFragment extends UmengCoutingBaseFragment implements View.OnClickListener {
	private Activity activity;
	private TextView tvFindFriends, tvAccount, tvBinding, tvPush, tvUserGuide,
			tvCleanCatch, tvFeedback, tvCheckVersion;
	private File fileDir;
	private static final String path = "/fenbenex/download/image/";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root of setting_menu are not
		// applied. The fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.setting_menu, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lookups go through the activity, which works because by onActivityCreated the fragment's
		// view is already part of the activity's view hierarchy. Moving them earlier, such as into
		// onAttach, would return null views.
		activity = getActivity();
		tvFindFriends = (TextView) activity.findViewById(R.id.tv_find_friends);
		tvFindFriends.setOnClickListener(this);
		tvAccount = (TextView) activity.findViewById(R.id.tv_account_setting);
		tvAccount.setOnClickListener(this);
		tvBinding = (TextView) activity.findViewById(R.id.tv_binding_setting);
		tvBinding.setOnClickListener(this);
		tvPush = (TextView) activity.findViewById(R.id.tv_push_setting);
		tvPush.setOnClickListener(this);
		tvUserGuide = (TextView) activity.findViewById(R.id.tv_user_guide);
		tvUserGuide.setOnClickListener(this);
		tvCleanCatch = (TextView) activity.findViewById(R.id.tv_clean_cache);
		tvCleanCatch.setOnClickListener(this);
		tvFeedback = (TextView) activity.findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(this);
		tvCheckVersion = (TextView) activity.findViewById(R.id.tv_check_version);
		tvCheckVersion.setOnClickListener(this);

		// Built once as the external storage root with the fixed path appended. The clean-cache
		// click tests and deletes this exact directory.
		fileDir = new File(Environment.getExternalStorageDirectory() + path);
	}
	private void switchFragment(Fragment fragment) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_find_friends:
		{
			Intent intentFindFriends = new Intent(activity, AddFriendsActivity.class);
			startActivity(intentFindFriends);
			// Runs 800 ms after the new screen is started. The host must be an AboutFenbenex, or
			// the cast throws ClassCastException when the runnable fires.
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((AboutFenbenex)activity).getMenu().showContent();
				}
			}, 800);
			break;
		}
		case R.id.tv_account_setting:
		{
			Intent intentAccount = new Intent(activity, AccountSetting.class);
			startActivity(intentAccount);
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((AboutFenbenex)activity).getMenu().showContent();
				}
			}, 800);
			break;
		}
		case R.id.tv_binding_setting:
		{
			Intent intentBinding = new Intent(activity, BindingActivity.class);
			startActivity(intentBinding);
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((AboutFenbenex)activity).getMenu().showContent();
				}
			}, 800);
			break;
		}
		case R.id.tv_push_setting:
		{
			Intent intentPush = new Intent(activity, PushSettingActivity.class);
			startActivity(intentPush);
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((AboutFenbenex)activity).getMenu().showContent();
				}
			}, 800);
			break;
		}
		case R.id.tv_user_guide:
			Intent intent = new Intent(activity, GuideActivity.class);
			startActivity(intent);
			// The guide item waits 1000 ms instead of the 800 ms used by the other items.
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((AboutFenbenex)activity).getMenu().showContent();
				}
			}, 1000);
			break;
		case R.id.tv_clean_cache:
			// If the directory is missing, nothing is deleted and no toast appears, but the scan
			// broadcast below is still sent.
			if (fileDir.exists()) {
				Storage.delAllFile(fileDir.getAbsolutePath());
				Toast.makeText(activity, getString(R.string.clean_cache_success), Toast.LENGTH_SHORT).show();
			}
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
			break;
		default:
			break;
		}
	}

	/**
	 * Same depth-first removal as in the activity: a directory's children are deleted through this
	 * method before the directory's own delete(). A path that does not exist is ignored.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
}
