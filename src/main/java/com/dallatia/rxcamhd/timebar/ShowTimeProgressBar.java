/*
 * Draws the selected-time readout: the util's select time as red text just right of
 * getStarTimePosition, plus a 1-pixel vertical marker at that x spanning the full height.
 * TimeBarHorizontalScrollView changes the select time while scrolling and invalidates this view.
 * Nothing is drawn until setmTimeBarUtil is called.
 */
package com.dallatia.rxcamhd.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.owlhd.R;
import com.dallatia.rxcam.timebar.TimeBarUtil;

import java.util.Calendar;

public class ShowTimeProgressBar extends ImageView {

	private static final String TAG = ShowTimeProgressBar.class.getSimpleName();
	private int mLayoutHeight;
	private TimeBarUtil mTimeBarUtil;
	private Calendar startTime = Calendar.getInstance();
	private Paint localPaint = new Paint();
	private Rect localRect = new Rect();
	
	public ShowTimeProgressBar(Context context) {
		super(context);
	}
	
	public ShowTimeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mTimeBarUtil == null) {
			return;
		}
		mLayoutHeight = getMeasuredHeight();
		startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
		localPaint.setColor(Color.RED);
		localPaint.setTextSize(mLayoutHeight/4);
		String str_temp = TimeBarUtil.getDateTime2Str(startTime);
		localPaint.getTextBounds(str_temp, 0, str_temp.length(), localRect);
		
		// The text size is a quarter of the height and its baseline is at the same quarter, so the
		// text fills the top quarter.
		canvas.drawText(str_temp, mTimeBarUtil.getStarTimePosition()+2, mLayoutHeight/4, localPaint);
		
		localPaint.setColor(getResources().getColor(R.color.show_timebar_time_color));
		// The marker covers x-1 to x, so it ends exactly at the start-time position.
		canvas.drawRect(mTimeBarUtil.getStarTimePosition()-1, 0, mTimeBarUtil.getStarTimePosition(), mLayoutHeight, localPaint);
	}

	public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
		this.mTimeBarUtil = mTimeBarUtil;
	}
}
