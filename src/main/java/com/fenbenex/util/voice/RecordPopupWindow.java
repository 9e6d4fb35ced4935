/*
 * A PopupWindow that records audio while it is shown. showAtLocation needs a folder path and file
 * name set first; it then shows the window and starts RecordUtil writing to that file. If a
 * VoiceImageView was given, it also starts a handler loop that reads the recorder's volume every
 * updateTime ms and redraws the view. dismiss stops the recorder and the loop before closing.
 */
package com.fenbenex.util.voice;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class RecordPopupWindow extends PopupWindow{
	private VoiceImageView ivVolume;
	private RecordUtil mRecordUtil;
	private String mFolderPath;
	private String mFileName;
	
	private Handler handler = new Handler();
	private Runnable updateRun;
	/**
	 * Delay in milliseconds between volume redraws.
	 */
	private int updateTime = 70;
	public RecordPopupWindow() {
		super();
		setBackgroundDrawable(new BitmapDrawable());
	}

	public RecordPopupWindow(View contentView, int width, int height,VoiceImageView ivVolume) {
		super(contentView, width, height);
		this.ivVolume = ivVolume;
		setBackgroundDrawable(new BitmapDrawable());
	}
	
	public RecordPopupWindow(View contentView,VoiceImageView ivVolume) {
		super(contentView);
		this.ivVolume = ivVolume;
		setBackgroundDrawable(new BitmapDrawable());
	}



	public void setContentView(View contentView, VoiceImageView ivVolume) {
		super.setContentView(contentView);
		this.ivVolume = ivVolume;
	}
	Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			

		}
    };
    
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		Log.v("test ","显示popWind");
		// If either value is empty, only a toast appears and the popup stays hidden.
		if(TextUtils.isEmpty(mFolderPath)||TextUtils.isEmpty(mFileName)){
			Toast.makeText(getContentView().getContext(), "文件夹路径及文件名都不能为空", Toast.LENGTH_LONG).show();
		}else{
			super.showAtLocation(parent, gravity, x, y);
			createRecordIfNeed();
			mRecordUtil.startRecorder(mFolderPath, mFileName);
			
			if(ivVolume != null){
				createRunIfNeed();
				handler.post(updateRun);
			}
		}
		
	}

	
	private void createRecordIfNeed(){
		if(mRecordUtil == null){
			mRecordUtil = new RecordUtil();
		}
	}
	
	private void createRunIfNeed(){
		if(updateRun == null){
			updateRun = new Runnable() {
				@Override
				public void run() {
					Log.v("test ", "递归");
					updateWindow();
					// The runnable reposts itself, so the loop runs until dismiss removes it.
					handler.postDelayed(this, updateTime);
				}
			};
		}
	}
	
	@Override
	public void dismiss() {
		if(mRecordUtil != null){
			mRecordUtil.stopRecorder();
		}
		handler.removeCallbacks(updateRun);
		Log.v("test dismiss ", "dismiss");
		super.dismiss();
	}

	private void updateWindow() {
		Log.i("test ", "递归1111");
		int volume = mRecordUtil.getVolumeValue();
		// While recording, RecordUtil returns 10..100, so the fraction is 0.1..1.0; e.g. 45
		// becomes 0.45.
		float fpercent = volume / 100.0F;
		ivVolume.update(fpercent);
	}

	
	public String getmFolderPath() {
		return mFolderPath;
	}

	public void setmFolderPath(String mFolderPath) {
		this.mFolderPath = mFolderPath;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

}
