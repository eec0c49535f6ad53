package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * Pager of the phone's live pages. While a window of the current page is being dragged
 * (isOnTouch) the page keeps the touch instead of the pager turning pages.
 */
public class VideoViewPager extends ViewPager {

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
			int index = getCurrentItem();
			if (index >= 0 && index < pageViews.size() && pageViews.get(index).isOnTouch) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void initVideoPageView(List<MultiViewLayout> pageViews) {
		this.pageViews = pageViews;
	}
}
