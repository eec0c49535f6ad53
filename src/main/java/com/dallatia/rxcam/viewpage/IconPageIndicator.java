/*
 * setViewPager makes this view the pager's listener, and notifyDataSetChanged builds one ImageView
 * per adapter page and marks the current page. Each time a page is selected, onPageSelected moves
 * the mark and scrolls to the new icon. All pager events are then passed on to the listener given
 * through setOnPageChangeListener.
 */
package com.dallatia.rxcam.viewpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page icons (IconPagerAdapter.getIconResId); the current page's icon is selected and
 * opaque, the others dimmed.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mIconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		// Icons sit in one LinearLayout; MATCH_PARENT together with setFillViewport stretches it
		// to the view's width, so the centred gravity centres a short row.
		mIconsLayout = new LinearLayout(context);
		mIconsLayout.setGravity(Gravity.CENTER);
		addView(mIconsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already set on the pager, so other code must use
		// setOnPageChangeListener here to keep receiving events.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		// With no pager, or an adapter that is not an IconPagerAdapter, the row stays empty
		// because the old icons were already removed.
		if (!(adapter instanceof IconPagerAdapter)) {
			return;
		}
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		// The padding is 3 dp in pixels; for example, a density of 2.0 gives 6 px on each side.
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < iconAdapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(iconAdapter.getIconResId(i));
			icon.setPadding(pad, pad, pad, pad);
			mIconsLayout.addView(icon);
		}
		setCurrentItem(mViewPager.getCurrentItem());
	}

	private void setCurrentItem(int item) {
		int count = mIconsLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView icon = (ImageView) mIconsLayout.getChildAt(i);
			boolean selected = i == item;
			icon.setSelected(selected);
			icon.setAlpha(selected ? 1f : 0.4f);
		}
		// The check skips scrolling when item has no icon, for example when the adapter has no
		// pages.
		if (item >= 0 && item < count) {
			ImageView icon = (ImageView) mIconsLayout.getChildAt(item);
			// This centres the icon; for example, with left 300, icon width 60 and view width 420,
			// it scrolls to 300 - (420 - 60) / 2 = 120.
			smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
		}
	}

	/**
	 * Only passed on; the mark moves in onPageSelected, not while the pages are dragged.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
