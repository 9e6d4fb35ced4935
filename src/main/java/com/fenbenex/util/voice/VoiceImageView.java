/*
 * An ImageView that draws a volume meter from two bitmaps centred in the view. talk_ring_11 is
 * drawn in full, and talk_ring_01 is drawn over it cropped to a top strip that shrinks as the
 * volume rises, exposing more of the bitmap underneath. update(percent) computes the source and
 * destination rectangles from the measured size and invalidates; onDraw only paints them. The
 * rectangles are empty until the first update.
 */
package com.fenbenex.util.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenbenex.R;

public class VoiceImageView extends ImageView{
	
    private Bitmap bmpVoiceMax; // 声音的强度
    private Bitmap bmpVoiceMin; // 强度对应的位置
    private Rect rectSrcVoiceMin;
    private Rect rectSrcVoiceMax;
    private Rect rectDstVoiceMin;
    private Rect rectDstVoiceMax;
    private Paint mPaint;

    private int nWidth; // 总宽度
    private int nHeight; // 总高度

    public VoiceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // These casts require both resources to be bitmap drawables.
        BitmapDrawable bd = (BitmapDrawable) getContext().getResources()
                .getDrawable(R.drawable.talk_ring_01);
        bmpVoiceMin = bd.getBitmap();
        BitmapDrawable bd1 = (BitmapDrawable) getContext().getResources()
                .getDrawable(R.drawable.talk_ring_11);
        bmpVoiceMax = bd1.getBitmap();

        rectSrcVoiceMin = new Rect();
        rectSrcVoiceMax = new Rect();
        rectDstVoiceMin = new Rect();
        rectDstVoiceMax = new Rect();


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void update(float percent) {
        rectSrcVoiceMax.left = 0;
        rectSrcVoiceMax.top = 0;
        rectSrcVoiceMax.right = bmpVoiceMax.getWidth();
        rectSrcVoiceMax.bottom = bmpVoiceMax.getHeight();

        rectSrcVoiceMin.left = 0;
        rectSrcVoiceMin.top = 0;
        rectSrcVoiceMin.right = bmpVoiceMin.getWidth();
        // The cropped height shrinks as percent rises; e.g. a 100 px bitmap at percent 0.45 gives
        // 100*0.55 - 15 = 40 rows, and the height reaches 0 at percent 0.85.
        rectSrcVoiceMin.bottom = (int) (bmpVoiceMin.getHeight()
                * (1 - percent) - bmpVoiceMin
                .getHeight() * 0.15);

        // Centres the bitmap in the measured size; e.g. a 300 px wide view with a 200 px bitmap
        // gives left 50.
        rectDstVoiceMax.left = (nWidth - bmpVoiceMax.getWidth()) / 2;
        rectDstVoiceMax.top = (nHeight - bmpVoiceMax
                .getHeight()) / 2;
        rectDstVoiceMax.right = rectDstVoiceMax.left + bmpVoiceMax.getWidth();
        rectDstVoiceMax.bottom = rectDstVoiceMax.top
                + bmpVoiceMax.getHeight();
        
        Log.i("test rcttDstVoiceMax", rectDstVoiceMax.left+","+rectDstVoiceMax.top+","+rectDstVoiceMax.right+","+rectDstVoiceMax.bottom);

        rectDstVoiceMin.left = (nWidth - bmpVoiceMin.getWidth()) / 2;
        rectDstVoiceMin.top = (nHeight - bmpVoiceMin
                .getHeight()) / 2;
        rectDstVoiceMin.right = rectDstVoiceMin.left + bmpVoiceMin.getWidth();
        // The destination height equals the cropped source height, so the strip draws unscaled
        // from the bitmap's top.
        rectDstVoiceMin.bottom = rectDstVoiceMin.top
                + rectSrcVoiceMin.bottom;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever the mode, so wrap_content receives the full size the
        // parent offers.
        nWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        nHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(nWidth, nHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The full bitmap is painted first, so the cropped one covers its top.
        super.onDraw(canvas);
        canvas.drawBitmap(bmpVoiceMax, rectSrcVoiceMax, rectDstVoiceMax, mPaint);
        canvas.drawBitmap(bmpVoiceMin, rectSrcVoiceMin, rectDstVoiceMin, mPaint);
    }
}
