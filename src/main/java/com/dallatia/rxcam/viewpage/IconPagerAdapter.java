package com.dallatia.rxcam.viewpage;

/**
 * Pager adapter that gives IconPageIndicator an icon per page.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
