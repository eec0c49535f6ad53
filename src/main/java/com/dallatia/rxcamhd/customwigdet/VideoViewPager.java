/*
 * A ViewPager that stops taking gestures away from the page on screen while that page says it is
 * being touched, so drags inside a MultiViewLayout do not turn into page swipes. Until
 * initVideoPageView supplies the page list, interception works as in a plain ViewPager.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class VideoViewPager extends ViewPager {

    private static final String TAG = VideoViewPager.class.getSimpleName();

    private List<MultiViewLayout> pageViews;

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pageViews != null) {
            // The list is indexed by getCurrentItem, so it needs one entry per page in adapter
            // order. Returning false leaves the gesture with the child.
            if (pageViews.get(getCurrentItem()).isOnTouch) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void initVideoPageView(List<MultiViewLayout> pageViews) {
        this.pageViews = pageViews;
    }
}
