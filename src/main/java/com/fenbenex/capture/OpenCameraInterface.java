package com.fenbenex.capture;

import android.hardware.Camera;

/**
 * Interface for opening the camera.
 */
public interface OpenCameraInterface {
  /**
   * May return null, as the default implementation does when no back-facing camera exists.
   */
  Camera open();
}
