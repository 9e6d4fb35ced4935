/*
 * Wraps the legacy android.hardware.Camera for barcode scanning. setup opens the camera, picks the
 * preview and picture sizes nearest 800x480, queues preview buffers and creates the autofocus
 * monitor. start then posts a "Scanning..." status and starts preview and autofocus. While
 * scanState is display_scan, each preview frame goes to a BXDecodeThread when a decode slot is
 * free; otherwise its buffer is handed back to the camera. setup must run before start, because
 * start and the callbacks use the monitor that setup creates. releaseCamera sets
 * shutdownInProgress, and the callbacks check it.
 */
package com.wellaza.BarcodeXpress.BXCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.fenbenex.R;
import com.fenbenex.utils.GBExecutionPool;

import java.io.IOException;
import java.util.List;

public final class BXCamera 
{
	/**
	 * Self-reference passed to the autofocus monitor and to decode tasks as their owning camera.
	 */
	private BXCamera		bxCamera;
	private Camera 			camera;
	private Camera.Parameters	cameraParameters;
	private Context			context;

	/**
	 * Set in setup to the monitor's own handler; the monitor posts delayed do_autofocus messages
	 * through it, and releaseCamera removes those messages from it.
	 */
	protected Handler		autoFocusHandler;

	static final String 	logTag = "BarcodeXpress";
	static long				numProcessedFrames	= 0;
	
	private long				m_barcodeTypes;
	protected BXAutoFocusMonitor 	autoFocusMonitor;
	protected AudioManager			audioManager;
	/**
	 * Counts free decode slots and starts at 1. setup queues one preview buffer per slot, and this
	 * class decrements the count for each frame or picture it dispatches but never increments it.
	 */
	protected int 					availableDecodingThreads = 1;
	/**
	 * Target size for both preview and picture; the nearest supported sizes go into
	 * previewResolution and pictureResolution.
	 */
	protected Point					desiredImageResolution = new Point(800, 480);
	protected Point					displayResolution;
	protected Point 				pictureResolution;
	protected Point					previewResolution;
	/**
	 * Static, so the handler of the most recently constructed camera receives status messages for
	 * every instance.
	 */
	protected static Handler 		activityHandler;

	private boolean				isMuted = false;
	private boolean				previewIsActive = false;
	private Bundle				statusBundle = new Bundle();
	
	/**
	 * Set by releaseCamera and cleared by setup and start; callbacks that arrive after a release
	 * return early on it.
	 */
	public boolean shutdownInProgress		= false;
	boolean takePictureIsActive 	= false; 		
    
	/**
	 * Nothing in this class sets it, so the takePicture path stays off and decoding runs on
	 * preview frames.
	 */
	private boolean 			usePictures = false;
	private boolean 				usePreview = true;

	
	/**
	 * autofocusOff runs first, even during shutdown, so the monitor can start the next focus. When
	 * usePictures is set, the callback mutes system sound and takes a picture if preview is
	 * running and no capture is pending; otherwise it asks the monitor to retry.
	 */
	final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(
				boolean success, Camera camera) 
		{
			Log.i("test", "onAutoFocus"+success);
			Log.i("test", ""+(camera==null)+",");
			
			Log.i("test onAutoFocus","zzxxcc"+",");         // 判斷camera有沒有做callback
			autoFocusMonitor.autofocusOff();
			if (shutdownInProgress) {
				Log.i("test onAutoFocus","shutdownInProgress 是ture ");
				return;
			}
			if (usePictures) {
				Log.i("test onAutoFocus","11111111111");         // 判斷camera有沒有做callback
				muteSound(true);
				if(camera != null && previewIsActive && !takePictureIsActive){
					takePictureIsActive = true;
					camera.takePicture(shutterCallback, null, jpgCallback);
					Log.i("test onAutoFocus","2222222222");
				}
				else {
					autoFocusMonitor.startAutoFocus();
					Log.i("test onAutoFocus","3");
				}
			}
		}
	};

	private final Camera.PictureCallback jpgCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i("test jpgCallback","jpgCallback");
			onPictureImage(data, camera);
		}
	};

    /**
     * Registered with setPreviewCallbackWithBuffer, so a frame arrives only while a buffer added
     * through addCallbackBuffer is queued.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback(){
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			
			onPreviewImage(data, camera);         // 在函數onPreviewImage 得到pre後圖片的byte[]
			Log.i("test previewCallback 实际得到的byte[]长度", ""+data.length);
		}
	};

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
		public void onShutter() {
            // does nothing, but you could intentionally play a sound
            // here to on-purpose notify the user that a picture
            // was taken
        }
    };
	
	/**
	 * Only stores its arguments; the camera is opened later in setup.
	 */
	public BXCamera(Context context, Handler activityHandle, 
			AudioManager audioManager, long barcodeType){
		this.context = context;
		bxCamera = this;
		activityHandler = activityHandle;
		this.audioManager = audioManager;
		m_barcodeTypes = barcodeType;
	}
	
	/**
	 * Returns a buffer to the camera's queue for the next preview frame; it is skipped once
	 * shutdown has begun or while no camera is open.
	 */
	final void addPreviewCallbackBuffer(byte[] byteBuffer){
		if (shutdownInProgress)
		{
			Log.i("test addPreviewCallbackBuffer 初始化 byte[]长度",""+byteBuffer.length+"shutdownInProgress == true");
			return;
		}
		if(camera != null){
			Log.i("test addPreviewCallbackBuffer 初始化 byte[]长度",""+byteBuffer.length);
			
			camera.addCallbackBuffer(byteBuffer);
		}
	}
	
	public long GetBarcodeTypes(){ 
		return m_barcodeTypes; 
	}

	protected Camera getCamera() { 
		return camera; 
	}
	
	/**
	 * Parses a comma-separated "WxH" list and picks the entry with the smallest sum of width and
	 * height differences, keeping the earliest on ties. For a desired 800x480 and
	 * "640x480,800x600,720x480", the distances are 160, 120 and 80, so 720x480 is chosen.
	 */
	private Point getClosestSupportedPreviewResolution(String previewResValues, Point desired){
		Integer desiredWidth = desired.x;
		Integer desiredHeight = desired.y;
		String 	resArray[] = previewResValues.split(",");
		String 	resArrayElement[];
		Integer i = 0;
		Integer width;
		Integer height;
		Integer desiredResolutionDifference;
		Integer smallestResolutionDifference = Integer.MAX_VALUE;
		Integer hold_i = resArray.length;
		Integer wIdx = null;
		Integer hIdx = null;

		// Search for the supported preview resolution that is closest to 
		// the desired resolution
		for(i=0; i< resArray.length; i++){	
			resArrayElement = resArray[i].split("x");
			width = Integer.parseInt(resArrayElement[0].trim());
			height = Integer.parseInt(resArrayElement[1].trim());
			
			desiredResolutionDifference = 
				(Math.abs(desiredWidth - width) + Math.abs(desiredHeight - height));
			if(desiredResolutionDifference < smallestResolutionDifference){
				// closer supported resolution found
				hold_i = i;
				wIdx = width;
				hIdx = height;
				smallestResolutionDifference = desiredResolutionDifference;
				if(desiredResolutionDifference == 0){
					// exact resolution match found, quit searching
					break;
				}
			}
		}

		// If hold_i still equals the list length, no entry was accepted and null is returned.
		return ((hold_i == resArray.length) ? null : new Point(wIdx, hIdx));
	}
	
	/**
	 * Applies the same nearest-size rule as the preview search to the Camera.Size list; the index
	 * is tracked only so that an empty list yields null.
	 */
	private Point getClosestSupportedPictureResolution(List<Camera.Size> resList, Point desired){
		Integer smallestResolutionDifference = Integer.MAX_VALUE;
		Integer desiredResolutionDifference;
		Integer i = 0;
		Integer hold_i = resList.size();
		Camera.Size hold_s = null;
		
		for(Camera.Size s : resList){
			desiredResolutionDifference = (Math.abs(desired.x - s.width) + Math.abs(desired.y - s.height));
			if(desiredResolutionDifference < smallestResolutionDifference){
				// closer supported resolution found
				hold_i = i;
				hold_s = s;
				smallestResolutionDifference = desiredResolutionDifference;
				if(desiredResolutionDifference == 0){
					// exact resolution match found, quit searching
					break;
				}
			}
			i++;
		}
		
		return ((hold_i == resList.size()) ? null : new Point(hold_s.width, hold_s.height));
	}
	
	public Point getDisplayResolution(){
		return displayResolution;
	}
	
	public Point getPictureResolution(){
		return pictureResolution;
	}
	
	public Point getPreviewResolution(){
		return previewResolution;
	}
	
	boolean isPreviewActive(){ 
		return previewIsActive; 
	}

	public boolean isShutdownInProgress() { 
		return shutdownInProgress; 
	}

	/**
	 * isMuted records the state this class last set, so the system stream is toggled only on a
	 * change and repeated calls do nothing.
	 */
	public void muteSound(boolean muted)
	{
		if (muted && !isMuted)
		{
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			isMuted = true;
		}
		else if (!muted && isMuted)
		{
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			isMuted = false;
		}
	}
	
	/**
	 * takePicture stops the preview, so both flags are cleared first. The JPEG is turned into a
	 * Bitmap and given to BXDecode if a slot is free, then preview and autofocus restart for the
	 * next shot.
	 */
	public void onPictureImage(byte[] data, Camera camera){
		Bitmap bitmap;
		Bundle[] mBarcodeParams;

		takePictureIsActive = false;
		previewIsActive = false;
		
		if (shutdownInProgress) {
			return;
		}
		muteSound(false);
		bitmap = BXCameraActivity.onPictureImage(data);
		mBarcodeParams = new Bundle[1];
		mBarcodeParams[0] = new Bundle(2);
		mBarcodeParams[0].putParcelable("Bitmap", bitmap);
		mBarcodeParams[0].putLong("BarcodeTypes", GetBarcodeTypes());
		
		if (availableDecodingThreads > 0) {  //decoding thread
			synchronized (this) {
				availableDecodingThreads--;
			}
			Log.i("testing  onPictureImage availableDecodingThreads", ""+availableDecodingThreads);
			new BXDecode(bxCamera).execute(mBarcodeParams);
		}
		startPreview();
		autoFocusMonitor.startAutoFocus();
	}
	
	/**
	 * A frame is decoded only while scanState is display_scan and a slot is free; in every other
	 * case its buffer goes straight back to the camera so frames keep arriving.
	 */
	public void onPreviewImage(byte[] data, Camera camera){
		Log.i(" test Bxcamera onPreviewImage","1");
		if (shutdownInProgress)
		{
			Log.i(" test Bxcamera onPreviewImage","shutdownInProgress is ture return");
			return;
		}
		else
		{
			
			// The frame is transformed by BXCameraActivity.onPreviewImage when it will be decoded
			// or the binary view is on; otherwise the raw bytes pass on unchanged.
			if ((availableDecodingThreads > 0) || (BXActivity.useBinaryView))
			{
				data = BXCameraActivity.onPreviewImage(data, previewResolution.x,
						previewResolution.y);
				Log.i("test Bxcamera onPreviewImage","(availableDecodingThreads > 0) || BXActivity.useBinaryView");
			}		
			Log.i(" test Bxcamera onPreviewImage", "2");
			Log.i(" test Bxcamera onPreviewImage", "3");
			if ( BXActivity.scanState == R.id.display_scan)  // 判斷是開始掃描模式
			{	
				
				if (availableDecodingThreads > 0) {  //decoding thread
					synchronized (this) {
						availableDecodingThreads--;
					}
						Log.i("testing  onPreviewImage  availableDecodingThreads  之前",""+availableDecodingThreads);// 檢查可用的Threads
						
						// Describes the frame as width × height single-byte pixels whose rows are
						// width bytes apart.
						Bundle[] mBarcodeParams = {new Bundle(2)};
						mBarcodeParams[0].putByteArray("ByteArray", data);
						mBarcodeParams[0].putInt("Width", previewResolution.x);
						mBarcodeParams[0].putInt("Height", previewResolution.y);
						mBarcodeParams[0].putInt("Stride", previewResolution.x);
						mBarcodeParams[0].putInt("BPP", 8);
						mBarcodeParams[0].putLong("BarcodeTypes", GetBarcodeTypes());
						Log.i("testing  onPreviewImage  availableDecodingThreads  ",""+availableDecodingThreads);
		            
					Log.i("test Bxcamera onPreviewImage","4");
		                
					// On this path the method does not return the buffer to the camera's queue.
					GBExecutionPool.getExecutor().execute(new BXDecodeThread(bxCamera, mBarcodeParams));// 执行实际解码动作
				
				} else {
					addPreviewCallbackBuffer(data);
					Log.i("test Bxcamera onPreviewImage","5");
				}
			} else{  
				Log.i("testing  onPreviewImage  ","不是扫描状态，不解析数据");// 不是扫描状态则不解析数据
				addPreviewCallbackBuffer(data);
			}
			
			Log.i("test Bxcamera onPreviewImage","6");
			
			if ( BXActivity.scanState == R.id.display_scan) {
				Log.i("test Bxcamera onPreviewImage","display_scan");
				
			}
			
			if ( BXActivity.scanState == R.id.display_results) {
				Log.i("test Bxcamera onPreviewImage","display_results");
				
			}
			
			if ( BXActivity.scanState == R.id.display_version) {
				Log.i("test Bxcamera onPreviewImage","display_version");
				
			}
			
			if ( BXActivity.scanState == R.id.display_scan) {
				Log.i("test Bxcamera onPreviewImage","display_scan");
				
			}
			
			// While scanning, the callback is registered again and autofocus is requested after
			// every frame; the monitor throttles focus to its own interval.
			if ( BXActivity.scanState == R.id.display_scan) {  
				setPreviewCallback();
				Log.i("test Bxcamera onPreviewImage","7");
				autoFocusMonitor.startAutoFocus();
			}
		}
	}

    /**
     * Runs once, because later calls see shutdownInProgress. Pending focus messages, the running
     * focus and the preview are stopped and sound is unmuted before the camera is released and
     * dropped, so setup must open a new camera.
     */
    public void releaseCamera(){
		if (!shutdownInProgress) {
			shutdownInProgress = true;
			if (autoFocusHandler != null) {
				autoFocusHandler.removeMessages(R.id.do_autofocus);
			}
			if (autoFocusMonitor != null) {
				autoFocusMonitor.stopAutoFocus();	          
			}		
			stopPreview();
			muteSound(false);
			Log.v(logTag, "Releasing Camera");
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
    }
        
    public void SetBarcodeTypes(long barcodeTypes){
    	m_barcodeTypes = barcodeTypes;
    }
    
    /**
     * Registers only while preview is running and usePreview is set.
     */
    public void setPreviewCallback(){
    	Log.i("test bxcamera setPreviewCallback","1");
    	if (previewIsActive && usePreview) {
			camera.setPreviewCallbackWithBuffer(previewCallback);   // 開始preview取 但沒有設rate
    		
    		
    		Log.i("test bxcamera setPreviewCallback",""+(previewCallback==null));
    		Log.i("test bxcamera setPreviewCallback","2");
    	}
    }


	
	/**
	 * shutdownInProgress is cleared first so the buffer additions below are not skipped after an
	 * earlier release; an open camera is reused, and otherwise the default camera is opened.
	 */
	public void setup(SurfaceHolder holder) throws IOException {

		int previewFormat;
		int previewBufferSize;
		shutdownInProgress = false;
		if (camera == null) {
			Log.v(logTag, "Acquiring Camera");
    		camera = Camera.open();
		}

    	// determine device display resolution
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	 	Display display = wm.getDefaultDisplay();         // 得到手機螢幕資訊
	 	displayResolution = new Point(display.getWidth(), display.getHeight());
		cameraParameters = camera.getParameters();
		previewFormat = cameraParameters.getPreviewFormat();
    	
		// Reads the raw parameter string, falling back to the singular key when the plural one is
		// missing.
		String previewResValsString = cameraParameters.get("preview-size-values");   // 檢查硬體可支援解析大小
		if(previewResValsString == null){
			previewResValsString = cameraParameters.get("preview-size-value");
		}
		if(previewResValsString != null){
			Log.d(logTag, "Supported preview Resolutions: " + previewResValsString);
			previewResolution = getClosestSupportedPreviewResolution(previewResValsString, desiredImageResolution);
		}
		  
					
		Log.d(logTag,"Setting preview size: " + previewResolution.x + ", " + previewResolution.y);
		cameraParameters.setPreviewSize(previewResolution.x, previewResolution.y);	 // 設定preview解析大小
		
		// determine preview buffer size, allocate the buffers, and add them to the camera 
		previewBufferSize = previewResolution.x * previewResolution.y * ImageFormat.getBitsPerPixel(previewFormat);
		for(int nLoops=0; nLoops < availableDecodingThreads; nLoops++){
			addPreviewCallbackBuffer(new byte[previewBufferSize]);       // 加入预览缓冲区，在onPreviewImage丢回system
		}
		
		// pictures
		cameraParameters.setPictureFormat(ImageFormat.JPEG);
		cameraParameters.set("jpeg-quality", 100);
		pictureResolution = getClosestSupportedPictureResolution(cameraParameters.getSupportedPictureSizes(), desiredImageResolution);
		cameraParameters.setPictureSize(pictureResolution.x, pictureResolution.y);
		Log.d(logTag,  "Picture Size " + pictureResolution.x + " x " + pictureResolution.y);
		
		// set to rotated for portrait mode 
		cameraParameters.setRotation(90);
		cameraParameters.set("flash-mode", "off");
		cameraParameters.set("flash-value", 2);
		camera.setDisplayOrientation(90);
		camera.setParameters(cameraParameters);
		camera.setPreviewDisplay(holder);
		// Created last, because the monitor reads the camera through getCamera and must get the
		// one opened above.
		autoFocusMonitor = new BXAutoFocusMonitor(bxCamera);
		autoFocusHandler = autoFocusMonitor.getHandler();
	}

	/**
	 * The same statusBundle object is reused for every status message.
	 */
	public void start(){
		Message msg;
		shutdownInProgress = false;
		msg = activityHandler.obtainMessage();
		statusBundle.putString("Status", "Scanning...");
		statusBundle.putInt("Message Type", R.id.scan_status);
		msg.setData(statusBundle);
		msg.sendToTarget();
		startPreview();
		autoFocusMonitor.startAutoFocus();
	}
	
	/**
	 * Starts only while scanning, with a camera open and preview not yet running; the flag is set
	 * before setPreviewCallback because that method checks it.
	 */
	void startPreview(){
		if (!shutdownInProgress)
		{
			if (BXActivity.scanState == R.id.display_scan && camera != null && !previewIsActive) {
				Log.d(logTag, "Starting Preview");
				previewIsActive = true;
				setPreviewCallback();
				camera.startPreview();
			}
		}
	}

	/**
	 * The preview callback is removed before stopPreview, and the flag is cleared so startPreview
	 * can run again.
	 */
	void stopPreview(){
		if (camera != null && previewIsActive) {
			camera.addCallbackBuffer(null);
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewIsActive = false;
		}
	}

}
