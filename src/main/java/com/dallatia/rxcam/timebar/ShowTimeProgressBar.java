/*
 * Paints the selected-time marker over the time bar: red date and time text plus a vertical line
 * in show_timebar_time_color. Positions come from the TimeBarUtil given to setMTimeBarUtil. In
 * single-day mode (getUseDay() == 1), the text and line follow getStarTimePosition. Otherwise they
 * are fixed at the horizontal centre, with the date to the left of it and the time to the right.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;

public class ShowTimeProgressBar extends ImageView {
    private static final String TAG = "ShowTimeProgressBar";
    private int mLayoutWidth;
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

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns before measuring, so without a helper only the ImageView content is drawn.
        if (mTimeBarUtil == null)
            return;

        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();
        startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
        localPaint.setColor(Color.RED);
        // Text is a quarter of the view height; an 80-pixel-high view uses size 20.
        localPaint.setTextSize(mLayoutHeight / 4);
        if (mTimeBarUtil.getUseDay() == 1) {
            String dateStr = TimeBarUtil.getDateTime2Str(startTime);
            localPaint.getTextBounds(dateStr, 0, dateStr.length(), localRect);
            canvas.drawText(dateStr, mTimeBarUtil.getStarTimePosition() + 2, mLayoutHeight / 4, localPaint);
        } else {
            String dateStr = TimeBarUtil.getDayOfCalendar2Str(startTime);
            localPaint.getTextBounds(dateStr, 0, dateStr.length(), localRect);
            // The measured date width right-aligns the date 5 px left of centre, and the time
            // starts 2 px right of centre. Both baselines are fixed at 13 px whatever the height.
            canvas.drawText(dateStr, (mLayoutWidth / 2 - localRect.width()) - 5, 13, localPaint);
            canvas.drawText(TimeBarUtil.getTimeOfCalendar2Str(startTime), (mLayoutWidth / 2) + 2, 13, localPaint);
        }

        // Draw line
        localPaint.setColor(getResources().getColor(R.color.show_timebar_time_color));
        if (mTimeBarUtil.getUseDay() == 1) {
            // A 1-pixel-wide line ending at getStarTimePosition, spanning the full height.
            canvas.drawRect(mTimeBarUtil.getStarTimePosition() - 1, 0, mTimeBarUtil.getStarTimePosition(), mLayoutHeight,
                    localPaint);
        } else {
            canvas.drawRect(mLayoutWidth / 2 - 1, 0, mLayoutWidth / 2, mLayoutHeight, localPaint);
        }

    }

    /**
     * Unlike CalendarProgressBar, this helper field belongs to each instance.
     */
    public void setMTimeBarUtil(TimeBarUtil mtimeBarUtil) {
        mTimeBarUtil = mtimeBarUtil;
    }

}
