/*
 * Static helpers: copy a bundled asset into a directory, print a text file line by line to
 * standard output, and encode the characters ?, ' and % as marker tokens before text goes to the
 * database, with a decoder that turns the markers back. The helpers share no state and can be
 * called in any order; convertFromDatabase undoes convertToDatabase.
 */
package com.fenbenex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper {

	/**
	 * Returns false when the asset cannot be opened or the copy fails (the partial file is then
	 * deleted); an existing file with the same name is overwritten.
	 */
	public static boolean copyFilefromAssets(Context context, String assetsFilePath, String newPath, String fileName) {
		// assets文件流
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetsFilePath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Opening the asset failed and the exception was caught above, so there is nothing to
		// copy.
		if (inputStream == null) {
			return false;
		}

		File dirFile = new File(newPath);
		if (!dirFile.exists()) {
			// 不存在则创建
			dirFile.mkdirs();
		}

		File db_file_old = new File(newPath, fileName);

		OutputStream outputStream = null;
		boolean copied = false;

		try {
			outputStream = new FileOutputStream(db_file_old);

			byte[] buffer = new byte[1024];

			int len;

			// Only len bytes are written because the last read can be short: a 2500-byte asset
			// arrives as 1024, 1024 and 452.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
			copied = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 复制完成且输出流关闭成功即返回true，否则返回false
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed close may leave buffered bytes unwritten, so the copy counts as failed.
				copied = false;
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 复制失败时删除不完整的文件，下次启动重新复制
		if (!copied && outputStream != null) {
			db_file_old.delete();
		}
		return copied;
	}

	/**
	 * 以行为单位读取文件
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public static void readFileByLines(String fileName) {
		File file = new File(fileName);
		System.out.println("test3 line 00000");
		if (file.exists()) {
			BufferedReader reader = null;
			try {

				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				// Line numbering starts at 1.
				int line = 1;
				// 一次读入一行，直到读入null为文件结束
				while ((tempString = reader.readLine()) != null) {
					// 显示行号
					System.out.println("test3 line " + line + ": " + tempString);
					line++;
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}

	/**
	 * Null or empty input yields "". Example: "50%?" becomes "50#fenbenex_B##fenbenex_W#".
	 */
	public static String convertToDatabase(String str) {
		String cStr = "";

		if (str != null && !str.equals("")) {
			cStr = str.replace("?", "#fenbenex_W#");
			cStr = cStr.replace("'", "#fenbenex_Y#");
			cStr = cStr.replace("%", "#fenbenex_B#");
		}

		return cStr;
	}

	public static String convertFromDatabase(String str) {
		String cStr = "";

		if (str != null && !str.equals("")) {
			// replaceAll takes a regex, but the markers hold no regex metacharacters, so they
			// match literally.
			cStr = str.replaceAll("#fenbenex_W#", "?");
			cStr = cStr.replaceAll("#fenbenex_Y#", "'");
			cStr = cStr.replaceAll("#fenbenex_B#", "%");
		}

		return cStr;
	}
}
