/*
 * Loads a Drawable for a URL, serving it from an in-memory map of soft references while they are
 * still held, otherwise downloading it on a new thread via AsyncImageLoader.loadImageFromUrl.
 * Results reach the caller through ImageCallback on the thread that called loadDrawable, by way of
 * a Handler created there, so that thread needs a Looper.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AdverAsyncImageLoader {
	private Context context;

	public AdverAsyncImageLoader(Context context) {
		this.context = context;
	}

	// SoftReference是软引用，是为了更好的为了系统回收变量
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {

		// 如果缓存过就会从缓存中取出数据

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);

			}
		};
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(imageUrl);
		}
		// On a cache hit the drawable is both returned and posted to the callback, so callers get
		// imageLoaded even when they also receive a non-null result.
		if (softReference != null) {
			Drawable drawable = softReference.get();
			if (drawable != null) {
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				return drawable;
			}
		}
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		new Thread() {
			@Override
			public void run() {
				Log.i("线程", "线程启动");
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download is neither cached nor reported: the callback never fires, and
				// the method has already returned null.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
					}
					Message msg = handler.obtainMessage(0, drawable);
					handler.sendMessage(msg);
				}

			}

		}.start();

		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public static Drawable loadImageFromUrl(String url) {
		return AsyncImageLoader.loadImageFromUrl(url);
	}

	public static Drawable loadImageFromUrl(Context context, String url) {
		return loadImageFromUrl(url);
	}
}
