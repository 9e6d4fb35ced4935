package com.fenbenex.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.Environment;

/**
 * 外部存储上的文本缓存。文件放在 外部存储 + dirPath 下，以 Md5Utils.encode(name) 命名。
 */
public class FileHelper {

	private static File getFile(String dirPath, String name) {
		return new File(Environment.getExternalStorageDirectory() + dirPath, Md5Utils.encode(name));
	}

	/**
	 * 读取缓存，没有缓存或读取失败时返回""
	 */
	public static String read(String dirPath, String name) {
		File file = getFile(dirPath, name);
		if (!file.isFile()) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(new FileInputStream(file), bos);
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 写入缓存，覆盖原有内容
	 */
	public static void write(String dirPath, String name, String content) {
		File file = getFile(dirPath, name);
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write((content == null ? "" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把输入流全部写到输出流，写完关闭输入流
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	public static void delete(String dirPath, String name) {
		File file = getFile(dirPath, name);
		if (file.exists()) {
			file.delete();
		}
	}
}
