package com.fenbenex.util.localphoto;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	/**
	 * ImageLoader是否已经配置过
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
