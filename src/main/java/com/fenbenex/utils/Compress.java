/*
 * Packs named files from one directory into a zip archive: zipDirectory forces a .jpg entry
 * extension and zipAmrDirectory an .amr one. Apart from the extension the two loops are the same,
 * and each hands its entries to writeEntry, which streams the file through a shared 2048-byte
 * buffer. A missing file falls back to a file named name+"xxx", and directories and files absent
 * under both names are skipped. IO and argument errors are swallowed, leaving whatever was written
 * so far in the zip.
 */
package com.fenbenex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {

	private static final int BUFFER = 2048;

	/**
	 * 将avatarFilePath目录下的文件压缩到zip中，条目名以.jpg结尾；
	 * 文件不存在时尝试文件名加"xxx"的文件
	 * 
	 * @param fileNames
	 *            要压缩的文件名
	 * @param zipfilePath
	 *            压缩后zip文件的路径
	 * @param avatarFilePath
	 *            文件所在目录
	 */
	public static void zipDirectory(ArrayList<String> fileNames,
			String zipfilePath, String avatarFilePath) {
		ZipOutputStream out = null;
		try {
			/* 定义Zip输出流 */
			out = new ZipOutputStream(new FileOutputStream(
					zipfilePath));
			/* 定义缓冲区 */
			byte data[] = new byte[BUFFER];
			// Two names that map to the same entry, such as "a" and "a.jpg", make putNextEntry
			// throw a ZipException, which ends the loop and is silently caught.
			for (int i = 0; i < fileNames.size(); i++)
			{
				
				File file = (new File(avatarFilePath, fileNames.get(i)));
				if (!file.isDirectory())
				{
				
					if(file.exists())
					{
						
						FileInputStream fi = new FileInputStream(file);
						
						ZipEntry entry;
						// The entry keeps the file name if it already ends in .jpg and otherwise
						// gets .jpg appended: "a.png" becomes "a.png.jpg".
						if (file.getName().endsWith(".jpg")) {
							entry = new ZipEntry(file.getName());
						} else {
							entry = new ZipEntry(file.getName() + ".jpg");
						}
						writeEntry(out, entry, fi, data);
					}
					else
					{
						// The fallback entry is named after the requested name, not the file
						// found: if "a" is missing and "axxx" exists, the entry is "a.jpg".
						file = (new File(avatarFilePath, fileNames.get(i)+"xxx"));
						if(file.exists())
						{
							FileInputStream fi = new FileInputStream(file);
							
							ZipEntry entry;
							if (fileNames.get(i).endsWith(".jpg")) {
								entry = new ZipEntry(fileNames.get(i));
							} else {
								entry = new ZipEntry(fileNames.get(i) + ".jpg");
							}
							writeEntry(out, entry, fi, data);
						}
					}
				}
			}
			out.close();
		} catch (IOException ex) {
		} catch (IllegalArgumentException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * 与zipDirectory相同，条目名以.amr结尾
	 */
	public static void zipAmrDirectory(ArrayList<String> fileNames,
			String zipfilePath, String avatarFilePath) {
		ZipOutputStream out = null;
		try {
			/* 定义Zip输出流 */
			out = new ZipOutputStream(new FileOutputStream(
					zipfilePath));
			/* 定义缓冲区 */
			byte data[] = new byte[BUFFER];
			for (int i = 0; i < fileNames.size(); i++)
			{
				
				File file = (new File(avatarFilePath, fileNames.get(i)));
				if (!file.isDirectory())
				{
				
					if(file.exists())
					{
						
						FileInputStream fi = new FileInputStream(file);
						
						ZipEntry entry;
						if (file.getName().endsWith(".amr")) {
							entry = new ZipEntry(file.getName());
						} else {
							entry = new ZipEntry(file.getName() + ".amr");
						}
						writeEntry(out, entry, fi, data);
					}
					else
					{
						File file2 = (new File(avatarFilePath, fileNames.get(i)+"xxx"));
						if(file2.exists())
						{
							
							FileInputStream fi = new FileInputStream(file2);
							
							ZipEntry entry;
							if (fileNames.get(i).endsWith(".amr")) {
								entry = new ZipEntry(fileNames.get(i));
							} else {
								entry = new ZipEntry(fileNames.get(i) + ".amr");
							}
							writeEntry(out, entry, fi, data);
						}
					}
				}
			}
			out.close();
		} catch (IOException ex) {
		} catch (IllegalArgumentException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}


	/* 写入一个条目，写完或出错都关闭输入流 */
	private static void writeEntry(ZipOutputStream out, ZipEntry entry,
			FileInputStream fi, byte[] data) throws IOException {
		try {
			// putNextEntry closes any previous entry, so no explicit closeEntry is needed; closing
			// the stream finishes the last one.
			out.putNextEntry(entry);
			int count;
			while ((count = fi.read(data)) != -1) {
				out.write(data, 0, count);
			}
		} finally {
			fi.close();
		}
	}
}
