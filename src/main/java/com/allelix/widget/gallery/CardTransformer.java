package com.allelix.widget.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Scales pages by distance from the center: 1 off-screen right, sideScale at the center.
 */
public class CardTransformer implements ViewPager.PageTransformer {
    /**
     * Static, so setSideScale on any instance changes the scale for every CardTransformer.
     */
    private static float sideScale = 1.2f;

    public void setSideScale(float scale) {
        sideScale = scale;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position <= 1) {
            // The closer the page is to the center, the closer its scale gets to sideScale
            float scale = 1 + (sideScale - 1) * (1 - Math.abs(position));
            view.setScaleX(scale);
            // Right-hand pages shift left and left-hand pages shift right by 2×scale pixels; at
            // exactly 0 translation is left unchanged.
            if (position > 0) view.setTranslationX(-1 * 2 * scale);
            else if (position < 0) view.setTranslationX(2 * scale);
            view.setScaleY(scale);
        } else {    // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

}
