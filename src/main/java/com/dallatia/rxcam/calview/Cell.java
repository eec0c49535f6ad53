package com.dallatia.rxcam.calview;

import android.graphics.Rect;

/**
 * One day of CalendarView's month: its date (month 1-based), its bounds in the view and whether
 * the day has recordings (getFlag).
 */
public class Cell {

	private final int mYear;
	private final int mMonth;
	private final int mDayOfMonth;
	final Rect mBound;
	boolean mFlag = false;

	Cell(int year, int month, int dayOfMonth, Rect bound) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMonth;
		mBound = bound;
	}

	public boolean getFlag() {
		return mFlag;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}
}
