package com.dallatia.rxcam.viewpage;

import android.support.v4.view.ViewPager;

/**
 * A view showing which page of a ViewPager is current. It listens to the pager itself and passes
 * the pager's events on to the listener set with setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Rebuilds the indicator after the pager's adapter changed its page count.
	 */
	void notifyDataSetChanged();
}
