/*
 * Draws its drawable as a bitmap cropped to a centred square, scaled to fit the padded area and
 * painted inside a rectangle with 20 px corner radii on a white background. onDraw does all the
 * work on every draw, building a BitmapShader whose matrix maps the square into the content
 * rectangle.
 */
package com.fenbenex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

// 圆角图片，关闭硬件加速以保证绘制效果
public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 禁用硬件加速
	}



	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 禁用硬件加速
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 禁用硬件加速

	}


	@SuppressLint("DrawAllocation") @Override protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException
		// here.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		Bitmap b = drawable.getBitmap();



		// 裁剪成居中的正方形
		if(b.getWidth() != b.getHeight()){
			if(b.getWidth() > b.getHeight()) {
				int dimension = b.getHeight();
				// Wide images lose equal strips at the sides, so 400x300 starts at x 50 and keeps
				// 300x300. Tall images lose strips at top and bottom the same way.
				b = Bitmap.createBitmap(b, (b.getWidth() - dimension) / 2,0, dimension,dimension);
			}else if(b.getWidth() < b.getHeight()) {
				int dimension = b.getWidth();
				b = Bitmap.createBitmap(b, 0,(b.getHeight() - dimension) / 2, dimension,dimension);
			}}




		BitmapShader mBitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);



		//绘制区域
		RectF mRectF = new RectF(
				0 + getPaddingLeft(),
				0 + getPaddingTop(),
				getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom()
		);
		int picWidth=b.getWidth();
		int picHeight=b.getHeight();
		RectF src = new RectF(
				0,
				0,
				picWidth,
				picHeight
		);

		Matrix matrix = new Matrix();
		//将位图的大小缩放到绘制区域
		matrix.setRectToRect(src,mRectF, Matrix.ScaleToFit.CENTER);//设置填充方式





		mBitmapShader.setLocalMatrix(matrix);

		Paint mColoredPaint = new Paint();
		canvas.drawColor(Color.WHITE);
		mColoredPaint.setAntiAlias(true);
		mColoredPaint.setShader(mBitmapShader);
		//画出缩放后的圆角
		//RectF，位置，和大小
		// rx，x方向上的圆角半径
		// ry，y方向上的圆角半径
		canvas.drawRoundRect(mRectF,20,20,  mColoredPaint);
}



}
