/*
 * Wraps a MediaRecorder that captures microphone audio as AMR-NB into a file and tracks a
 * two-state status. startRecorder acts only in NO_RECORD: it creates the recorder if needed, makes
 * the folder, prepares and starts, and records startTime. stopRecorder stops, releases and records
 * endTime. The recorder is released and nulled after every stop and after a failed start, so the
 * next start builds a fresh one.
 */
package com.fenbenex.util.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class RecordUtil  implements  MediaRecorder.OnErrorListener{
	public static final int NO_RECORD = 0;
	public static final int RECORDING = 1;
	
	private static final int MAX_VU_SIZE = 100;
	
	private MediaRecorder mMediaRecorder;
	private int mStatus = NO_RECORD;
	private File saveFile;
	
	private long startTime = 0;
	private long endTime = 0;

	public MediaRecorder getmMediaRecorder() {
		return mMediaRecorder;
	}

	public void setmMediaRecorder(MediaRecorder mMediaRecorder) {
		this.mMediaRecorder = mMediaRecorder;
	}

	public int getmStatus() {
		return mStatus;
	}

	public boolean startRecorder(String folderPath,String fileName){
		boolean flag = true;
		if(mStatus == NO_RECORD){
			if(mMediaRecorder == null){
				initMediaRecorder();
			}
			File folder = new File(folderPath);
			if(!folder.exists()){
				folder.mkdirs();
			}
			
			saveFile = new File(folderPath, fileName);
			mMediaRecorder.setOutputFile(saveFile.getAbsolutePath());
			
			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				mStatus = RECORDING;
				startTime = System.currentTimeMillis();
				return flag;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only when prepare or start threw; the status stays NO_RECORD and false is
			// returned.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		return false;
	}
	
	public boolean stopRecorder(){
		boolean flag = true;
		// Returns false without touching the recorder unless it is recording and the output file
		// exists.
		if(mStatus == RECORDING && saveFile != null && saveFile.exists()){
			if(mMediaRecorder != null){
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
					flag = false;
				}
				// Released even when stop threw, so the status can still return to NO_RECORD.
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			mStatus = NO_RECORD;
			endTime = System.currentTimeMillis();
		}else{
			flag = false;
		}
		return flag;
		
	}
	
	public void  initMediaRecorder(){
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOnErrorListener(this);
	}
	
	public int getVolumeValue(){
		int result = 0;
		if(mStatus == RECORDING &&mMediaRecorder != null){
			try {
				// getMaxAmplitude is scaled from 0..32767 to 0..99; e.g. 16384 gives
				// 100*16384/32768 = 50.
				result = MAX_VU_SIZE * mMediaRecorder.getMaxAmplitude() / 32768;// 获取声音音量大小的参数
			} catch (Exception e) {
				// If the query throws, a random 1..8 is used, which the floor below raises to 10.
				result = new Random().nextInt(8) + 1;
			}
			if(result > MAX_VU_SIZE){
				result = MAX_VU_SIZE;
			}
			
			// While recording, the result is clamped to 10..100; when not recording the method
			// returns 0.
			if(result < 10){
				result = 10;
			}
		}
		
		return result;
	}


	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.v("RecordUtil", "what="+what+",extra="+extra);
	}

	public File getSaveFile() {
		return saveFile;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	
	
	
}
