/*
 * Vertical container that stacks its children from the top-left corner, claims the full size its
 * parent offers, and paints a bitmap behind them. setBackgroundDb scales the bitmap to the width
 * stored by the last onMeasure and turns drawing on. onDraw then paints it at the origin, and the
 * children are drawn over it afterwards.
 */
package com.fenbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class MyInfoBackground extends LinearLayout 
{
	/**
	 * Size taken from the last onMeasure and read by scaleBitmap. Both stay 0 until the first
	 * measure pass.
	 */
	private int nWidthDimension;
	private int nHeightDimension;
	private Paint mPaint;
	private Bitmap mBackground;

	public MyInfoBackground(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyInfoBackground(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initPaint();
	}

	public MyInfoBackground(Context context) 
	{
		super(context);
		initPaint();
	}

	private void initPaint() 
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
	}

	// 布局匹配
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// Each child sits at x 0 with its measured size, and its top edge is the sum of the
		// earlier heights. For example, heights 40 and 60 give tops 0 and 40. The l, t, r, b
		// arguments are not used.
		int mTotalHeight = 0;
		int childCount = getChildCount();
		int childLeft = 0;
		for (int i = 0; i < childCount; i++) 
		{
			View childView = getChildAt(i);
			int measureHeight = childView.getMeasuredHeight();
			int measuredWidth = childView.getMeasuredWidth();
			childView.layout(childLeft, mTotalHeight, measuredWidth,mTotalHeight + measureHeight);
			mTotalHeight += measureHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// getSize is read whatever the mode, so the view takes the whole size it is offered.
		nWidthDimension = MeasureSpec.getSize(widthMeasureSpec);
		nHeightDimension = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		Log.i("test sb w", "" + nWidthDimension);
		Log.i("test sb h", "" + nHeightDimension);
		setMeasuredDimension(nWidthDimension, nHeightDimension);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if (null != mBackground) 
		{
			drawBackground(canvas, mBackground);
		}
	}

	/**
	 * Scales to the stored width and keeps the aspect ratio: a 540x300 bitmap with width 1080
	 * gives a ratio of 2.0 and a 1080x600 result. Before any measure pass both sizes are 0, and
	 * the bitmap comes back unscaled.
	 */
	private Bitmap scaleBitmap(Bitmap bmp) 
	{
		if (nWidthDimension != 0 && nHeightDimension != 0) 
		{
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			float scaleRatio = (float)nWidthDimension / (float)width;
			Log.i("test sb width", "" + width);
			Log.i("test sb height", "" + height);
			Log.i("test sb nWidthDimension", "" + nWidthDimension);
			Log.i("test sb scaleRatio", "" + scaleRatio);
			bmp = Bitmap.createScaledBitmap(bmp, nWidthDimension, (int) (height * scaleRatio), true);
		}
		return bmp;
	}

	private void drawBackground(Canvas canvas, Bitmap bmpBackground) 
	{
    	canvas.drawBitmap(bmpBackground, 0, 0, mPaint);
	}

	public void setBackgroundDb(Drawable background) 
	{
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) background;
		mBackground = scaleBitmap(bd.getBitmap());
		// A layout draws nothing of its own unless told to, and onDraw paints the bitmap.
		setWillNotDraw(false);
		invalidate();
	}

	@Override
	public void setBackgroundDrawable(Drawable background) 
	{
		super.setBackgroundDrawable(background);
	}

}
