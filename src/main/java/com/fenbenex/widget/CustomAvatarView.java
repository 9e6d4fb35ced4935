/*
 * An ImageView that draws a picture cropped to its centre square and clipped by a mask bitmap,
 * drawn over a ring bitmap. The constructor decodes the ring and mask, and the ring's size fixes
 * the view size in onMeasure. onDraw first paints the ring, then opens an offscreen layer, paints
 * the mask into it and draws the picture with SRC_IN, so the picture shows only where the mask is
 * opaque. setResourseId and setResourseBitmap supply the picture and request a redraw.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenbenex.R;

public class CustomAvatarView extends ImageView {
    private Context context;
    private Bitmap bitmap, bitmapBorder, bitmapMask;
    private int _width, _height;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    public CustomAvatarView(Context context) {
        this(context, null);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bitmapBorder = decodeBitmap(R.drawable.header_circel);// 圆环
        bitmapMask = decodeBitmap(R.drawable.header_default);// 圆形
        _width = bitmapBorder.getWidth();
        _height = bitmapBorder.getHeight();
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public CustomAvatarView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; a 120x120 ring gives a 120x120 view whatever the layout
        // asks.
        setMeasuredDimension(_width, _height);
    }

    private Bitmap decodeBitmap(int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setResourseId(int resourseId) {
        bitmap = decodeBitmap(resourseId);
        setScaleType(ScaleType.CENTER_CROP);
        invalidate();
    }

    public void setResourseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmapBorder, 0, 0, paint);
        int flags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // The offscreen layer is the ring's size, so SRC_IN blends the picture only with the mask
        // and not with the ring already drawn. canvas.restore then composites the layer.
        canvas.saveLayer(0, 0, _width, _height, null, flags);
        canvas.drawBitmap(bitmapMask, 0, 0, paint);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // With SRC_IN each picture pixel keeps its colour but takes the mask's alpha, so
        // transparent mask areas stay empty.
        paint.setXfermode(xfermode);
        if (bitmap != null) {
            // 取位图中间的正方形区域
            Rect src = new Rect();
            Rect dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = bitmap.getWidth();
            src.bottom = bitmap.getHeight();

            // Crops the centre square. A 300x200 picture gives side 200, src left 50, right 250,
            // top 0 and bottom 200; a 200x300 one gives top 50 and bottom 250.
            if (bitmap.getWidth() != bitmap.getHeight()) {

                if (bitmap.getWidth() > bitmap.getHeight()) {
                    int side = bitmap.getHeight();
                    src.left = (bitmap.getWidth() - side) / 2;
                    src.top = 0;
                    src.right = (bitmap.getWidth() - side) / 2 + side;
                    src.bottom = side;
                } else {
                    int side = bitmap.getWidth();

                    src.left = 0;
                    src.top = (bitmap.getHeight() - side) / 2;
                    src.right = side;

                    src.bottom = (bitmap.getHeight() - side) / 2 + side;
                }
            }

            // The square is scaled to the ring bounds, so a 200-pixel square is drawn into a
            // 120x120 area.
            dst.left = 0;
            dst.top = 0;
            dst.right = bitmapBorder.getWidth();
            dst.bottom = bitmapBorder.getHeight();

            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        // The paint is shared across draws, so clearing the mode keeps the next onDraw's ring
        // drawn normally.
        paint.setXfermode(null);
        canvas.restore();
    }
}
