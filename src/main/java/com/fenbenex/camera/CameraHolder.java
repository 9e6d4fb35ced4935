package com.fenbenex.camera;

import android.hardware.Camera;

/**
 * 相机信息的单例，记下设备上的摄像头个数
 */
public class CameraHolder {

	private static CameraHolder sHolder;
	private final int mNumberOfCameras;

	private CameraHolder() {
		mNumberOfCameras = Camera.getNumberOfCameras();
	}

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	public int getNumberOfCameras() {
		return mNumberOfCameras;
	}
}
