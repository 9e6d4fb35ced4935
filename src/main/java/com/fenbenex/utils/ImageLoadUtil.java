/*
 * Loads one image on a background thread and hands the bitmap back on the UI thread through
 * ImageLoadOverInterface. run names a cache file on external storage after the digits of the URL.
 * When that file exists, getBitmap decodes it downsampled; otherwise, or when decoding yields
 * null, the path is given to GetHomeNews.getHttpBitmap. The ImageView's context must be an
 * Activity, because the result is posted with runOnUiThread.
 */
package com.fenbenex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class ImageLoadUtil extends Thread
{
	private String url;
	private ImageView imageView;
	private ImageLoadOverInterface imageLoadOverInterface;
	/**
	 * Cache directory, taken relative to the external storage root by imageCache.
	 */
	public final static String path = "/fenbenex/download/image";
	private int screenWidth, screenHeight, imageWidth, imageHeight; // 屏幕宽高，图片宽高

	public ImageLoadUtil(int screenWidth, int screenHeight, int imageWidth, int imageHeight, ImageView imageView, String url,
			ImageLoadOverInterface imageLoadOverInterface)
	{
		this.imageLoadOverInterface = imageLoadOverInterface;
		this.imageView = imageView;
		this.url = url;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public void run()
	{
		File file = new File(imageCache() + getNumString(url) + ".jpg");
		Log.d("ImageLoadUtil", "imageUrl=" + url);
		Bitmap img;
		if (file.exists())
		{
			img = getBitmap(imageWidth, imageHeight, file.getPath());
			// A file that exists but does not decode, such as an empty one, is fetched again.
			if (img == null)
			{
				img = new GetHomeNews().getHttpBitmap(screenWidth, screenHeight, imageWidth, imageHeight, url, file.getPath());
			}

		}
		else
		{
			try
			{
				// A failure here is only logged; the fetch below still runs.
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			img = new GetHomeNews().getHttpBitmap(screenWidth, screenHeight, imageWidth, imageHeight, url, file.getPath());
		}
		// Copied to a final local so the anonymous Runnable can capture it; it may be null.
		final Bitmap bitmap = img;
		((Activity) imageView.getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				imageLoadOverInterface.imageLoadOver(imageView, url, bitmap);
			}
		});
	}

	private File imageCache()
	{
		File cache = new File(Environment.getExternalStorageDirectory(), path);
		if (!cache.exists())
		{
			cache.mkdirs();
		}
		return cache;
	}

	interface ImageLoadOverInterface
	{
		public void imageLoadOver(ImageView view, String imageUrl, Bitmap bp);
	}

	/**
	 * Keeps only the digits, so URLs with the same digits share one cache file.
	 */
	private String getNumString(String url)
	{
		String numString = "/";
		Log.i("test getNUm", url + "");
		for (int i = 0; i < url.length(); i++)
		{
			if (url.charAt(i) >= '0' && url.charAt(i) <= '9')
			{
				numString = numString + url.charAt(i);
			}
		}
		return numString;
	}

	private Bitmap getBitmap(int width, int height, String picturePath)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picturePath, opts);

		// For a 1000x600 file and a 300x300 target the ratios are 4 and 2, so inSampleSize becomes
		// the larger, 4; if neither exceeds 1 the default sampling is kept.
		int wmRatio = (int) Math.ceil(opts.outWidth / (float) width);
		int hmRatio = (int) Math.ceil(opts.outHeight / (float) height);

		if (wmRatio > 1 || hmRatio > 1)
		{
			if (wmRatio > hmRatio)
			{
				opts.inSampleSize = wmRatio;
			}
			else
			{
				opts.inSampleSize = hmRatio;
			}
		}

		opts.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(picturePath, opts);
	}
}
