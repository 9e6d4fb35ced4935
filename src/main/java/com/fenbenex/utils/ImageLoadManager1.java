/*
 * Loads bitmaps for ImageViews on a background pool and keeps them by URL through weak references,
 * so the garbage collector can still reclaim them. Both load methods check the weak cache first.
 * On a miss they record the URL as in flight, show a loading drawable and submit an ImageLoadUtil
 * task to GBExecutionPool. Its callback clears the in-flight entry and applies the result only if
 * the view's tag still equals the URL. loadImageAndSetView also sizes the view through its
 * LinearLayout params, and recycle empties both maps and recycles live cached bitmaps.
 */
package com.fenbenex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenex.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class ImageLoadManager1
{
	/**
	 * Zero means not yet measured; only loadImage fills these from the display, so
	 * loadImageAndSetView passes zeros to ImageLoadUtil if loadImage has never run.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * One entry per URL with a load in flight; a second request for that URL starts no task and
	 * leaves its own view unchanged.
	 */
	private HashMap<String,ImageView> imageViewList = new HashMap<String,ImageView>();
	
	//只使用弱引用进行管理
	private HashMap<String, WeakReference<Bitmap>> cacheBitmap = new HashMap<String,WeakReference<Bitmap>>();
	
	public void loadImage(final int imageWidth,final int imageHeight,ImageView imageView,final String url,final int defaultBitmap){
		if(screenWidth==0){
			Context context = imageView.getContext();
			// The view's context must be an Activity, or this cast throws.
			Activity currentActivity = (Activity)context;
			Display currentDisplay = currentActivity.getWindowManager().getDefaultDisplay();
			screenWidth = currentDisplay.getWidth();
			screenHeight = currentDisplay.getHeight();
			Log.d("ImageLoadUtil", "screenWidth="+screenWidth);
		}
		
		Bitmap bitmap = getBitmapFromCache(url);
		if(bitmap==null || bitmap.isRecycled()){
			Log.i("test loadImage", "222222222222");
			// Duplicate guard: with "a" already loading, a new request for "a" falls through and
			// does nothing.
			if(imageViewList.get(url)==null){
				imageViewList.put(url, imageView);
				Log.e("ImageLoadManager", "start a thread");
				imageView.setImageResource(R.drawable.collection_loading_default);
				
				ImageLoadUtil imageLoadUtilThread = new ImageLoadUtil(screenWidth,screenHeight,imageWidth,imageHeight,imageView, url,new ImageLoadUtil.ImageLoadOverInterface(){
					public void imageLoadOver(ImageView imageViewThread,String imageUrl,Bitmap result){
						if(imageViewList != null){
							imageViewList.remove(imageUrl);
						}
						
						//防止由于网络请求慢或者请求数量较多造成的图片加载错乱问题 
						if(imageViewThread != null && imageViewThread.getTag() != null && imageViewThread.getTag().equals(imageUrl)){
							if(result == null || result.isRecycled()){
								Log.i("test loadImage", "4444444444444");
								imageViewThread.setImageResource(defaultBitmap);
							}else{
								Log.i("test loadImage", "333333333333333");
								imageViewThread.setImageBitmap(result);
								// Only a live, non-recycled result is cached.
								putBitmapToCache(imageUrl,result);
							}
						}
					} 
				});
				GBExecutionPool.getExecutor().execute(imageLoadUtilThread);
			}
		}else{
			// On a cache hit the bitmap is applied only if the view's tag is this URL; otherwise
			// nothing is set.
			if(url.equals(imageView.getTag())){//避免滑动窗体后,getView() 方法调用,出现图片重叠的问题
				imageView.setImageBitmap(bitmap);
				Log.i("test loadImage", "1111111111111");
			}
		}
	}
	
	public void loadImageAndSetView(final int imageWidth,final int imageHeight,ImageView imageView,final String url,final int defaultBitmap){
		Bitmap bitmap = getBitmapFromCache(url);
		if(bitmap==null || bitmap.isRecycled()){
			if(imageViewList.get(url)==null){
				imageViewList.put(url, imageView);
				Log.e("ImageLoadManager", "start a thread");
				imageView.setImageResource(R.drawable.collection_loading_default);
				
				ImageLoadUtil imageLoadUtilThread = new ImageLoadUtil(screenWidth,screenHeight,imageWidth,imageHeight,imageView, url,new ImageLoadUtil.ImageLoadOverInterface(){
					public void imageLoadOver(ImageView imageViewThread,String imageUrl,Bitmap result){
						imageViewList.remove(imageUrl);
						
						//防止由于网络请求慢或者请求数量较多造成的图片加载错乱问题 
						if(imageViewThread != null && imageViewThread.getTag() != null && imageViewThread.getTag().equals(imageUrl)){
							if(result == null || result.isRecycled()){
								imageViewThread.setImageResource(defaultBitmap);
							}else{
								// The view's layout params must be LinearLayout params; the view
								// is resized to imageWidth by imageHeight before the bitmap is
								// set.
								LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams)imageViewThread.getLayoutParams();
								parentParams.width = imageWidth;
								parentParams.height = imageHeight;
								imageViewThread.setLayoutParams(parentParams);
								imageViewThread.setImageBitmap(result);
								putBitmapToCache(imageUrl,result);
							}
						}
					} 
				});
				GBExecutionPool.getExecutor().execute(imageLoadUtilThread);
			}
		}else{
			// The cache-hit path applies the same resize as the load callback.
			LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			parentParams.width = imageWidth;
			parentParams.height = imageHeight;
			imageView.setLayoutParams(parentParams);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 读取缓存的bitmap 如果没有则返回null
	 * @param url
	 * @return
	 */
	private Bitmap getBitmapFromCache(String url){
		Bitmap bitmap = null;
		// A null result covers both an unknown URL and a collected bitmap; the dead entry is
		// removed so the next call starts a reload.
		WeakReference<Bitmap> reference = cacheBitmap.get(url);
        if (reference != null){
        	bitmap = reference.get();
        	if(bitmap == null){
        		cacheBitmap.remove(url);
        	}
        }
		return bitmap;
	}
	
	/**
	 * 存放bitmap到map
	 * @param url
	 * @param bitmap
	 */
	private void putBitmapToCache(String url,Bitmap bitmap){
		if(url != null ){
		 	if(bitmap != null
	        			&& !bitmap.isRecycled()){
	        	WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bitmap);
	        	cacheBitmap.put(url, reference);
	        }
		}
	}
	
	/**
	 * Recycles every cached bitmap still alive, so any view still showing one is left holding a
	 * recycled bitmap; loads already submitted can still call back and refill both maps.
	 */
	public void recycle(){
		if(imageViewList != null){
			imageViewList.clear();
		}
		if(cacheBitmap != null){
			Iterator<String> it = cacheBitmap.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				WeakReference<Bitmap> reference = cacheBitmap.get(key);
				if(reference != null){
					Bitmap bitmap = reference.get();
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
			}
			cacheBitmap.clear();
		}
		System.gc();
	}

}
