/*
 * Puts an HourView inside a horizontal scroll view and titles its columns with the numbers 0 to
 * HourView.HOURS_SIZE - 1. Touches on the HourView go through a GestureDetector. Only a single tap
 * reaches the view's cell lookup, which is followed by a refresh.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling container of an HourView with the hours 0 to 23 as column titles. A tap
 * on a cell selects or clears it.
 */
public class HourLayout extends HorizontalScrollView {

	private final HourView mHourView;

	public HourLayout(Context context) {
		this(context, null);
	}

	public HourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHourView = new HourView(context);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < HourView.HOURS_SIZE; i++) {
			titles.add(String.valueOf(i));
		}
		mHourView.setWeekTitle(titles);
		addView(mHourView);
		final GestureDetector detector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown lets the detector go on and report the tap.
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// The coordinates are in HourView's own space, because the listener is
						// attached to HourView.
						mHourView.getCellAtPoint((int) e.getX(), (int) e.getY());
						mHourView.onTouchCellRefresh();
						return true;
					}
				});
		mHourView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector decides whether the event is consumed.
				return detector.onTouchEvent(event);
			}
		});
	}

	public HourView getMainView() {
		return mHourView;
	}
}
