package com.wellaza.BarcodeXpress.BXCamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenbenex.R;

/**
 * Draws a scan overlay: a tinted frame around a centered viewport, a horizontal laser line across
 * its middle, and corner marks inside its corners. The geometry is recomputed from the canvas size
 * on every onDraw and kept in the viewport fields.
 */
public final class BXViewFinderOverlay extends View {

	private final int overlayHashPatternColor;
	private final int laserLineColor;
	private final Paint paint;
	int viewport_left;
	int viewport_top;
	int viewport_bottom;
	int viewport_right;
	int viewport_vertical_midpoint;
	private static final int mCornerPadding = 20;
	private Bitmap bmpCornerTL;
	private Bitmap bmpCornerTR;
	private Bitmap bmpCornerBL;
	private Bitmap bmpCornerBR;
	/**
	 * Colors and the four corner bitmaps are loaded once here so that onDraw only draws.
	 */
	public BXViewFinderOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		overlayHashPatternColor = resources.getColor(R.color.overlay_hash_color);
		laserLineColor = resources.getColor(R.color.laser_line_color);

		// Setup corner bitmaps
		bmpCornerTL = BitmapFactory.decodeResource(getResources(), R.drawable.scan_corner_top_left);
		bmpCornerTR = BitmapFactory.decodeResource(getResources(), R.drawable.scan_corner_top_right);
		bmpCornerBL = BitmapFactory.decodeResource(getResources(), R.drawable.scan_corner_bottom_left);
		bmpCornerBR = BitmapFactory.decodeResource(getResources(), R.drawable.scan_corner_bottom_right);


	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// calculate viewport position
		viewport_left = width / 14;
		viewport_right = width - viewport_left;
		viewport_top = height / 5;
		viewport_bottom = height - viewport_top;
		viewport_vertical_midpoint = viewport_top + ((viewport_bottom - viewport_top) / 2);


		paint.setColor(overlayHashPatternColor);

		// draw top area
		canvas.drawRect(0, 0, width, viewport_top, paint);

		// draw left side area
		canvas.drawRect(0, viewport_top, viewport_left, viewport_bottom + 1, paint);

		// draw right side area
		canvas.drawRect(viewport_right + 1, viewport_top, width, viewport_bottom + 1, paint);

		// draw bottom area
		canvas.drawRect(0, viewport_bottom + 1, width, height, paint);

		// draw laser line
		paint.setColor(laserLineColor);
		paint.setStrokeWidth(3);
		// The line is inset 60 pixels from each side of the viewport; in the 1080-wide example it
		// runs from x 137 to 943 at y 960.
		canvas.drawLine(viewport_left + 60, viewport_vertical_midpoint, viewport_right - 60,
			viewport_vertical_midpoint, paint);
		
		//draw corner bitmaps
		canvas.drawBitmap(bmpCornerTL, viewport_left+mCornerPadding, viewport_top+mCornerPadding, paint);
		// Each corner mark sits 20 pixels inside the viewport. The right and bottom marks are
		// shifted back by the top-right bitmap's width so they end inside the edge.
		canvas.drawBitmap(bmpCornerTR, viewport_right-bmpCornerTR.getWidth()-mCornerPadding, viewport_top+mCornerPadding, paint);
		canvas.drawBitmap(bmpCornerBL, viewport_left+mCornerPadding, viewport_bottom-bmpCornerTR.getWidth()-mCornerPadding, paint);
		canvas.drawBitmap(bmpCornerBR, viewport_right-bmpCornerTR.getWidth()-mCornerPadding, viewport_bottom-bmpCornerTR.getWidth()-mCornerPadding, paint);
		
		}
}
