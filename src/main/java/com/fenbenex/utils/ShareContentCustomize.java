/*
 * Share-content hook for the ShareSDK one-key share flow, built with an image URL and a local
 * image path.
 */
package com.fenbenex.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareContentCustomize implements ShareContentCustomizeCallback {

    private String imageUrl;
    private String imagePath;

    public ShareContentCustomize(String imageUrl, String imagePath) {
        super();
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
    }

    @Override
    public void onShare(Platform platform,
            Platform.ShareParams paramsToShare) {
        // Set for every platform alike, QZone included, just before that platform shares.
        paramsToShare.imagePath = imagePath;
        if (QZone.NAME.equals(platform.getName())) {
        }

    }
}
