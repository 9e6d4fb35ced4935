/*
 * Stand-in for OnekeyShare (the sharing services are not rebuilt): collects the content, lets the
 * user pick a platform in a list (or uses the one set), and hands the content to that platform,
 * which reports to the callback. There is no edit page, so silent and non-silent shares are alike.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME };
	private static final String[] PLATFORM_TITLES = { "微信好友", "微信朋友圈", "新浪微博", "QQ空间" };

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private boolean silent;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setSite(String site) {
		params.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		params.siteUrl = siteUrl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(context, platform);
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("分享")
				.setItems(PLATFORM_TITLES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, PLATFORMS[which]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void share(Context context, String name) {
		Platform target = ShareSDK.getPlatform(context, name);
		Platform.ShareParams content = new Platform.ShareParams();
		content.title = params.title;
		content.titleUrl = params.titleUrl;
		content.text = params.text;
		content.imagePath = params.imagePath;
		content.imageUrl = params.imageUrl;
		content.url = params.url;
		content.site = params.site;
		content.siteUrl = params.siteUrl;
		if (customizeCallback != null) {
			customizeCallback.onShare(target, content);
		}
		target.setPlatformActionListener(callback);
		target.share(content);
	}
}
