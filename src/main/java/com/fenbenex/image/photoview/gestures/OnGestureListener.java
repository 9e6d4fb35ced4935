/*
 * Receives a GestureDetector's drag offsets, fling velocities, and scale factors about a focus
 * point.
 */
package com.fenbenex.image.photoview.gestures;

public interface OnGestureListener {
	
	public void onDrag(float dx, float dy);
	
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	
	public void onScale(float scaleFactor, float focusX, float focusY);
	
}
