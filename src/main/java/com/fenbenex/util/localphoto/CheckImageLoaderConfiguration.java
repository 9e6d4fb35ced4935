/*
 * Sets up the shared Universal Image Loader once, using an MD5-named disk cache in the app cache
 * directory whose files expire after fifteen days. Call checkImageLoaderConfiguration before
 * loading images; it does nothing when UniversalImageLoadTool.checkImageLoader() returns true.
 */
package com.fenbenex.util.localphoto;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {

	/**
	 * Maximum age of disk cache files, in seconds: 60 × 60 × 24 × 15 = 1,296,000, which is fifteen
	 * days.
	 */
	private static final long discCacheLimitTime = 60l * 60l * 24l * 15l;

	/**
	 * 检测ImageLoader的配置，如果没有加载就加载
	 * */
	public static void checkImageLoaderConfiguration(Context context) {
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// Loads run at normal thread priority and keep one cached size per image in memory.
			// The LIFO queue loads the most recently requested images first, and the disk cache
			// has no reserve directory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiskCache(
									StorageUtils.getCacheDirectory(context),
									null, new Md5FileNameGenerator(),
									discCacheLimitTime)).tasksProcessingOrder(
							QueueProcessingType.LIFO).build();
			// Puts the configuration on the process-wide ImageLoader singleton.
			ImageLoader.getInstance().init(config);
		}
	}
}
