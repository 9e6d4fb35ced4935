package com.wellaza.BarcodeXpress.BXCamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenbenex.R;

/** This custom class controls the autofocusing of the camera.  When the
 *  startAutoFocus method is invoked, it will check to see if autofocusing
 *  is active.  If not, it will do an autofocus if it has been at least
 *  autoFocusInterval milliseconds since the last autofocus.  If autofocusing
 *  is already active, or if it has not been at least autoFocusInterval
 *  milliseconds since the last autofocus, it will schedule a pendingRequest
 *  if one is not already scheduled.  This pendingRequest will occur at the
 *  end of the autoFocusInterval milliseconds.  Once the current autofocus
 *  completes, the camera's autofocus callback notifies this monitor that
 *  autofocusing is no longer active by invoking autofocusOff().
 */

public class BXAutoFocusMonitor 
{
	/**
	 * Minimum time in milliseconds between the start of one autofocus and the next.
	 */
	private static final int autoFocusInterval = 3000;
	private boolean autoFocusIsActive = false;;
	private BXCamera bxCamera = null;
	private Camera camera = null;
	private Handler handler = null;
	private boolean pendingRequest;
	private long previousAutoFocusTime = 0;

	BXAutoFocusMonitor (BXCamera bxCamera) {
		this.bxCamera = bxCamera;
		camera = bxCamera.getCamera();
		handler = new AutofocusMsgHandler();
	}
	
	void autofocusOff() {
		autoFocusIsActive = false;
	}
	
	Handler getHandler() {
		return handler;
	}
	
	void startAutoFocus() {
		long now;
		
		Log.i("test startAutoFocus", "1");
		// No retry is queued on this path. Autofocus resumes only when something calls
		// startAutoFocus again.
		if(bxCamera.isShutdownInProgress() || bxCamera.takePictureIsActive || BXActivity.scanState != R.id.display_scan) {
			Log.i("test startAutoFocus", "2");
			Log.i("test startAutoFocus", "bxCamera.isShutdownInProgress() == true" + bxCamera.isShutdownInProgress());
			Log.i("test startAutoFocus", "bxCamera.takePictureIsActive == true" + bxCamera.takePictureIsActive);
			Log.i("test startAutoFocus", "BXActivity.scanState != R.id.display_scan" +(BXActivity.scanState != R.id.display_scan));
			return;
		} 
		else {
			Log.i("test startAutoFocus", "3");
			if (camera != null) {
				Log.i("test startAutoFocus", "4");
				bxCamera.startPreview();
				now = System.currentTimeMillis();
				// previousAutoFocusTime starts at 0, so the first call always passes the interval
				// check. The time is recorded before autoFocus is called.
				if (!autoFocusIsActive && ((now - previousAutoFocusTime) > autoFocusInterval)) {
					Log.i("test startAutoFocus", "5");
					Log.i("test startAutoFocus 5", "(autoFocusIsActive =)"+autoFocusIsActive);
					Log.i("test startAutoFocus 5", "(autoFocusIsActive now=)"+now);
					Log.i("test startAutoFocus 5", "(autoFocusIsActive previousAutoFocusTime =)"+previousAutoFocusTime);
					Log.i("test startAutoFocus 5", "(autoFocusInterval =)"+autoFocusInterval);
					Log.i("test startAutoFocus 5", "((now - previousAutoFocusTime) > autoFocusInterval)"+((now - previousAutoFocusTime) > autoFocusInterval));
					previousAutoFocusTime = now;
					camera.autoFocus(bxCamera.autoFocusCallback); // does AutoFocus and Takes picture as callback
					autoFocusIsActive = true;
				}
				else {
					Log.i("test startAutoFocus", "6");
					if (!pendingRequest) {
						Log.i("test startAutoFocus", "7");
						// For example, a focus started at t=10000 and a call at now=11200 give
						// 3000-1200 = 1800 ms. If a focus is still running after the interval, the
						// delay is zero or negative, so the retry fires at once and polls again.
						long delayTime = autoFocusInterval - (now - previousAutoFocusTime);
						// setup assigns bxCamera.autoFocusHandler from getHandler(), so this
						// message goes back to this monitor's own handler.
						Message msg = handler.obtainMessage(R.id.do_autofocus);
						// At most one retry is queued at a time. The flag is cleared in
						// handleMessage before retrying.
						pendingRequest = true;
						bxCamera.autoFocusHandler.sendMessageDelayed(msg, delayTime);
						Log.i("test startAutoFocus", "8");
					}
				}
			}
		}
	}

	/**
	 * Any queued retry is left in place; releaseCamera removes it separately.
	 */
	void stopAutoFocus() {
		Log.i("test stopAutoFocus", "1");
		if (autoFocusIsActive) {
			camera.cancelAutoFocus();
			autoFocusIsActive = false;
			Log.i("test stopAutoFocus", "2");
		}
	}
	
	/**
	 * This runs on the looper of the thread that built the monitor, which is the thread calling
	 * BXCamera.setup.
	 */
	class AutofocusMsgHandler extends Handler {
		public void handleMessage(Message msg) {
			pendingRequest = false;
			startAutoFocus();
		}
	}
}
