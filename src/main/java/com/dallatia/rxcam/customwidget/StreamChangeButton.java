/*
 * Builds a centred, clickable vertical stack of two lines in code: a 16sp white title over a 12sp
 * light grey content line. Callers set both texts by resource id, and recolour only the content
 * line to mark the selected stream.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stream quality button: a title line over a content line whose colour marks the selected one.
 */
public class StreamChangeButton extends LinearLayout {

	private final TextView mTitleText;
	private final TextView mContentText;

	public StreamChangeButton(Context context) {
		this(context, null);
	}

	public StreamChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Clickable, so a tap on either line reaches this layout's click listener and pressed
		// state.
		setClickable(true);
		mTitleText = new TextView(context);
		mTitleText.setTextColor(Color.WHITE);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTitleText.setGravity(Gravity.CENTER);
		addView(mTitleText);
		mContentText = new TextView(context);
		mContentText.setTextColor(Color.LTGRAY);
		mContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mContentText.setGravity(Gravity.CENTER);
		addView(mContentText);
	}

	public void setTitleText(int resId) {
		mTitleText.setText(resId);
	}

	public void setContentText(int resId) {
		mContentText.setText(resId);
	}

	/**
	 * Replaces the light grey set in the constructor; the title keeps its white.
	 */
	public void setContentTextColor(int color) {
		mContentText.setTextColor(color);
	}
}
