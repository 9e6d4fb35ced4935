package com.fenbenex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * 图片保存与文件夹清理
 */
public class Storage {

	private static final int DEFAULT_QUALITY = 80;

	/**
	 * 把图片以JPEG保存到file，目录不存在时先创建
	 * 
	 * @return 是否保存成功
	 */
	public static boolean writeBitmapToExternalStorage(File file, Bitmap bitmap) {
		return writeBitmapToExternalStorage(file, bitmap, DEFAULT_QUALITY);
	}

	/**
	 * @param quality
	 *            JPEG质量，超过100按100
	 */
	public static boolean writeBitmapToExternalStorage(File file, Bitmap bitmap, int quality) {
		if (file == null || bitmap == null) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(quality, 100)), out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除文件夹里的所有内容，文件夹本身保留
	 */
	public static void delAllFile(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delFolder(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 删除文件夹及其内容
	 */
	public static void delFolder(String dirPath) {
		delAllFile(dirPath);
		new File(dirPath).delete();
	}
}
