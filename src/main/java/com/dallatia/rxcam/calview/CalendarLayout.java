/*
 * Stacks a header row of two month buttons above a CalendarView and turns touches on that calendar
 * into day clicks. The month buttons and the touch listener share one CalendarView: the buttons
 * page it back or forward, and a tap picks the cell under the finger. A touch counts as a tap only
 * when it lifts within 20 dp of where it went down, so a drag over the calendar selects nothing.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A CalendarView under a row with previous-month ("<") and next-month (">") buttons. A tap on
 * the calendar makes the day under it (or null) the touched cell and calls the day click
 * listener.
 */
public class CalendarLayout extends LinearLayout {

	/**
	 * The month buttons, the touch listener and getMainView all use this one view.
	 */
	private final CalendarView mCalendarView;
	private OnDayClickListener mDayClickListener;
	/**
	 * Where the current touch went down, kept so the lift point can be compared with it.
	 */
	private float mDownX;
	private float mDownY;

	public interface OnDayClickListener {
		void onDayClick();
	}

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		header.addView(newMonthButton("<", -1), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// This zero-size view has weight 1, so it takes all spare width and pushes ">" to the
		// right edge.
		header.addView(new View(context), new LayoutParams(0, 0, 1));
		header.addView(newMonthButton(">", 1), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mCalendarView = new CalendarView(context);
		addView(mCalendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mCalendarView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownX = event.getX();
					mDownY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 20 dp in pixels; at density 2 the finger must stay under 40 px from the down
					// point on each axis.
					float slop = 20 * getResources().getDisplayMetrics().density;
					if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
						// getCellAtPoint returns null over the weekday row or an empty grid
						// square, which clears the touched cell; the listener is still called.
						mCalendarView.setmTouchedCell(mCalendarView.getCellAtPoint((int) event.getX(),
								(int) event.getY()));
						if (mDayClickListener != null) {
							mDayClickListener.onDayClick();
						}
					}
				}
				// Every action is consumed so the view keeps getting the events of the gesture
				// after ACTION_DOWN.
				return true;
			}
		});
	}

	private Button newMonthButton(String text, final int delta) {
		Button btn = new Button(getContext());
		btn.setText(text);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// delta is -1 or 1; addMonth also clears the touched cell and tells the month
				// change listener.
				mCalendarView.addMonth(delta);
			}
		});
		return btn;
	}

	public CalendarView getMainView() {
		return mCalendarView;
	}

	public void setDayClickListener(OnDayClickListener listener) {
		mDayClickListener = listener;
	}
}
