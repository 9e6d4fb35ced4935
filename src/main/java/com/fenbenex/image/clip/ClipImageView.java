package com.fenbenex.image.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenbenex.myinfo.MulitPointTouchListener;

/**
 * 裁剪图片用的ImageView：单指拖动、双指缩放，图片始终盖满{@link ClipView}画出的裁剪框，
 * {@link #clip()}取出框内的图像。裁剪框左右各留{@link ClipView#BORDERDISTANCE}，
 * 高度按宽高比计算，垂直居中。
 */
public class ClipImageView extends ImageView {

	/** 裁剪框的宽高比，默认5:4 */
	public static int mWidthRatio = 5;
	public static int mHeightRatio = 4;

	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix = new Matrix();
	private MulitPointTouchListener mTouch = new MulitPointTouchListener(mMatrix);
	private boolean bInited = false;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public static void setWidthAndHeightRatio(int widthRatio, int heightRatio) {
		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bInited = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || !bInited) {
			initMatrix();
		}
	}

	/**
	 * 裁剪框在本View中的位置
	 */
	private RectF getClipRect() {
		int width = getWidth();
		int height = getHeight();
		int borderlength = width - 2 * ClipView.BORDERDISTANCE;
		int clipHeight = borderlength * mHeightRatio / mWidthRatio;
		int top = (height - clipHeight) / 2;
		return new RectF(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + borderlength,
				top + clipHeight);
	}

	/**
	 * 初始时按最小比例让图片盖满裁剪框，并居中
	 */
	private void initMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		RectF clip = getClipRect();
		float scale = Math.max(clip.width() / dw, clip.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		setImageMatrix(mMatrix);
		bInited = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouch.move(event)) {
			checkBounds();
			setImageMatrix(mMatrix);
		}
		return true;
	}

	/**
	 * 限制缩放范围，并且不让图片边缘进入裁剪框
	 */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF clip = getClipRect();
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float minScale = Math.max(clip.width() / dw, clip.height() / dh);
		float maxScale = minScale * MAX_SCALE;
		if (scale < minScale || scale > maxScale) {
			float target = scale < minScale ? minScale : maxScale;
			mMatrix.postScale(target / scale, target / scale, clip.centerX(), clip.centerY());
		}
		RectF rect = new RectF(0, 0, dw, dh);
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.left > clip.left) {
			dx = clip.left - rect.left;
		} else if (rect.right < clip.right) {
			dx = clip.right - rect.right;
		}
		if (rect.top > clip.top) {
			dy = clip.top - rect.top;
		} else if (rect.bottom < clip.bottom) {
			dy = clip.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * 取出裁剪框内的图像
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		RectF clip = getClipRect();
		Bitmap bitmap = Bitmap.createBitmap(Math.max((int) clip.width(), 1),
				Math.max((int) clip.height(), 1), Bitmap.Config.ARGB_8888);
		if (!(d instanceof BitmapDrawable)) {
			return bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-clip.left, -clip.top);
		canvas.concat(mMatrix);
		// 按Drawable的固有尺寸画，与显示时的坐标一致
		canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), null, new RectF(0, 0,
				d.getIntrinsicWidth(), d.getIntrinsicHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		return bitmap;
	}
}
