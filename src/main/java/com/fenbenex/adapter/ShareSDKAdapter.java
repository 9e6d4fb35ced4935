/*
 * Customises the ShareSDK authorisation page: after the base setup, the title text is replaced
 * with the app's QQ login title when the platform is QZone, and other platforms keep their default
 * title.
 */
package com.fenbenex.adapter;

import android.widget.TextView;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.tencent.qzone.QZone;

import com.fenbenex.R;

public class ShareSDKAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取在当前Activity中的titleView，并修改标题
		// 根据不同平台，以使用不同标题
		TextView tvTitle = getTitleLayout().getTvTitle();
		if (getPlatformName().equals(QZone.NAME)) {
			tvTitle.setText(getActivity().getString(R.string.qq_login_title));
		}
	}

}
