package com.fenbenex.capture;

import android.hardware.Camera;

/**
 * Default implementation of {@link OpenCameraInterface}, using the {@link Camera#open()} method.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    // Camera.open() opens the first back-facing camera and returns null when the device has none.
    return Camera.open();
  }
}
