/*
 * Runs a portrait camera screen that photographs the front side and, optionally, the back side of
 * an item, then uploads both pictures with request parameters and opens UploadAudioActivity when
 * the upload succeeds. onCreate opens the default camera on a helper thread and waits for it to
 * finish. The surface callback attaches the preview once a surface exists. onPause releases the
 * camera and onResume reopens it through restartPreview. Taps, long presses and accelerometer
 * movement request autofocus, and the bAutoFocus flag keeps these requests from overlapping.
 * currentAct, mFailedStatus and the two stored file names decide which side the next shot belongs
 * to and what commit sends.
 */
package com.fenbenex.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.UploadAudioActivity;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomCameraActivity extends UmengCoutingBaseActivity implements
		View.OnClickListener {

	private final static String TAG = "CustomCameraActivity";

	/**
	 * Requested in setCameraParameters only if the camera lists this size; otherwise the camera
	 * keeps its own picture size.
	 */
	private final static int PHOTO_WIDTH = 640;
	private final static int PHOTO_HEIGHT = 480;

	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

	/**
	 * 2 * 60 * 1000 = 120000 ms, the time keepScreenOnAwhile holds the keep-screen-on flag before
	 * MainHandler clears it.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;

	/**
	 * A Handler message code, not a duration; the delay it is posted with is SCREEN_DELAY.
	 */
	private static final int CLEAR_SCREEN_DELAY = 4;

	/**
	 * Relative to the external storage root. Photos and the upload zip are written here, and every
	 * file in this folder is deleted in onDestroy and after a successful upload.
	 */
	private static final String path = "/fenbenex/temp/";

	public static final int MCAMERA_USEFULNESS_RECORDER = 0;

	public static final int MCAMERA_USEFULNESS_PLAY = 1;

	private ImageView mIvPreview;

	private SharedPreferences settings;

	private SurfaceView mSurfaceview;

	private SurfaceHolder mVideoRecoderSurfaceHolder;

	private CamcorderProfile mProfile;

	private Button mBtnCamera, mBtnNoBack, mBtnLight, mBtnClose, mBtnReset,
			mBtnUse;

	private Camera mCamera;

	private File mVideoDirectory;

	private File mFileDir;

	/**
	 * Holds only the file name of the front photo, not its path; commit zips it by name from the
	 * temp folder.
	 */
	private String mStrFrontPath = "";

	private String mStrBackPath = "";

	private TextView mTvTip;

	private ImageView mIvTip;

	private String mBarcode = "";

	private String mStrServiceId = "";

	/**
	 * Read from the "failedStatus" extra. -1 or FAILED_STATUS_BOTH run front then back,
	 * FAILED_STATUS_FRONT uploads after the front shot alone, and FAILED_STATUS_BACK starts on the
	 * back side.
	 */
	private int mFailedStatus = -1;

	/**
	 * True while the torch is off: the flash button turns the torch on when this is true and then
	 * sets it to false.
	 */
	private boolean bFlashLightOpen = true;

	private static final int FAILED_STATUS_FRONT = 1;

	private static final int FAILED_STATUS_BACK = 2;

	private static final int FAILED_STATUS_BOTH = 3;

	private static final int ACT_FRONT = 0;

	private static final int ACT_BACK = 1;

	/**
	 * The side the next captured picture is recorded as in takePictureCallBack, and the side the
	 * "use" button acts on.
	 */
	private int currentAct = ACT_FRONT;

	private Timer mTimer;

	private TimerTask mTimerTask;

	private final Handler mHandler = new MainHandler();

	private boolean mPreviewing = false;

	/**
	 * Set by the preview thread in onCreate and read after join; while true, onResume does not try
	 * to restart the preview.
	 */
	private boolean mStartPreviewFail = false;

	/**
	 * Set in onPause and cleared in onResume; surfaceChanged leaves the camera alone while it is
	 * true.
	 */
	boolean mPausing = false;

	private Camera.Parameters mParameters;

	private SensorManager mSensorManager;

	private SensorEventListener mSensorEventListener;

	private Sensor mAccelSensor;

	/**
	 * Sent unchanged as is_have_back_image: "0" when the upload is committed without a back photo,
	 * "1" after a back photo.
	 */
	private String mHaveBack = "1";

	/**
	 * One-shot flag; the first onResume clears it.
	 */
	private boolean bAuto = true;

	/**
	 * Previous accelerometer reading; each new event compares against it axis by axis and then
	 * overwrites it.
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;

	/**
	 * Gate for focus requests: setCameraFocus clears it after issuing autoFocus, and
	 * mAutoFocusCallback sets it again. The sensor listener also reopens it after 51 quiet
	 * readings in a row, so focusing resumes even if no callback arrives.
	 */
	private boolean bAutoFocus = true;

	/**
	 * Count of consecutive sensor readings without large movement.
	 */
	private int nFlag = 0;
	/**
	 * Time of the last touch-down, used for the 500 ms tap debounce.
	 */
	private long lTouchFlag = 0;
	private MediaPlayer shootMP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Same folder as mVideoDirectory below; mkdirs creates any missing parents.
		mFileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (!mFileDir.exists()) {
			mFileDir.mkdirs();
		}
		Window win = getWindow();

		mBarcode = getIntent().getStringExtra("barCode");
		mStrServiceId = getIntent().getStringExtra("serviceId");
		mFailedStatus = getIntent().getIntExtra("failedStatus", -1);

		settings = getSharedPreferences("settings",
				android.content.Context.MODE_PRIVATE);
		// Only when the system brightness is automatic, this window's brightness is pinned at 0.7
		// of full; a manual setting is left as it is.
		int mode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
			win.setAttributes(winParams);
		}
		setContentView(R.layout.custom_video);
		mTvTip = (TextView) findViewById(R.id.tv_custom_camera_tip);
		mIvTip = (ImageView) findViewById(R.id.iv_custom_camera_tip);
		mIvPreview = (ImageView) findViewById(R.id.iv_camera_video_view);
		mBtnCamera = (Button) findViewById(R.id.btn_capture_camera);
		mBtnCamera.setOnClickListener(this);
		mBtnCamera.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press requests focus directly, skipping setCameraFocus's focus-mode check
				// and the bAutoFocus gate.
				mCamera.autoFocus(mAutoFocusCallback);
				return true;
			}
		});
		mBtnLight = (Button) findViewById(R.id.btn_capture_flash_light);
		mBtnClose = (Button) findViewById(R.id.btn_capture_close);
		mBtnReset = (Button) findViewById(R.id.btn_capture_reset);
		mBtnUse = (Button) findViewById(R.id.btn_capture_use);
		mBtnNoBack = (Button) findViewById(R.id.btn_capture_no_back);
		mBtnLight.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);
		mBtnUse.setOnClickListener(this);
		mBtnNoBack.setOnClickListener(this);
		mSurfaceview = (SurfaceView) this.findViewById(R.id.mcamera_video_view);
		mSurfaceview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				    long now = System.currentTimeMillis();
                    // A tap within 500 ms of the previous tap does not refocus, yet it still moves
                    // lTouchFlag. For example, taps at t, t+300 and t+700 focus only at t, because
                    // the gaps are 300 and 400 ms.
                    if (now - lTouchFlag > 500) {
                        setCameraFocus(mAutoFocusCallback);
                    }
                    lTouchFlag = now;
					break;

				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
		String sdCardfileoutName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + path;
		mVideoDirectory = new File(sdCardfileoutName);
		if (!mVideoDirectory.exists()) {
			mVideoDirectory.mkdirs();
		}
		mBtnCamera.setVisibility(View.VISIBLE);

		// The count is only logged; Camera.open below always opens the default camera.
		int mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();
		Log.i(TAG, "mNumberOfCameras=" + mNumberOfCameras);
		readVideoPreferences();

		// This runs before the surface callback is added, so mVideoRecoderSurfaceHolder is still
		// null here. The real surface is attached later in surfaceChanged.
		Thread startPreviewThread = new Thread(new Runnable() {
			public void run() {
				try {
					mStartPreviewFail = false;
					openCameraAndPreview();
				} catch (CameraHardwareException e) {
					// On "eng" builds the failure is rethrown on this thread, and
					// mStartPreviewFail is left false.
					if ("eng".equals(Build.TYPE)) {
						throw new RuntimeException(e);
					}
					mStartPreviewFail = true;
				}
			}
		});

		startPreviewThread.start();

		SurfaceHolder holder = mSurfaceview.getHolder(); // 获得句柄
		holder.addCallback(videoRecorderSurfaceCallBck); // 添加回调
		// 设置类型
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		try {
			// Blocks until the open attempt ends. On failure, the error dialog is shown and the
			// rest of setup, including timer and sensor creation, is skipped.
			startPreviewThread.join();
			if (mStartPreviewFail) {
				showCameraErrorAndFinish();
				return;
			}

		} catch (InterruptedException ex) {
			// ignore
		}

		mTimer = new Timer();
		mTimerTask = new CameraTimerTask();

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered in onResume and unregistered in onPause.
		mSensorEventListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				float mDeltaX = Math.abs(mLastX - x);
				float mDeltaY = Math.abs(mLastY - y);
				float mDeltaZ = Math.abs(mLastZ - z);
				// Movement above 0.6 on any axis since the last reading asks for focus, provided
				// the gate is open. For example, x going from 0.2 to 0.9 gives a delta of 0.7 and
				// triggers a request. Other readings count up, and on the 51st quiet reading the
				// gate is reopened.
				if (bAutoFocus && (mDeltaX > 0.6 || mDeltaY > 0.6 || mDeltaZ > 0.6)) {
                    nFlag = 0;
                    setCameraFocus(mAutoFocusCallback);
                } else {
                    nFlag++;
                    if (nFlag > 50) {
                        nFlag = 0;
                        bAutoFocus = true;
                    }

                    if (!bAutoFocus) {
                        Log.i("test CustomCameraActivity SensorEventListener", "bAutoFocus=false");
                    }
                }
				mLastX = x;
				mLastY = y;
				mLastZ = z;
			}
		};

		initStatusData(mFailedStatus);
	}

	private void setCameraFocus(Camera.AutoFocusCallback autoFocus) {
		// autoFocus is requested only in auto or macro focus mode, and the gate is closed until
		// mAutoFocusCallback fires. If the camera throws, the gate is reopened so later movement
		// can retry.
		if (mCamera != null && this != null && !this.isFinishing()) {
			try {
				if (mCamera.getParameters().getFocusMode()
						.equals(Camera.Parameters.FOCUS_MODE_AUTO)
						|| mCamera.getParameters().getFocusMode()
								.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
					mCamera.autoFocus(autoFocus);
					bAutoFocus = false;
				}
			} catch (Exception e) {
				bAutoFocus = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each run requests autofocus without checking the bAutoFocus gate, and it ignores any
	 * exception.
	 */
	class CameraTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mCamera != null && CustomCameraActivity.this != null && !CustomCameraActivity.this.isFinishing()) {
				try {
					mCamera.autoFocus(mAutoFocusCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 根据失败状态初始化拍摄提示
	 */
	private void initStatusData(int status) {
		// Only FAILED_STATUS_BACK starts on the back side; -1, FAILED_STATUS_FRONT and every other
		// value start on the front. In each case the eighth character of the tip (index 7) is set
		// to 26 dip, so the tip string needs at least 8 characters or setSpan throws.
		if (status == -1) {
			currentAct = ACT_FRONT;
			String tip = getString(R.string.custom_camera_front_tip);
			SpannableString spanTip = new SpannableString(tip);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(26, true);
			spanTip.setSpan(ass, 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvTip.setText(spanTip);
			mIvTip.setImageResource(R.drawable.iv_custom_camera_front_tip);
		} else if (status == FAILED_STATUS_FRONT) {
			currentAct = ACT_FRONT;
			String tip = getString(R.string.custom_camera_front_tip);
			SpannableString spanTip = new SpannableString(tip);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(26, true);
			spanTip.setSpan(ass, 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvTip.setText(spanTip);
			mIvTip.setImageResource(R.drawable.iv_custom_camera_front_tip);
		} else if (status == FAILED_STATUS_BACK) {
			currentAct = ACT_BACK;
			String tip = getString(R.string.custom_camera_back_tip);
			SpannableString spanTip = new SpannableString(tip);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(26, true);
			spanTip.setSpan(ass, 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvTip.setText(spanTip);
			mIvTip.setImageResource(R.drawable.iv_custom_camera_back_tip);
		} else {
			currentAct = ACT_FRONT;
			String tip = getString(R.string.custom_camera_front_tip);
			SpannableString spanTip = new SpannableString(tip);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(26, true);
			spanTip.setSpan(ass, 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvTip.setText(spanTip);
			mIvTip.setImageResource(R.drawable.iv_custom_camera_front_tip);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPausing = false;
		readVideoPreferences();
		mSurfaceview.setVisibility(View.VISIBLE);
		// Start the preview if it is not started.
		if (!mPreviewing && !mStartPreviewFail) {
			if (!restartPreview()) {
				return;
			}
		}
		// Restarts the two-minute keep-screen-on window on every resume.
		keepScreenOnAwhile();

		if (bAuto) {
			bAuto = false;
			if (mCamera != null) {
				Camera.Parameters p = mCamera.getParameters();
				List<String> focusModes = p.getSupportedFocusModes();
				if (null != focusModes) {
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					}
				}
			}
		}

		mSensorManager.registerListener(mSensorEventListener, mAccelSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mPausing = true;

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
		mSurfaceview.setVisibility(View.INVISIBLE);
		// The camera is released on every pause; the next onResume reopens it through
		// restartPreview.
		closeCamera();
		resetScreenOn();
	}

	@Override
	protected void onDestroy() {

		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimer.cancel();
		}

		if (mCamera != null) {
			mCamera.stopPreview(); // Stop Preview
			mCamera.release(); // Release Camera
			mCamera = null;
		}
		// Deletes every file in the temp folder, including the photos and the zip.
		if (mFileDir.exists()) {
			Storage.delAllFile(mFileDir.getAbsolutePath());
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void readVideoPreferences() {
		// Low-quality profile of the back camera; setCameraParameters uses only its
		// videoFrameRate.
		mProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK,
				CamcorderProfile.QUALITY_LOW);
	}

	public void openCameraAndPreview() throws CameraHardwareException {
		// An already open camera is reused, and only a null mCamera triggers Camera.open.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				// A busy or missing camera goes to the callers' camera error dialog.
				throw new CameraHardwareException(e);
			}
		}

		// A running preview is stopped before the holder, orientation and parameters are applied
		// again.
		if (mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
		// The holder may be null on the first call from onCreate, before any surface exists.
		setPreviewDisplay(mVideoRecoderSurfaceHolder);
		// Rotates the on-screen preview 90 degrees for portrait display; captured JPEGs get their
		// own setting through setRotation.
		mCamera.setDisplayOrientation(90);
		setCameraParameters();
		try {
			mCamera.startPreview();
			mPreviewing = true;
		} catch (Throwable ex) {
			// The failure is wrapped so the callers' CameraHardwareException handlers show the
			// camera error dialog.
			closeCamera();
			throw new CameraHardwareException(ex);
		}
	}

	private void setCameraParameters() {
		mParameters = mCamera.getParameters();// 获得参数
		// Preview and picture are 640x480, and the frame rate and auto focus are asked for, where
		// the camera supports them; otherwise the camera keeps its own value.
		if (mParameters.getSupportedPreviewSizes().contains(mCamera.new Size(VIDEO_WIDTH, VIDEO_HEIGHT)))
			mParameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		if (mParameters.getSupportedPictureSizes().contains(mCamera.new Size(PHOTO_WIDTH, PHOTO_HEIGHT)))
			mParameters.setPictureSize(PHOTO_WIDTH, PHOTO_HEIGHT);
		if (mParameters.getSupportedPreviewFrameRates() != null
				&& mParameters.getSupportedPreviewFrameRates().contains(mProfile.videoFrameRate))
			mParameters.setPreviewFrameRate(mProfile.videoFrameRate);// 设置帧率
		List<Camera.Size> sizeList = mParameters.getSupportedPreviewSizes();
		Iterator<Camera.Size> itor = sizeList.iterator();
		while (itor.hasNext()) {
			Camera.Size cur = itor.next();
			Log.i("Camera Parameters:", cur.width + "," + cur.height);
		}
		// Asks for captured pictures to be rotated 90 degrees. takePictureCallBack then reads the
		// EXIF orientation and applies any rotation still recorded there.
		mParameters.setRotation(90);
		if (mParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
			mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

		mCamera.setParameters(mParameters);// 设置相机参数
		// Read back so mParameters holds the values the camera accepted.
		mParameters = mCamera.getParameters();
	}

	/**
	 * 响应SurfaceView的Callback接口实现的Class
	 */
	SurfaceHolder.Callback videoRecorderSurfaceCallBck = new SurfaceHolder.Callback() {
		/**
		 * Surface发生改变的时候调用
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			if (holder.getSurface() == null) {
				Log.d(TAG, "holder.getSurface() == null");
				// preview surface does not exist
				return;
			}

			// Kept so later openCameraAndPreview calls attach this surface.
			mVideoRecoderSurfaceHolder = holder;

			if (!mPausing && mCamera != null) {
				if (holder.isCreating()) {
					// Set preview display if the surface is being created and
					// preview was already started.
					setPreviewDisplay(holder);
				} else {
					// On any other surface change, the preview is fully rebuilt; a failure there
					// shows the error dialog.
					restartPreview();
				}
			}

		}

		/**
		 * Surface被创建的时候调用
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		/**
		 * Surface被销毁的时候调用
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			// Cleared so later camera opens do not attach a destroyed surface.
			mVideoRecoderSurfaceHolder = null;
		}

	};

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			// The camera is closed before an unchecked exception is thrown;
			// CameraHardwareException handlers do not catch it.
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	private void closeCamera() {
		Log.v(TAG, "closeCamera");
		if (mCamera == null) {
			Log.d(TAG, "already stopped.");
			return;
		}

		// lock is called before stopPreview and release. mPreviewing is reset so onResume sees the
		// preview as stopped.
		mCamera.lock();
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		mPreviewing = false;
	}

	private void showCameraErrorAndFinish() {
		Resources ress = getResources();
		CameraUtil.showFatalErrorAndFinish(CustomCameraActivity.this,
				ress.getString(R.string.camera_error_title),
				ress.getString(R.string.cannot_connect_camera));
	}

	/**
	 * Returns false after the error dialog has been shown, so callers only need to stop their own
	 * work.
	 */
	private boolean restartPreview() {
		try {
			openCameraAndPreview();
		} catch (CameraHardwareException e) {
			showCameraErrorAndFinish();
			return false;
		}
		return true;
	}

	private Camera.PictureCallback takePictureCallBack = new Camera.PictureCallback() { // 拍照的回调函数
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The raw JPEG is written, decoded back from the file and rotated by its EXIF angle.
			// It is then re-encoded at quality 80 over the same file, and the result goes to the
			// preview ImageView.
			File pictureFile = getOutputMediaFile();
			if (pictureFile == null) {
				Log.d(TAG,
						"Error creating media file, check storage permissions: ");
				return;
			}
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				fos.write(data);
				fos.close();
				MediaScannerConnection.scanFile(CustomCameraActivity.this,
						new String[] { pictureFile.getAbsolutePath() },
						new String[] { null }, null);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				int degree = readPictureDegree(pictureFile.getAbsolutePath());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap cbitmap = BitmapFactory.decodeFile(
						pictureFile.getAbsolutePath(), opts);
				bitmap = rotateBitmap(degree, cbitmap);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(pictureFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				mIvPreview.setImageBitmap(bitmap);
				mIvPreview.setVisibility(View.VISIBLE);
				// The file name is stored for whichever side is current; moving to the back side
				// happens in the "use" click.
				if (currentAct == ACT_FRONT) {
					mStrFrontPath = pictureFile.getName();
				} else {
					mStrBackPath = pictureFile.getName();
				}
				// Switches from capture controls to review controls: retake and use.
				mBtnLight.setVisibility(View.GONE);
				mBtnClose.setVisibility(View.GONE);
				mBtnCamera.setVisibility(View.GONE);
				mBtnReset.setVisibility(View.VISIBLE);
				mBtnUse.setVisibility(View.VISIBLE);

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			// Runs whether or not saving succeeded, because both catch blocks are empty. This
			// resumes the preview and re-enables the capture button that onClick disabled.
			camera.startPreview();
			mBtnCamera.setEnabled(true);
		}
	};

	/** Create a File for saving an image */
	private File getOutputMediaFile() {
		// Names have one-second resolution, so two shots taken in the same second write to the
		// same file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return new File(mVideoDirectory.getPath() + File.separator
				+ "IMAGE_" + timeStamp + ".jpg");
	}

	private void keepScreenOnAwhile() {
		// Any pending clear message is removed first, so each call restarts the two-minute window
		// instead of adding a second timer.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Reopens the focus gate whether focusing succeeded or not.
            bAutoFocus = true;
        }
    };

	/**
	 * Handler实现
	 * 
	 * 
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clear the keep-screen-on flag set by keepScreenOnAwhile.
			case CLEAR_SCREEN_DELAY:
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_capture_flash_light:
			// Toggles the torch on and off; onPreExecute also turns it off before uploading.
			Camera.Parameters parameter = mCamera.getParameters();
			if (bFlashLightOpen) {
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameter);
				bFlashLightOpen = false;
			} else {
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameter);
				bFlashLightOpen = true;
			}
			break;
		case R.id.btn_capture_close:
			CustomCameraActivity.this.finish();
			break;
		case R.id.btn_capture_reset:
			// Discards the shown picture and stays on the current side. The stored name is not
			// cleared, but the next shot on this side replaces it.
			if (currentAct != ACT_BACK) {
				currentAct = ACT_FRONT;
			}
			mIvPreview.setVisibility(View.GONE);
			mBtnLight.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnCamera.setVisibility(View.VISIBLE);
			mBtnReset.setVisibility(View.GONE);
			mBtnUse.setVisibility(View.GONE);
			break;
		case R.id.btn_capture_no_back:
			// Uploads with only the front photo and is_have_back_image set to "0".
			mHaveBack = "0";
			commit();
			break;
		case R.id.btn_capture_use:
			// On the front side, a -1 or FAILED_STATUS_BOTH status moves to the back side and
			// shows the back tip and the no-back button. FAILED_STATUS_FRONT uploads right away
			// with "0". On the back side, the upload is sent with "1".
			if (currentAct != ACT_BACK) {
				if (mFailedStatus == -1 || mFailedStatus == FAILED_STATUS_BOTH) {
					currentAct = ACT_BACK;
					String tip = getString(R.string.custom_camera_back_tip);
					SpannableString spanTip = new SpannableString(tip);
					AbsoluteSizeSpan ass = new AbsoluteSizeSpan(26, true);
					spanTip.setSpan(ass, 7, 8,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mTvTip.setText(spanTip);
					mIvTip.setImageResource(R.drawable.iv_custom_camera_back_tip);
					mIvPreview.setVisibility(View.GONE);
					mBtnLight.setVisibility(View.VISIBLE);
					mBtnNoBack.setVisibility(View.VISIBLE);
					mBtnCamera.setVisibility(View.VISIBLE);
					mBtnClose.setVisibility(View.GONE);
					mBtnReset.setVisibility(View.GONE);
					mBtnUse.setVisibility(View.GONE);
				} else if (mFailedStatus == FAILED_STATUS_FRONT) {
					mHaveBack = "0";
					commit();
				}
			} else {
				mHaveBack = "1";
				commit();
			}

			break;
		case R.id.btn_capture_camera:
			// Stays disabled until takePictureCallBack re-enables it, so a second takePicture
			// cannot start while one is in progress.
			mBtnCamera.setEnabled(false);
			mCamera.takePicture(null, null, null, takePictureCallBack);
			mBtnNoBack.setVisibility(View.GONE);
			break;
		}
	}

	private void commit() {
		String token = settings.getString("token", "");
		HashMap<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "attachImagesToBarcode");
		paramters.put("deviceType", "android");
		// The device id comes from the push SDK first, then from the stored "deviceId" setting. If
		// both are empty, the id is only logged and the deviceId and pushToken keys are left out.
		String deviceId = JPushInterface.getUdid(this);
		if (deviceId != null && !deviceId.equals("")) {
			paramters.put("deviceId", deviceId);
			paramters.put("pushToken", deviceId);
		} else {
			deviceId = settings.getString("deviceId", "");
			if (deviceId != null && !deviceId.equals("")) {
				paramters.put("deviceId", deviceId);
				paramters.put("pushToken", deviceId);
			} else {
				Log.e("deviceId", "deviceId");
			}
		}
		paramters.put("content_list", "011");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		paramters.put("device_resolution", MyApplication.screenWidth + "_"
				+ MyApplication.screenHeight);
		paramters.put("token", token);
		paramters.put("server_id", mStrServiceId);
		// A name already ending in .jpg is sent unchanged; any other value gets .jpg appended.
		if (mStrFrontPath.endsWith(".jpg")) {
			paramters.put("front_image_name", mStrFrontPath);
		} else {
			paramters.put("front_image_name", mStrFrontPath + ".jpg");
		}
		if (mStrBackPath.endsWith(".jpg")) {
			paramters.put("back_image_name", mStrBackPath);
		} else {
			paramters.put("back_image_name", mStrBackPath + ".jpg");
		}
		paramters.put("is_have_back_image", mHaveBack);
		// Zips the two stored file names, resolved against the temp folder, into
		// attach_barcode.zip in the same folder. The zip is then uploaded on a background task.
		String zipName = "attach_barcode.zip";
		File f = new File(Environment.getExternalStorageDirectory() + path
				+ zipName);
		ArrayList<String> uploadFiles = new ArrayList<String>();
		uploadFiles.add(mStrFrontPath);
		uploadFiles.add(mStrBackPath);
		Compress.zipDirectory(uploadFiles, f.getAbsolutePath(),
				Environment.getExternalStorageDirectory() + path);
		AttachImagesToBarcode attachToBarcode = new AttachImagesToBarcode(
				this, new ProgressDialog(this), paramters, f.getAbsolutePath());
		attachToBarcode.execute(new Void[] { null });
	}

	/**
	 * onPreExecute runs on the UI thread and shows the progress dialog. doInBackground posts the
	 * zip as the "images" part, and onPostExecute parses the JSON reply.
	 */
	public class AttachImagesToBarcode extends AsyncTask<Void, Void, Void> {
		private static final String TAG = "AttachImagesToBarcode";

		private Context context;
		private ProgressDialog dialog;
		private HashMap<String, String> paramters;
		private String image;
		private String response;

		public AttachImagesToBarcode(Context context, ProgressDialog dialog,
				HashMap<String, String> paramters, String image) {
			super();
			this.context = context;
			this.dialog = dialog;
			this.paramters = paramters;
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.uploading));
			dialog.show();
			// Turns the torch off if it is on and resets the flag, so it does not stay lit during
			// the upload.
			if (!bFlashLightOpen) {
				Camera.Parameters parameter = mCamera.getParameters();
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameter);
				bFlashLightOpen = true;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "https://api3.upload.example/rest/index.php";
			try {
				response = new ImageUpload().postImg(url, paramters, image,
						"images");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null or empty reply shows the timeout dialog and nothing else.
			if (response == null || response.equals("")) {
				TimeoutErrorDialog.showTimeoutError(CustomCameraActivity.this);
				return;
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				final BaseStruct struct = mapper.readValue(response,
						BaseStruct.class);
				Boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// On success, the audio upload screen opens with server_id, this activity
					// finishes, and the temp photos are deleted.
					Intent intent = new Intent(CustomCameraActivity.this,
							UploadAudioActivity.class);
					intent.putExtra("server_id", mStrServiceId);
					startActivity(intent);
					Toast.makeText(CustomCameraActivity.this,
							getString(R.string.custom_camera_upload_success),
							Toast.LENGTH_SHORT).show();
					CustomCameraActivity.this.finish();
					if (mFileDir.exists()) {
						Storage.delAllFile(mFileDir.getAbsolutePath());
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context,
							R.style.MyHoloDialog);
					// For the one error code that checkToken matches, the dialog shows a fixed tip
					// and its OK button opens LoginActivity. Any other error shows the server's
					// description.
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(R.string.tip_title);
						builder.setMessage("" + struct.getError_des());
					}
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (checkToken(struct.getError_code())) {
										Intent intent = new Intent(
												CustomCameraActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								}
							});
					builder.create().show();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. A missing tag, another orientation
	 * value or an IOException gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new bitmap rotated by angle with filtering; for example, 90 turns a 640x480 image
	 * into 480x640.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Plays the stock click sound only when the notification volume is not zero. The player is
	 * created once, then reused, and nothing is played if creation fails.
	 */
	public void shootSound() {

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0) {
			if (shootMP == null) {
				shootMP = MediaPlayer.create(this,
						Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			}

			if (shootMP != null)
				shootMP.start();

		}
	}
	
	/**
	 * Returns true only for an exact match with the one fixed code; a null errorCode throws
	 * NullPointerException.
	 */
	private boolean checkToken(String errorCode) {
		if (errorCode.equals("GB2900520")) {
			return true;
		}
		return false;
	}

}
