package com.fenbenex.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the page behind an ad. ad_info holds the address; an empty one does nothing.
 */
public class AdverClick {
	private Context mContext;
	private Adver mAdver;

	public AdverClick(Context context, Adver adver) {
		mContext = context;
		mAdver = adver;
	}

	public void onClick() {
		if (mContext == null || mAdver == null)
			return;
		String strUri = mAdver.getAd_info();
		if (strUri != null && !strUri.equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
			if (!(mContext instanceof android.app.Activity))
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
