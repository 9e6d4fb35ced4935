package com.fenbenex.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.util.Log;

/**
 * 以multipart/form-data上传参数和文件。返回值同HttpUrlConnectionUtils：
 * 服务器的应答内容，失败时""，超时"connection_timed_out"。
 */
public class ImageUpload {

	private static final String TAG = "ImageUpload";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传zip包。文件还不是zip时，先在同一目录下压缩成同名的.zip再上传。
	 * 
	 * @param fileField
	 *            文件字段名，如"attachment"
	 */
	public String postZip(String url, Map<String, String> params, String filePath, String fileField) {
		String path = filePath;
		if (path != null && !path.toLowerCase().endsWith(".zip")) {
			File file = new File(path);
			if (file.isFile()) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				File zip = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".zip");
				try {
					zipFile(file, zip);
					path = zip.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
					return "";
				}
			}
		}
		return post(url, params, path, fileField);
	}

	/**
	 * 上传图片，filePath为null时只提交参数
	 * 
	 * @param fileField
	 *            文件字段名，如"avatar"、"user_bg_image"
	 */
	public String postImg(String url, Map<String, String> params, String filePath, String fileField) {
		return post(url, params, filePath, fileField);
	}

	private static void zipFile(File file, File zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			out.putNextEntry(new ZipEntry(file.getName()));
			FileHelper.copy(new FileInputStream(file), out);
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	private String post(String url, final Map<String, String> params, final String filePath,
			final String fileField) {
		final String boundary = UUID.randomUUID().toString();
		return HttpUrlConnectionUtils.request(url, "POST", new HttpUrlConnectionUtils.Body() {
			@Override
			public void write(HttpURLConnection conn) throws IOException {
				writeMultipart(conn, boundary, params, filePath, fileField);
			}
		});
	}

	private static void writeMultipart(HttpURLConnection conn, String boundary, Map<String, String> params,
			String filePath, String fileField) throws IOException {
		conn.setChunkedStreamingMode(0);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
						.append(LINE_END);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue() == null ? "" : entry.getValue());
				sb.append(LINE_END);
				out.write(sb.toString().getBytes("UTF-8"));
			}
		}
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.isFile()) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(fileField)
						.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
				String fileType = URLConnection.guessContentTypeFromName(file.getName());
				sb.append("Content-Type: ").append(fileType == null ? "application/octet-stream" : fileType)
						.append(LINE_END);
				sb.append(LINE_END);
				out.write(sb.toString().getBytes("UTF-8"));
				FileHelper.copy(new FileInputStream(file), out);
				out.write(LINE_END.getBytes("UTF-8"));
			} else {
				Log.i(TAG, "no file at " + filePath);
			}
		}
		out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
	}
}
