package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Rect;

/**
 * One hour cell of HourView (row, hour column): its record type (0 normal, 1 motion, 2 alarm),
 * its bounds in the view and whether it is selected.
 */
public class HourCell {

	private final int mType;
	private final Rect mBound;
	private boolean isSelect = false;

	public HourCell(int row, int column, int type, Rect bound, Context context) {
		mType = type;
		mBound = bound;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public int getmType() {
		return mType;
	}

	public Rect getBound() {
		return mBound;
	}
}
