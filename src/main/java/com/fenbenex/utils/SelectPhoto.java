package com.fenbenex.utils;

import java.io.File;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenbenex.R;

/**
 * 从底部升起的选图对话框：拍照、从相册选择、取消。
 * 拍照的结果以请求码11返回（背景为14），照片文件由getmCurrentPhotoFile取得；相册以请求码12返回（背景为15），图片在data.getData()。
 */
public class SelectPhoto {

	public static final int INTENT_FROM_CAMERA = 11;
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;
	/** 背景（type 3）的请求码：我的主页按14、15区分换背景与上传照片 */
	public static final int INTENT_BG_FROM_CAMERA = 14;
	public static final int INTENT_BG_FROM_PHOTO_ALBUM = 15;

	private static final String PHOTO_DIR = "/fenbenex/CameraCache";

	/** 最近一次拍照写入的文件 */
	private static File mCurrentPhotoFile;

	/**
	 * @param type
	 *            调用的界面类型（0上传、1头像、2拍照收藏、3背景、4照片、6酒局、7带酒、8随笔），拍照文件名以它开头
	 */
	public static void getRiseUpDialog(Activity activity, int type) {
		getRiseUpDialog(activity, type, 1);
	}

	/**
	 * @param maxCount
	 *            还可以选择的图片数；相册每次选一张
	 */
	public static void getRiseUpDialog(final Activity activity, final int type, int maxCount) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button btnCamera = addButton(activity, layout, "拍照");
		Button btnAlbum = addButton(activity, layout, "从相册中选择");
		Button btnCancel = addButton(activity, layout, "取消");
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rise_up);

		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePhoto(activity, type);
			}
		});
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				try {
					activity.startActivityForResult(intent, type == 3 ? INTENT_BG_FROM_PHOTO_ALBUM : INTENT_FROM_PHOTO_ALBUM);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, "没有找到相册", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	private static Button addButton(Activity activity, LinearLayout layout, String text) {
		Button button = new Button(activity);
		button.setText(text);
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private static void takePhoto(Activity activity, int type) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, "没有SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mCurrentPhotoFile = new File(dir, type + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		try {
			activity.startActivityForResult(intent, type == 3 ? INTENT_BG_FROM_CAMERA : INTENT_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
		}
	}

	public static File getmCurrentPhotoFile() {
		return mCurrentPhotoFile;
	}
}
