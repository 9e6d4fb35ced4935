/*
 * Receives share results from ShareSDK and forwards each as a Message to a Handler. Only successes
 * are acted on: the handler shows a Toast with a platform-specific text when bShowSuccessTip is
 * set. Cancel and error messages carry the platform name but reach the default branch.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenbenex.R;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {

	private static final int  SHARE_SUCCESS = 4; 
	private static final int  SHARE_ERROR = 5; 
	private static final int  SHARE_CANNLE = 6; 
	private boolean bShowSuccessTip = true; // 分享到微信，qq空间等是否显示分享成功的提示，默认显示

	/**
	 * Created with no Looper argument, so it delivers on the thread that constructs this object;
	 * constructing on the main thread lets the Toast be shown for callbacks arriving on any
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			Log.i("test","分享");
			switch (msg.what) {			

			case SHARE_SUCCESS: {
				String content = (String)msg.obj;
				// An empty text, as sent for platforms without a success string, shows nothing.
				if(content != null && !content.equals("") &&bShowSuccessTip)
				{	
					Toast.makeText(context,
							content, Toast.LENGTH_SHORT).show();
					Log.i("test 分享",content + "分享成功");
				}
			}
				break;
			
			default:
				break;
			}
			

		}

	};

	/**
	 * Read only when a message arrives, after the constructor has set it.
	 */
	private Context context;

	public OneKeyShareCallback(Context context) {
		this.context = context;
	}

	public OneKeyShareCallback(Context context, boolean bShowSuccessTip) {
		super();
		this.context = context;
		this.bShowSuccessTip = bShowSuccessTip;
	}
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = handler.obtainMessage(SHARE_CANNLE);
		if (WechatMoments.NAME.equals(platform.getName())) {
			msg.obj = "微信朋友圈";
		} else
			msg.obj = platform.getName();
		msg.sendToTarget();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = handler.obtainMessage(SHARE_SUCCESS);
		if (WechatMoments.NAME.equals(platform.getName())) {
			// WeChat friends and moments share the same success string.
			msg.obj = context.getString(R.string.wechat_moments_shared_success);
		} else if(Wechat.NAME.equals(platform.getName())){
			msg.obj = context.getString(R.string.wechat_moments_shared_success);
		} else if(SinaWeibo.NAME.equals(platform.getName())) {
			msg.obj = context.getString(R.string.sina_weibo_shared_success);
		} else if(QZone.NAME.equals(platform.getName())) {
			msg.obj = context.getString(R.string.qzone_shared_success);
		}
		else
			msg.obj = "";
		msg.sendToTarget();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.i("test2 aaa onError", action + "");
		throwable.printStackTrace();
		Message msg = handler.obtainMessage(SHARE_ERROR);
		if (WechatMoments.NAME.equals(platform.getName())) {
			msg.obj = "微信朋友圈";
		} else
			msg.obj = platform.getName();
		msg.sendToTarget();
	}

}
