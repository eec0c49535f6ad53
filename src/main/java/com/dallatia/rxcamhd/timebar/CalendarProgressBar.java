/*
 * Draws a horizontal time ruler and, below it, coloured bars for recorded video, taking every
 * scale value from the TimeBarUtil set through setmTimeBarUtil. onDraw first draws a label and a
 * tick for each of getAllCount ticks, stepping the hour and minute by an interval chosen by the
 * util's use type. Then, if hasVideoTime is set and the VideoOneDayInfo matches this bar's DVR id,
 * channel and the date of the util's first time, it walks that day's recording intervals and
 * paints each one. While doing so it writes the start of the first drawn recording back into the
 * util's current first time. Nothing is drawn until a TimeBarUtil is set.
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
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;

import java.util.Calendar;
import java.util.List;

public class CalendarProgressBar extends ImageView {

	private static String TAG = CalendarProgressBar.class.getSimpleName();
	private int mLayoutHeight;
	private TimeBarUtil mTimeBarUtil;
	private int mIndex = 0;
	private Paint localPaint = new Paint();
	private Calendar startTime = Calendar.getInstance();
	private float secondWidth;
	private float oneTimeWidth;
	private Calendar drawTime;
	private int startDay;
	private int stopDay;
	private int lineTop;
	private int lineBottom;
	private int hourTop;
	private int hour;
	private float remainMinuteWidth;
	private boolean hasVideoTime = false;
	private int dvrId = -1;
	private int channel = -1;
	private VideoOneDayInfo mVideoOneDayInfo;
	private Rect localRect = new Rect();
	private StringBuffer strBuffer = new StringBuffer();
	/**
	 * Type codes compared with VideoHourOfDayInfo.getType to choose a segment colour. Any other
	 * type keeps whatever colour the paint last had.
	 */
	private static final int NORMAL_RECORD_TYPE = 1;
	private static final int ALARM_RECORD_TYPE = 2;
	private static final int MOTION_RECORD_TYPE = 4;
	private static final int IO_RECORD_TYPE = 8;
	
	public CalendarProgressBar(Context context) {
		super(context);
	}
	
	public CalendarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(int dvrId, int channel, VideoOneDayInfo oneDayInfo) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.mVideoOneDayInfo = oneDayInfo;
	}
	
	/**
	 * Also sets hasVideoTime, which gates the recording pass in onDraw. The three-argument form
	 * leaves that flag as it was.
	 */
	public void setData(int dvrId, int channel, VideoOneDayInfo oneDayInfo, boolean useRemote) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.mVideoOneDayInfo = oneDayInfo;
		this.hasVideoTime = useRemote;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Vertical layout comes from the height. For a height of 100, lineBottom is 69, ticks span
		// 66 to 69, and labels sit on baseline 63.
		mLayoutHeight = getMeasuredHeight();
		lineBottom = mLayoutHeight*3/4-6;
		lineTop = lineBottom-3;
		hourTop = lineTop-3;
		
        if (mTimeBarUtil == null) {
			return;
		}
        startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
        secondWidth = mTimeBarUtil.getOneSecWidth();
        oneTimeWidth = mTimeBarUtil.getOneTimeWidth();
        drawTime = mTimeBarUtil.getDrawFirstTime();
        // startDay moves forward each time the labels pass midnight, but never past stopDay.
        startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
        stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());
        hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
        remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth();
		// timeCount is the number of ticks to draw. minuteWidth is the tick count of one day and
		// is used below to find the x where the day ends.
		int timeCount = mTimeBarUtil.getAllCount();
		int minuteWidth = mTimeBarUtil.getOneDayCount();
		
	    int tempHour = hour; // 用于判断是否跨过0点
	    int minute = 0;
		// Tick i sits at remainMinuteWidth + i * oneTimeWidth, and its label is centred over it by
		// subtracting half the text width. With offset 10, tick width 50 and label width 30, tick
		// 2 is at x 110 and its label starts at 95.
		for(int i = 0; i < timeCount; i++) {
			localPaint.setColor(Color.GRAY);
			localPaint.setTextSize(mLayoutHeight/4);
			strBuffer.delete(0, strBuffer.length());
			// The use type sets the label step: 1 gives 30 minutes, 0 gives 15 minutes, 4 gives 4
			// hours, 3 gives 2 hours, and any other value gives 1 hour.
			int timeBarUseType = mTimeBarUtil.getUseType();
			switch(timeBarUseType) {
			case 1:
				strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(minute));
				localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
				float fontWidth = (localRect.right-localRect.left)/2.0F;
				canvas.drawText(strBuffer.toString(), (remainMinuteWidth)+(oneTimeWidth*i)-fontWidth, hourTop, localPaint);
				// Half-hour step: 10:00 is followed by 10:30, then 11:00. When the hour reaches 24
				// it wraps to 0, so 23:30 is followed by 00:00.
				if(minute == 30) {
					tempHour = hour;
					hour++;
					minute = 0;
				} else {
					minute = 30;
				}
				if (tempHour != hour) {
				    if (hour == 24) {
	                    if (startDay < stopDay) {
	                        startDay++;
	                    }
	                    hour = hour%24;
                    }
				}
				break;
			case 0:
				strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(minute));
				localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
				float textWidth = (localRect.right-localRect.left)/2.0F;
				canvas.drawText(strBuffer.toString(), (remainMinuteWidth)+(oneTimeWidth*i)-textWidth, hourTop, localPaint);
				// Quarter-hour cycle: 0, 15, 30, 45, then the next hour at 0, with the same wrap
				// at 24.
				if(minute == 15) {
					minute = 30;
				} else if(minute == 30) {
					minute = 45;
				} else if(minute == 45) {
					tempHour = hour;
					hour++;
					minute = 0;
				} else if(minute == 0) {
					minute = 15;
				}
				if (tempHour != hour) {
				    if (hour == 24) {
				        if (startDay < stopDay) {
				            startDay++;
				        }
				        hour = hour%24;
				    }
				}
				break;
			case 4:
                strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                float fontWidth5 = (localRect.right-localRect.left)/2.0F;
                canvas.drawText(strBuffer.toString(), (remainMinuteWidth)+(oneTimeWidth*i)-fontWidth5, hourTop, localPaint);
                // Four-hour step taken modulo 24, so 22:00 is followed by 02:00. The day moves
                // forward whenever the sum reaches 24 or more.
                if (hour + 4 >= 24) {
                    if (startDay < stopDay) {
                        startDay++;
                    }
                }
                hour = (hour+4)%24;
                break;
			case 3:
				strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
				localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
				float textWidth2 = (localRect.right-localRect.left)/2.0F;
				canvas.drawText(strBuffer.toString(), (remainMinuteWidth)+(oneTimeWidth*i)-textWidth2, hourTop, localPaint);
				// Two-hour step taken modulo 24, so 23:00 is followed by 01:00.
				if (hour + 2 >= 24) {
				    if (startDay < stopDay) {
                        startDay++;
                    }
				}
				hour = (hour+2)%24;
				break;
			default:
				strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
				localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
				float textWidth1 = (localRect.right-localRect.left)/2.0F;
				canvas.drawText(strBuffer.toString(), (remainMinuteWidth)+(oneTimeWidth*i)-textWidth1, hourTop, localPaint);
				// One-hour step. Only 23 can reach 24 here, so an equality test is enough to catch
				// the wrap.
				if (hour + 1 == 24) {
                    if (startDay < stopDay) {
                        startDay++;
                    }
                }
				hour = (hour+1)%24;
				break;
			}
			
			// 画时间轴的刻度
			localPaint.setColor(Color.YELLOW);
            canvas.drawRect(remainMinuteWidth+(oneTimeWidth*i), lineTop, remainMinuteWidth+(oneTimeWidth*i)+1, lineBottom, localPaint);
		}
        
		// 画录像时间
		if (hasVideoTime && mVideoOneDayInfo != null) {
            // Right edge of the day on the bar; segments are clipped to it. For example, 24 ticks
            // of width 50 with offset 10 give 1210.
            float timeBarEndX = oneTimeWidth*minuteWidth+remainMinuteWidth;
            Calendar startCalendar = Calendar.getInstance();
            // The date is read from the util's first time, and the month is shifted to 1-based
            // before being compared with the day info.
            startCalendar.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
            int year = startCalendar.get(Calendar.YEAR);
            int month = startCalendar.get(Calendar.MONTH)+1;
            int day = startCalendar.get(Calendar.DATE);
            int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = startCalendar.get(Calendar.MINUTE);
            int second = startCalendar.get(Calendar.SECOND);
            // The start and end seconds are on the same scale as VideoHourOfDayInfo's start and
            // end seconds, which they are compared against below.
            int timeBarStartSecond = TimeBarUtil.getSecondes(hour, startMinute, second);
            int timeBarEndSecond = TimeBarUtil.getSecondes(23, 59, 59);
            // The info must be non-empty and match the DVR id, channel, year, month and day. If it
            // does not, the else branch draws nothing.
            boolean isLeagleOneDayInfo = mVideoOneDayInfo != null && mVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0 
                    && mVideoOneDayInfo.getDvrId() == dvrId 
                    && mVideoOneDayInfo.getChannel() == channel 
                    && mVideoOneDayInfo.getYear() == year
                    && mVideoOneDayInfo.getMonth() == month
                    && mVideoOneDayInfo.getDay() == day;
            if (isLeagleOneDayInfo && mVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                List<VideoHourOfDayInfo> dayInfoList = mVideoOneDayInfo.getVideoHourOfDayInfoList();
                int totalSize = dayInfoList.size();
                float totalStartX = 0;
                float endX = 0;
                boolean isFirst = true;
                int preEndSecond = -1;
                // The list is treated as ordered by start time. The loop stops at the first
                // interval that begins after timeBarEndSecond.
                for (int i = 0; i < totalSize; i++) {
                    VideoHourOfDayInfo hourOfDayInfo = dayInfoList.get(i);
                    // Until the first drawable interval is found, intervals that end before the
                    // bar's start second match neither branch and add no width.
                    if (isFirst) {
                        // Interval containing the start: the segment begins at the marker x and
                        // runs for the remaining seconds. With start 3600, interval 3000 to 4200,
                        // secondWidth 0.5 and marker 400, it spans 400 to 700.
                        if (timeBarStartSecond >= hourOfDayInfo.getStartSeconds()
                                && timeBarStartSecond <= hourOfDayInfo.getEndSeconds()) {
                            totalStartX += mTimeBarUtil.getStarTimePosition();
                            endX = totalStartX + (hourOfDayInfo.getEndSeconds()-timeBarStartSecond)*secondWidth;
                            preEndSecond = hourOfDayInfo.getEndSeconds();
                            isFirst = false;
                            mTimeBarUtil.getCurrFirstTime().set(year, month-1, day, hour, startMinute, second);
                        } else if (timeBarStartSecond < hourOfDayInfo.getStartSeconds()) {
                            totalStartX += mTimeBarUtil.getStarTimePosition();
                            totalStartX += (hourOfDayInfo.getStartSeconds()-timeBarStartSecond)*secondWidth;
                            endX = totalStartX + (hourOfDayInfo.getEndSeconds()-hourOfDayInfo.getStartSeconds())*secondWidth;
                            preEndSecond = hourOfDayInfo.getEndSeconds();
                            isFirst = false;
                            mTimeBarUtil.getCurrFirstTime().set(year, month-1, day, hourOfDayInfo.getStartHour(), hourOfDayInfo.getStartMinute(), hourOfDayInfo.getStartSecond());
                        }
                    } else {
                        int startSecond = hourOfDayInfo.getStartSeconds();
                        int endSecond = hourOfDayInfo.getEndSeconds();
                        // An interval that starts after 23:59:59 ends the loop. One that straddles
                        // 23:59:59 is trimmed to it.
                        if (timeBarEndSecond < startSecond) {
                            break;
                        } else if (timeBarEndSecond > startSecond && timeBarEndSecond < endSecond) {
                            endSecond = timeBarEndSecond;
                        }
                        if (preEndSecond != -1) {
                            // If the next start is more than one second after the previous end, a
                            // gap is left; otherwise the segment continues from endX. For example,
                            // previous end 4600 at x 900 and next interval 4700 to 4800 at 0.5
                            // give 950 to 1000.
                            if (preEndSecond < startSecond && preEndSecond+1 != startSecond) {
                                totalStartX = endX + (startSecond - preEndSecond)*secondWidth;
                                endX = totalStartX + (endSecond-startSecond)*secondWidth;
                                preEndSecond = endSecond;
                            } else {
                                totalStartX = endX;
                                endX = totalStartX + (endSecond-hourOfDayInfo.getStartSeconds())*secondWidth;
                                preEndSecond = hourOfDayInfo.getEndSeconds();
                            }
                        }
                    }
                    if (hourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {
                        localPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                    } else if (hourOfDayInfo.getType() == ALARM_RECORD_TYPE) {
                        localPaint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
                    } else if (hourOfDayInfo.getType() == MOTION_RECORD_TYPE) {
                        localPaint.setColor(getResources().getColor(R.color.timebar_time_color_motion));
                    } else if (hourOfDayInfo.getType() == IO_RECORD_TYPE) {
                        localPaint.setColor(getResources().getColor(R.color.timebar_time_color_io));
                    }
                    // A segment is drawn only if it starts left of the day's end, clipped to that
                    // end, as a band from lineBottom+3 to lineBottom+25 below the ticks.
                    if (totalStartX < timeBarEndX) {
                        if(endX > timeBarEndX) {
                            canvas.drawRect(totalStartX, lineBottom+3, timeBarEndX, lineBottom+25, localPaint);
                        } else {
                            canvas.drawRect(totalStartX, lineBottom+3, endX, lineBottom+25, localPaint);
                        }
                    }
                }
            } else {
                int timeBarEndCount = TimeBarUtil.getSecondes(23, 59, 59);
                float nextTimeBarSecondWidth = secondWidth;
                
            }
        }
	}
	
    public void setHasVideoTime(boolean hasVideoTime) {
        this.hasVideoTime = hasVideoTime;
    }

    public boolean isHasVideoTime() {
        return hasVideoTime;
    }
    
    public int getDvrId() {
        return dvrId;
    }

    public void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public VideoOneDayInfo getmVideoOneDayInfo() {
        return mVideoOneDayInfo;
    }

    public void setmVideoOneDayInfo(VideoOneDayInfo mVideoOneDayInfo) {
        this.mVideoOneDayInfo = mVideoOneDayInfo;
    }

    public TimeBarUtil getmTimeBarUtil() {
        return mTimeBarUtil;
    }

    public void setmTimeBarUtil(int index, TimeBarUtil mTimeBarUtil) {
        mIndex = index;
        this.mTimeBarUtil = mTimeBarUtil;
    }
}
