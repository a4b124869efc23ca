/*
 * A ViewPager whose two touch hooks both return false, so it never intercepts a child's gesture
 * and never consumes one itself. Touches are left to its children and parents.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 描述：手指不能滑动翻页的ViewPager，只能用setCurrentItem翻页
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not claiming ACTION_DOWN means no later events of that gesture come back to this view.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
