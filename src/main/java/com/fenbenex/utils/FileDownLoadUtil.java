package com.fenbenex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenbenex.widget.VoiceButton;

/**
 * 下载语音文件到外部存储，下载完成后用VoiceButton播放
 */
public class FileDownLoadUtil {

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public FileDownLoadUtil(Context context) {
		mContext = context;
	}

	/**
	 * @param dirPath
	 *            外部存储下的目录，如"/fenbenex/download/Audios"
	 */
	public void downFiletoSDCard(final String url, final String dirPath, final String fileName,
			final VoiceButton voiceButton) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory() + dirPath, fileName);
				final boolean ok = download(url, file);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							voiceButton.create(file.getAbsolutePath(), VoiceButton.ACTION_PLAY);
						} else {
							Toast.makeText(mContext, "语音下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 先写到临时文件，完整下载后再改名，避免留下不完整的文件
	 */
	static boolean download(String url, File file) {
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = HttpUrlConnectionUtils.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(temp);
			try {
				FileHelper.copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
