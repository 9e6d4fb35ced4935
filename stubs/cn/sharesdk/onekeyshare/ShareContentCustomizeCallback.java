/*
 * Stand-in for OnekeyShare's ShareContentCustomizeCallback (the sharing services are not
 * rebuilt): lets the app change the content for one platform before it is shared.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
