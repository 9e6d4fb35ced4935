package com.fenbenex.camera;

/**
 * Checked exception class for {@link Camera} hardware-related failures.
 */
public class CameraHardwareException extends Exception {

  /**
   * Keeps the original failure as the cause so its stack trace is not lost.
   */
  public CameraHardwareException(Throwable throwable) {
    super(throwable);
  }

}
