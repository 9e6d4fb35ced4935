/*
 * Loads images asynchronously, keeping a per-instance cache of soft references keyed by URL. The
 * cache is guarded by the instance lock, which loadDrawable and recycle also hold. A cache hit
 * whose bitmap is not recycled is returned directly, with no callback. A miss returns null while a
 * background thread downloads the image, caches it and posts it to ImageCallback through a Handler
 * on the calling thread, which therefore needs a Looper. recycle frees every cached bitmap and
 * empties the cache.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenbenex.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class AsyncImageLoader {
	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	// SoftReference是软引用，是为了更好的为了系统回收变量
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public synchronized Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {

		// 如果缓存过就会从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
					return drawable;
				}
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				
			}
		};
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		new Thread() {
			@Override
			public void run() {
				Log.i("线程", "线程启动");
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download is replaced by the default loading drawable, which is also
				// cached under this URL, so later calls get that placeholder from the cache
				// instead of retrying.
				if (drawable == null) {
					drawable = context.getResources().getDrawable(R.drawable.collection_loading_default);
				}
					synchronized (AsyncImageLoader.this) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					Message msg = handler.obtainMessage(0, drawable);
					handler.sendMessage(msg);
				

			}

		}.start();

		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public static Drawable loadImageFromUrl(String url) {
		URL imageUrl;
		InputStream stream = null;
		Drawable drawable = null;
		// A null or empty URL, or a failure to open the stream, yields null; createFromStream may
		// also return null for data it cannot decode.
		if (url != null && !"".equals(url)) {
			try {
				imageUrl = new URL(url);
				stream = imageUrl.openStream();
			} catch (IOException e) {
				return drawable;
			} 
			try {
				drawable = Drawable.createFromStream(stream, "src");
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return drawable;
	}

	public static Drawable loadImageFromUrl(Context context, String url) {
		return loadImageFromUrl(url);
	}

	public static InputStream getRequest(String path) throws Exception{  
		URL url = new URL(path);  
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		conn.setRequestMethod("GET"); //设置请求方式为GET  
		conn.setConnectTimeout(10*1000); //设置超时时间为10秒  
		int code = conn.getResponseCode(); //请求url获取返回的响应码  
		// Any other status returns null instead of a stream.
		if(code==HttpURLConnection.HTTP_OK){ //如果请求响应码是200，则请求成功  
			return conn.getInputStream();
		}  
		return null;  
	}  
	
	public synchronized void recycle(){
		if (imageCache != null) {
			for (Iterator<String> iterator = imageCache.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				if (key != null) {
					SoftReference<Drawable> softReference = imageCache.get(key);
					if (softReference != null) {
						Drawable drawable = softReference.get();
						if (drawable != null) {
							// Drawables already handed to callers share these bitmaps, so they
							// must not be drawn after recycle.
							if(!((BitmapDrawable)drawable).getBitmap().isRecycled())
								((BitmapDrawable)drawable).getBitmap().recycle();
							drawable.setCallback(null);
							Log.i("test AsyncImageLoader", " drawable.setCallback(null)");
						}
					}
				}
			}
			imageCache.clear();
		}
		System.gc();
	}
}
