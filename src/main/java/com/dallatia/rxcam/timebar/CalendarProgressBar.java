/*
 * A custom ImageView that paints a horizontal time scale and, under it, coloured bars for recorded
 * video segments. Each onDraw reads geometry and times from a TimeBarUtil kept in a static field.
 * It draws count tick labels and one-pixel ticks, with a step chosen by getUseType, and counts how
 * many days the labels cross. If setHasVideoTime(true) was called, it then walks the
 * VideoOneDayInfo list given to init, matches entries by dvrId, channel and calendar date, and
 * chains segment x positions from one segment to the next. Nothing is painted beyond the ImageView
 * content until setmTimeBarUtil supplies the helper.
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
import java.util.List;

public class CalendarProgressBar extends ImageView {
    private static String TAG = "CalendarProgressBar";
    /**
     * The record type codes are compared by equality with VideoHourOfDayInfo.getType. A type
     * matching none of them, such as 3, leaves the paint colour from the previous tick or segment.
     */
    private static final int NORMAL_RECORD_TYPE = 1;
    private static final int ALARM_RECORD_TYPE = 2;
    private static final int MOTION_RECORD_TYPE = 4;
    private static final int IO_RECORD_TYPE = 8;

    private int mLayoutWidth;
    private int mLayoutHeight;
    private int lineTop;
    private int lineBottom;
    private int hourTop;
    /**
     * Static, so every CalendarProgressBar instance draws from whichever helper was set last on
     * any of them.
     */
    private static TimeBarUtil mTimeBarUtil;
    private Paint localPaint = new Paint();
    private float secondWidth;
    private Calendar startTime = Calendar.getInstance();
    private boolean hasVideoTime = false;
    /**
     * -1 until init runs, so no VideoOneDayInfo matches unless its ids are also -1.
     */
    private int dvrId = -1;
    private int channel = -1;

    private int startDay;
    private int stopDay;
    private float oneTimeWidth;
    private Rect localRect = new Rect();
    private Calendar drawTime;
    private int hour;
    private int min;//原始分钟
    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    /**
     * Reused for every tick label and emptied at the top of each loop pass, which avoids
     * allocating a buffer per label.
     */
    private StringBuffer strBuffer = new StringBuffer();
    private float remainMinuteWidth;

    public CalendarProgressBar(Context context) {
        super(context);
    }

    public CalendarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps a reference to the list rather than a copy, so changes to the list show on the next
     * redraw.
     */
    public void init(int dvrId, int channel, List<VideoOneDayInfo> list) {
        this.dvrId = dvrId;
        this.channel = channel;
        this.mVideoOneDayInfoList = list;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();
        // Example with a height of 100: lineBottom is 75 - 6 = 69, lineTop is 66 and hourTop is
        // 63. Labels sit just above the ticks, and segment bars are painted from 72 to 94.
        lineBottom = (mLayoutHeight * 3 / 4) - 3 - 3;
        lineTop = lineBottom - 3;
        hourTop = lineTop - 3;
        // The geometry is computed before this check, but without a helper nothing of the scale is
        // painted.
        if (mTimeBarUtil == null) {
            return;
        }
        startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
        secondWidth = mTimeBarUtil.getOneSecWidth();

        oneTimeWidth = mTimeBarUtil.getOneTimeWidth();
        drawTime = mTimeBarUtil.getDrawFirstTime();

        // startDay is advanced when the labels pass midnight, but only while it is below stopDay,
        // so dayCount can grow to at most stopDay - startDay + 1.
        startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
        stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());

        hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
        min = TimeBarUtil.getMinuteCalendar2Int(drawTime);
        remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth();

        // Draw hour text
        int count = mTimeBarUtil.getAllCount();
        int onedayCount = mTimeBarUtil.getOneDayCount();
        // time holds the hour from before the most recent increment. A wrap at 24 is therefore
        // counted only on the step that produced it. With 15-minute steps, 23:45 sets time to 23
        // and hour to 24, and hour is reset to 0; the next steps see time 23 and hour 0, so the
        // day is not counted again.
        int time = hour;
        int time_minute = 0;
        // number of days covered by the drawn scale
        int dayCount = 1;
        for (int i = 0; i < count; i++) {
            localPaint.setColor(Color.GRAY);
            localPaint.setTextSize(mLayoutHeight / 4);
            float length;
            strBuffer.delete(0, strBuffer.length());
            // Use type 0 labels every 15 minutes, 1 every 30 minutes, 3 every 2 hours and 4 every
            // 4 hours; any other type, 2 included, labels every hour. Types 0 and 1 always start
            // their labels at minute 00.
            switch (mTimeBarUtil.getUseType()) {
                case 0:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(time_minute));
                    localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                    length = (localRect.right - localRect.left) / 2.0F;
                    // Subtracting half the measured text width centres each label on its tick at
                    // remainMinuteWidth + i * oneTimeWidth.
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + i * oneTimeWidth - length, hourTop, localPaint);
                    if (time_minute == 0) {
                        time_minute = 15;
                    } else if (time_minute == 15) {
                        time_minute = 30;
                    } else if (time_minute == 30) {
                        time_minute = 45;
                    } else if (time_minute == 45) {
                        time = hour;
                        hour++;
                        time_minute = 0;
                    }
                    if (time != hour && hour == 24) {
                        if (startDay < stopDay) {
                            startDay++;
                            dayCount++;
                        }
                        hour = (hour) % 24;
                    }
                    break;
                case 1:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(time_minute));
                    localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                    length = (localRect.right - localRect.left) / 2.0F;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + i * oneTimeWidth - length, hourTop, localPaint);
                    if (time_minute == 0) {
                        time_minute = 30;
                    } else if (time_minute == 30) {
                        time = hour;
                        hour++;
                        time_minute = 0;
                    }
                    if (time != hour && hour == 24) {
                        if (startDay < stopDay) {
                            startDay++;
                            dayCount++;
                        }
                        hour = (hour) % 24;
                    }
                    break;
                case 3:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                    length = (localRect.right - localRect.left) / 2.0F;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + i * oneTimeWidth - length, hourTop, localPaint);
                    // With 2-hour steps, hour 22 gives 24 and hour 23 gives 25. Both count a new
                    // day, and the modulo turns them into 0 and 1.
                    if ((hour + 2) >= 24) {
                        if (startDay < stopDay) {
                            startDay++;
                            dayCount++;
                        }
                    }
                    hour = (hour + 2) % 24;
                    break;
                case 4:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                    length = (localRect.right - localRect.left) / 2.0F;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + i * oneTimeWidth - length, hourTop, localPaint);
                    if ((hour + 4) >= 24) {
                        if (startDay < stopDay) {
                            startDay++;
                            dayCount++;
                        }
                    }
                    hour = (hour + 4) % 24;
                    break;
                default:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                    length = (localRect.right - localRect.left) / 2.0F;
                    canvas.drawText(strBuffer.toString(),
                            remainMinuteWidth + i * oneTimeWidth - length, hourTop, localPaint);
                    // With hourly steps, a day is counted only when hour 23 wraps to 0.
                    if (hour + 1 == 24) {
                        if (startDay < stopDay) {
                            startDay++;
                            dayCount++;
                        }
                    }
                    hour = (hour + 1) % 24;
                    break;
            }

            // Draw line
            localPaint.setColor(Color.YELLOW);
            // Each tick is a 1-pixel-wide yellow rectangle between lineTop and lineBottom.
            canvas.drawRect(remainMinuteWidth + i * oneTimeWidth, lineTop, remainMinuteWidth + i * oneTimeWidth + 1,
                    lineBottom, localPaint);

        }
        if (hasVideoTime) {
            // max_Right is the x where one full day of ticks ends; segment bars are clipped to it.
            float max_Right = remainMinuteWidth + oneTimeWidth * onedayCount;
            Calendar calendar = Calendar.getInstance();
            // secondes starts as the time of day of getFirstTime and marks where the visible range
            // begins within the first day.
            calendar.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour_p = calendar.get(Calendar.HOUR_OF_DAY);
            int min_p = calendar.get(Calendar.MINUTE);
            int sencond_p = calendar.get(Calendar.SECOND);
            int secondes = TimeBarUtil.getSecondes(hour_p, min_p, sencond_p);
            // seconds_b cuts off segments on the last day walked. In single-day mode it is the end
            // of the day; otherwise it is the first time's own time of day, where a range spanning
            // more than one day reaches its end.
            int seconds_b = TimeBarUtil.getSecondes(23, 59, 59);
            if (mTimeBarUtil.getUseDay() != 1) {
                seconds_b = TimeBarUtil.getSecondes(hour_p, min_p, sencond_p);
            }
            boolean isFindSecondes = true;
            int last_seconds = -1;
            float last_endx = 0;
            float startX = 0;
            VideoOneDayInfo vodi = null;
            // A null list gives zero entries, so every day goes through the no-data branch and
            // only the x offset advances.
            int count_day = mVideoOneDayInfoList != null ? mVideoOneDayInfoList.size() : 0;
            int cal_day = dayCount;
            // In single-day mode only the first day is searched, whatever dayCount came to.
            if (mTimeBarUtil.getUseDay() == 1) {
                cal_day = 1;
            }
            // From the second pass on, the calendar moves forward one day and year, month and day
            // are read again, with the month made 1-based to match VideoOneDayInfo.
            for (int j = 0; j < cal_day; j++) {
                if (j != 0) {
                    calendar.add(Calendar.DATE, 1);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH) + 1;
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                boolean has_mVideocalendarData = false;
                for (int index = 0; index < count_day; index++) {
                    vodi = mVideoOneDayInfoList.get(index);
                    // The first entry matching device, channel and date with a non-empty hour list
                    // is used; later duplicates are ignored.
                    if (vodi!=null&& vodi.getVideoHourOfDayInfoList().size()>0&&(
                            (vodi.getDvrId() == dvrId) && (vodi.getChannel() == channel)
                                    && (vodi.getYear() == year) && (vodi.getMonth() == month) && (vodi.getDay() == day))) {
                        has_mVideocalendarData = true;
                        break;
                    }
                }
                //如果没有视频资料，则后续没有画录像
                if (!has_mVideocalendarData || vodi.getVideoHourOfDayInfoList().size()<=0) {
                    // A day without data still advances last_endx by the rest of that day from
                    // secondes. secondes is reset to 0 so that later days are measured from
                    // midnight.
                    last_endx += (TimeBarUtil.getSecondes(23, 59, 59) - secondes) * secondWidth;
                    secondes = 0;
                    continue;
                }
                {
                    // When an earlier day already placed a segment, the offset is first bridged
                    // from that segment's end second to midnight, with +1 reaching the first
                    // second of the next day.
                    if (j != 0 && !isFindSecondes && last_seconds != -1) {
                        last_endx += (TimeBarUtil.getSecondes(23, 59, 59) + 1 - last_seconds) * secondWidth;
                        last_seconds = 0;
                    }
                    List<VideoHourOfDayInfo> list = vodi.getVideoHourOfDayInfoList();
                    int listSize = list.size();

                    // Each segment's x comes from the previous segment's end (last_endx and
                    // last_seconds), so segments are laid out in list order.
                    for (int i = 0; i < listSize; i++) {
                        VideoHourOfDayInfo vhodi = list.get(i);
                        float endX;
                        int end;
                        //当前时间与视频时间比较,超过了一天往后面就没有了,包括跨天也只画部分天.等天画完了。也只是可视区域
                        if (isFindSecondes) {
                            // Until the first visible segment is found, a segment that contains
                            // the current second starts at getStarTimePosition and is cut to what
                            // remains of it. Example: secondes 3600 and a segment from 3000 to
                            // 4200 give a bar 600 * secondWidth wide.
                            if ((secondes >= vhodi.getStartSeconds()) && (secondes <= vhodi.getEndSeconds())) {
                                startX = mTimeBarUtil.getStarTimePosition() + last_endx;
                                endX = startX + ((vhodi.getEndSeconds() - secondes) * (secondWidth));
                                end = vhodi.getEndSeconds();
                                isFindSecondes = false;
                            } else if (secondes >= vhodi.getStartSeconds()) {
                                endX = last_endx;
                                end = last_seconds;
                            } else {
                                // A segment that starts after the current second is shifted right
                                // by the gap, (start - secondes) * secondWidth.
                                startX = mTimeBarUtil.getStarTimePosition() + last_endx + (vhodi.getStartSeconds() - secondes) * (secondWidth);
                                endX = startX + ((vhodi.getEndSeconds() - vhodi.getStartSeconds()) * (secondWidth));
                                end = vhodi.getEndSeconds();
                                isFindSecondes = false;
                            }

                        } else {
                            int start = vhodi.getStartSeconds();
                            end = vhodi.getEndSeconds();
                            // On the last day, a segment starting after the cutoff ends the loop,
                            // and one that straddles the cutoff is trimmed to end at it.
                            if (j == (cal_day - 1) && seconds_b < start) {
                                break;
                            } else if (j == (cal_day - 1) && (seconds_b > start) && (seconds_b < end)) {
                                end = seconds_b;
                            }
                            if (last_seconds == -1) {
                                endX = last_endx;
                                end = last_seconds;
                            } else if (last_seconds < start && (last_seconds + 1) != start) {
                                startX = last_endx + (start - last_seconds) * (secondWidth);
                                endX = startX + ((end - start) * (secondWidth));
                            } else {
                                startX = last_endx;
                                endX = startX + ((end - start) * (secondWidth));
                                end = vhodi.getEndSeconds();
                            }
                        }

                        if (vhodi.getType() == NORMAL_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                        } else if (vhodi.getType() == ALARM_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
                        } else if (vhodi.getType() == MOTION_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_motion));
                        } else if (vhodi.getType() == IO_RECORD_TYPE) {
                            localPaint.setColor(getResources().getColor(R.color.timebar_time_color_io));
                        }
                        // Bars that start at or past max_Right are skipped, and bars running past
                        // it are cut at max_Right.
                        if(startX<max_Right){
                            if(endX>max_Right){
                                canvas.drawRect(startX, lineBottom + 3, max_Right, lineBottom + 25, localPaint);
                            }else{
                                canvas.drawRect(startX, lineBottom + 3, endX, lineBottom + 25, localPaint);
                            }
                        }
                        // The end x and end second are carried forward so the next segment can be
                        // positioned relative to this one.
                        last_endx = endX;
                        last_seconds = end;
                    }
                    // If no segment on this day reached the current time, the offset moves on to
                    // midnight, just as for a day with no data.
                    if (isFindSecondes) {
                        last_endx += (TimeBarUtil.getSecondes(23, 59, 59) - secondes) * secondWidth;
                        secondes = 0;
                    }
                }
            }
        }
    }

    /**
     * Segment bars are painted only after this is set to true.
     */
    public void setHasVideoTime(boolean hasVideoTime) {
        this.hasVideoTime = hasVideoTime;
    }

    public TimeBarUtil getmTimeBarUtil() {
        return mTimeBarUtil;
    }

    /**
     * Assigns the shared static helper and does not request a redraw itself.
     */
    public void setmTimeBarUtil(TimeBarUtil mtimeBarUtil) {
        mTimeBarUtil = mtimeBarUtil;
    }

}
