package com.fenbenex.util.manager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages further than one width from centre are hidden. The page entering from the right, at
 * position (0,1], is drawn at 10% alpha. The current page and the page to its left are fully
 * opaque.
 */
public class MyPageTransformer implements ViewPager.PageTransformer {
    private  static float MIN_SCALE = 0.75f;
    private  static float MIN_X=5;
    private float tran=0.5f;
    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Translation and scale are reset because the same views are reused at every position.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(0.10f);

            // Zero translation means the faded page moves with the normal pager slide rather than
            // staying in place.
            view.setTranslationX(0);

            // Scale factor between MIN_SCALE and 1; the page itself stays at full size
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // The page stays at full size on both axes.
            view.setScaleX(1);
            view.setScaleY(1);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
