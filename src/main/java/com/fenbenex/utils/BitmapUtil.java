package com.fenbenex.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 等比缩小，使长边不超过maxSide；本来就不超过时原样返回
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longSide = Math.max(width, height);
		if (longSide <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longSide;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * 压缩成JPEG数据
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return bos.toByteArray();
	}
}
