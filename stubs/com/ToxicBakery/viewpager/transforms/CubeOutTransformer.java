package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * REPLACEMENT for the page transformer library, whose served build implements the old support
 * library's ViewPager.PageTransformer. Turns the pages like the outer faces of a cube: each page
 * swings about the edge it shares with its neighbour.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
