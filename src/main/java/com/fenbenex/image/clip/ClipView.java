/*
 * Draws the crop frame over the image: it dims everything outside a centred rectangle and outlines
 * that rectangle in white. The rectangle spans the view width less BORDERDISTANCE on each side,
 * and its height follows the static ratio in ClipImageView, so that ratio must be set before
 * drawing for the frame to match the crop.
 */
package com.fenbenex.image.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 截图界面
 *
 */
public class ClipView extends View {
	/**
	 * Pixel gap between each side edge of the view and the frame.
	 */
	public static final int BORDERDISTANCE = 25;

	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int mWidth = this.getWidth();
		int mHeight = this.getHeight();
		 int borderlength = mWidth - 2*BORDERDISTANCE;

		// Semi-transparent black for the four shaded bands around the frame.
		mPaint.setColor(0xaa000000);
		
		 // a and b are the top and bottom of the frame, centred vertically; multiplying before
		 // dividing keeps integer precision. E.g. 1080x1920 at 5:4: width 1030, height 824, a=548,
		 // b=1372.
		 int a = (mHeight - borderlength*ClipImageView.mHeightRatio/ClipImageView.mWidthRatio)/2;  //上边高度
	     int b = (mHeight + borderlength*ClipImageView.mHeightRatio/ClipImageView.mWidthRatio)/2;
        // top
        canvas.drawRect(0, 0, mWidth, a, mPaint);
        // bottom
        canvas.drawRect(0, b, mWidth, mHeight, mPaint);
        // left
        canvas.drawRect(0, a, BORDERDISTANCE, b, mPaint);
        // right
        canvas.drawRect(BORDERDISTANCE + borderlength, a, mWidth, b, mPaint);
       
        // The white outline is drawn along the exact edges of the clear area.
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(2);

        // outer rectangle
        canvas.drawLine(BORDERDISTANCE, a, mWidth - BORDERDISTANCE, a, mPaint);
        canvas.drawLine(BORDERDISTANCE, b, mWidth - BORDERDISTANCE, b, mPaint);
        canvas.drawLine(BORDERDISTANCE, a, BORDERDISTANCE, b, mPaint);
        canvas.drawLine(mWidth - BORDERDISTANCE, a, mWidth - BORDERDISTANCE,b, mPaint);
    }

}
