/*
 * Detects drag, fling and scale gestures from touch events and reports them to an
 * OnGestureListener.
 */
package com.fenbenex.image.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	
	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();
	
	public void setOnGestureListener(OnGestureListener listener);
	
}
