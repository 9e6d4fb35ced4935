/*
 * Copies an asset image into an external cache directory and returns the cached file's path; the
 * file is named by the Md5Utils.encode hash of the asset path. getFilePath reuses an existing copy
 * and calls write only when the file is missing, while isExist just checks for it.
 */
package com.fenbenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
	public static String filePath = Environment.getExternalStorageDirectory()
			+ "/fenbenex/Cache/";

	private Context context;

	public AssetsUtil(Context context) {
		super();
		this.context = context;
	}
	
	public static String write(Context context,String path)
	{
		String md5path =Md5Utils.encode(path);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
		  
		  is = context.getResources().getAssets().open(path);
		  Bitmap bitmap = BitmapFactory.decodeStream(is);
		  // FileOutputStream does not create the cache directory, so if the directory is missing
		  // this throws and write returns an empty string.
		  fos =new FileOutputStream(filePath +md5path);
		  // If the asset cannot be decoded, the file is still created and its path returned, but
		  // nothing is written into it.
		  if(bitmap !=null)
			  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		  
		  
		  return filePath+md5path;
		    
		} catch (IOException e) {
		       return "";
		} finally {
		 try {
		  if(is != null)
		   is.close();
		 } catch (IOException e) {
		  e.printStackTrace();
		 }
		 if(fos != null)
		 {
			 try {
				fos.flush();
				 fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }
		
		  
		}
	}
	public static String getFilePath(Context context,String path)
	{
		String md5path =Md5Utils.encode(path);
		File file = new File(filePath +md5path);
		
		if(file.exists())
			return file.getAbsolutePath();
		else
			return write(context,path);
	}
	public static boolean isExist(String path)
	{
		String md5path =Md5Utils.encode(path);
		File file = new File(filePath +md5path);
		
		return file.exists();
	}
}
