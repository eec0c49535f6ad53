/*
 * Draws a gray two-pixel line across the bottom of the visible part of an EditText, on top of the
 * normal drawing.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn with a single line along its bottom edge.
 */
public class BottomLineEditText extends EditText {

	private final Paint mLinePaint = new Paint();

	public BottomLineEditText(Context context) {
		this(context, null);
	}

	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas is shifted by the scroll offsets, so adding them keeps the line at the
		// visible bottom while the text scrolls.
		float y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
	}
}
