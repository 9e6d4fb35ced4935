package com.fenbenex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenbenex.util.manager.ChoiceWineDbManager;

/**
 * 下载新的酒标数据库：下载到临时文件，校验MD5，再替换 ChoiceWineDbManager.DB_NAME，最后通知监听者。
 */
public class DbFileDownLoadUtil {

	private static final String TAG = "DbFileDownLoadUtil";

	public interface OnDownLoadListener {
		/** 新数据库已就位 */
		void downLoadSuccess();

		/** 下载进度 0-100 */
		void updating(int progress);
	}

	private OnDownLoadListener mOnDownLoadListener;

	public DbFileDownLoadUtil(Context context) {
	}

	public void setOnDownLoadListener(OnDownLoadListener listener) {
		mOnDownLoadListener = listener;
	}

	/**
	 * @param dirPath
	 *            外部存储下的数据库目录（Constants.CACHE_DATABASE）
	 * @param fileName
	 *            临时文件名
	 * @param md5
	 *            文件的MD5（十六进制）
	 */
	public void downFiletoSDCard(final String url, final String dirPath, final String fileName, final String md5) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory() + dirPath);
				File temp = new File(dir, fileName);
				if (!download(url, temp)) {
					temp.delete();
					return;
				}
				String fileMd5 = fileMd5(temp);
				if (md5 == null || fileMd5 == null || !md5.trim().equalsIgnoreCase(fileMd5)) {
					Log.i(TAG, "md5 mismatch: " + fileMd5 + " != " + md5);
					temp.delete();
					return;
				}
				File db = new File(dir, ChoiceWineDbManager.DB_NAME);
				if (!temp.renameTo(db)) {
					Log.i(TAG, "could not replace " + db);
					temp.delete();
					return;
				}
				if (mOnDownLoadListener != null) {
					mOnDownLoadListener.downLoadSuccess();
				}
			}
		}).start();
	}

	private boolean download(String url, File file) {
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = null;
		try {
			conn = HttpUrlConnectionUtils.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastProgress = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						int progress = (int) (done * 100 / total);
						if (progress != lastProgress && mOnDownLoadListener != null) {
							lastProgress = progress;
							mOnDownLoadListener.updating(progress);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String fileMd5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return Md5Utils.toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
