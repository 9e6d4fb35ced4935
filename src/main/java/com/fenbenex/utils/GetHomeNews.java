package com.fenbenex.utils;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 下载网络图片
 */
public class GetHomeNews {

	/**
	 * 下载图片保存到savePath，再按显示尺寸缩小解码（尺寸为0时按屏幕尺寸）。失败返回null。
	 */
	public Bitmap getHttpBitmap(int screenWidth, int screenHeight, int imageWidth, int imageHeight,
			String url, String savePath) {
		if (!FileDownLoadUtil.download(url, new File(savePath))) {
			return null;
		}

		int width = imageWidth > 0 ? imageWidth : screenWidth;
		int height = imageHeight > 0 ? imageHeight : screenHeight;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(savePath, opts);
		if (width > 0 && height > 0) {
			int ratio = Math.min(opts.outWidth / width, opts.outHeight / height);
			if (ratio > 1) {
				opts.inSampleSize = ratio;
			}
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(savePath, opts);
	}
}
