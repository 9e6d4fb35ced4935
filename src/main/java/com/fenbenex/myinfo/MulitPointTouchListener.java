package com.fenbenex.myinfo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView用的触摸监听：单指拖动，双指缩放（通过图片矩阵实现）。
 * {@link #move(MotionEvent)}也可以单独用来变换别人的矩阵。
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix;
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	public MulitPointTouchListener() {
		this(new Matrix());
	}

	/**
	 * @param matrix
	 *            由触摸事件变换的矩阵
	 */
	public MulitPointTouchListener(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof ImageView)) {
			return false;
		}
		ImageView view = (ImageView) v;
		// 第一次触摸时从当前显示的位置接着变换
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				&& view.getScaleType() != ImageView.ScaleType.MATRIX) {
			matrix.set(view.getImageMatrix());
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageMatrix(matrix);
		}
		move(event);
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * 按触摸事件变换矩阵
	 * 
	 * @return 是否是移动事件（只有移动时矩阵才会变）
	 */
	public boolean move(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			return true;
		}
		return false;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
