package com.dallatia.rxcam.timebar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Arithmetic of a playback time bar. The bar covers useDay days from the start date's midnight
 * (first time = start time) to the stop time one second before the following midnight. The
 * content is a view width plus the covered time: time T sits at
 * getStarTimePosition() + (T - first) * getOneSecWidth(), so scrolling the content by
 * (select - first) * getOneSecWidth() brings the selected time under the marker, which stays at
 * getStarTimePosition() (the middle of the view). The use type sets the label step (0: 15 min,
 * 1: 30 min, 2: 1 h, 3: 2 h, 4: 4 h); the view always shows STEPS_IN_VIEW steps.
 */
public class TimeBarUtil {

	/** Format of the alarm times reported by the push service. */
	public static final DateFormat mAlarmTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private static final int[] STEP_SECONDS = {15 * 60, 30 * 60, 60 * 60, 2 * 60 * 60, 4 * 60 * 60};
	private static final int STEPS_IN_VIEW = 6;
	private static final int DAY_SECONDS = 24 * 60 * 60;

	private int mUseDay;
	private int mUseType;
	private int mViewWidth = 0;
	private final Calendar mFirstTime = Calendar.getInstance();
	private final Calendar mStartTime = Calendar.getInstance();
	private final Calendar mStopTime = Calendar.getInstance();
	private final Calendar mSelectTime = Calendar.getInstance();
	private final Calendar mCurrFirstTime = Calendar.getInstance();
	private final Calendar mDrawFirstTime = Calendar.getInstance();

	public TimeBarUtil(int useDay, int useType) {
		init(useDay, useType);
		setStartDate(Calendar.getInstance());
	}

	/**
	 * Sets the days covered and the use type; the dates stay.
	 */
	public void init(int useDay, int useType) {
		mUseDay = useDay;
		mUseType = useType;
	}

	/**
	 * The bar starts at midnight of date's day; the selected time goes back to the start.
	 */
	public void setStartDate(Calendar date) {
		mStartTime.setTimeInMillis(date.getTimeInMillis());
		mStartTime.set(Calendar.HOUR_OF_DAY, 0);
		mStartTime.set(Calendar.MINUTE, 0);
		mStartTime.set(Calendar.SECOND, 0);
		mStartTime.set(Calendar.MILLISECOND, 0);
		long start = mStartTime.getTimeInMillis();
		mFirstTime.setTimeInMillis(start);
		mStopTime.setTimeInMillis(start);
		mStopTime.add(Calendar.DATE, mUseDay);
		mStopTime.add(Calendar.SECOND, -1);
		mSelectTime.setTimeInMillis(start);
		mCurrFirstTime.setTimeInMillis(start);
	}

	public void setDate(long firstTime, long startTime, long stopTime, long selectTime) {
		mFirstTime.setTimeInMillis(firstTime);
		mStartTime.setTimeInMillis(startTime);
		mStopTime.setTimeInMillis(stopTime);
		mSelectTime.setTimeInMillis(selectTime);
	}

	/**
	 * width is the visible width of the bar in pixels.
	 */
	public void setTimeBarWidth(int width) {
		mViewWidth = width;
	}

	/**
	 * The content width: one view width plus the covered time.
	 */
	public float getmTimeBarWidth() {
		return mViewWidth + getOneDayCount() * getOneTimeWidth();
	}

	/**
	 * The selected time for a content scrolled by scrollX pixels, kept within the bar.
	 */
	public void setSelectTime(int scrollX) {
		float secWidth = getOneSecWidth();
		if (secWidth <= 0) {
			return;
		}
		long time = mFirstTime.getTimeInMillis() + Math.round(scrollX / secWidth) * 1000L;
		mSelectTime.setTimeInMillis(Math.max(mFirstTime.getTimeInMillis(),
				Math.min(time, mStopTime.getTimeInMillis())));
	}

	public void setSelectTime(Calendar date) {
		mSelectTime.setTimeInMillis(date.getTimeInMillis());
	}

	public void resetSelectTime() {
		mSelectTime.setTimeInMillis(mStartTime.getTimeInMillis());
	}

	public Calendar getSelectTime() {
		return mSelectTime;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getFirstTime() {
		return mFirstTime;
	}

	public Calendar getStopCalendar() {
		return mStopTime;
	}

	/**
	 * Where the first recording drawn on the bar begins; the bar that draws it sets it.
	 */
	public Calendar getCurrFirstTime() {
		return mCurrFirstTime;
	}

	public int getUseDay() {
		return mUseDay;
	}

	public int getUseType() {
		return mUseType;
	}

	public void setmUseType(int useType) {
		mUseType = useType;
	}

	/**
	 * The next longer step (zooming out), at most 4.
	 */
	public int getNextType() {
		return Math.min(mUseType + 1, STEP_SECONDS.length - 1);
	}

	/**
	 * The next shorter step (zooming in), at least 0.
	 */
	public int getPreviousType() {
		return Math.max(mUseType - 1, 0);
	}

	private int getStepSeconds() {
		return STEP_SECONDS[Math.max(0, Math.min(mUseType, STEP_SECONDS.length - 1))];
	}

	/**
	 * Pixels between two labels.
	 */
	public float getOneTimeWidth() {
		return (float) mViewWidth / STEPS_IN_VIEW;
	}

	public float getOneSecWidth() {
		return getOneTimeWidth() / getStepSeconds();
	}

	/**
	 * Label steps in the covered time.
	 */
	public int getOneDayCount() {
		return mUseDay * DAY_SECONDS / getStepSeconds();
	}

	/**
	 * x of the selected-time marker in the view, and of the first time in the content.
	 */
	public int getStarTimePosition() {
		return mViewWidth / 2;
	}

	/**
	 * The time of the first label: the first time rounded up to a whole step.
	 */
	public Calendar getDrawFirstTime() {
		int step = getStepSeconds();
		int sec = getSecondes(mFirstTime.get(Calendar.HOUR_OF_DAY), mFirstTime.get(Calendar.MINUTE),
				mFirstTime.get(Calendar.SECOND));
		mDrawFirstTime.setTimeInMillis(mFirstTime.getTimeInMillis());
		mDrawFirstTime.set(Calendar.MILLISECOND, 0);
		mDrawFirstTime.add(Calendar.SECOND, (sec + step - 1) / step * step - sec);
		return mDrawFirstTime;
	}

	/**
	 * x of the first label in the content.
	 */
	public float getRemainOneTimeWidth() {
		long diff = (getDrawFirstTime().getTimeInMillis() - mFirstTime.getTimeInMillis()) / 1000;
		return getStarTimePosition() + diff * getOneSecWidth();
	}

	/**
	 * Labels that fit on the content from the first one.
	 */
	public int getAllCount() {
		float oneTimeWidth = getOneTimeWidth();
		if (oneTimeWidth <= 0) {
			return 0;
		}
		return (int) ((getmTimeBarWidth() - getRemainOneTimeWidth()) / oneTimeWidth) + 1;
	}

	public static int getSecondes(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	/**
	 * A device play time (microseconds whose UTC clock reads the recording's wall time) as local
	 * milliseconds of that wall time.
	 */
	public static long getTimeInMillis(long playTime) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(playTime / 1000);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
				utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		return local.getTimeInMillis();
	}

	/**
	 * Two digits, e.g. 7 gives "07".
	 */
	public static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateTime2Str(Calendar c) {
		return getDayOfCalendar2Str(c) + " " + getTimeOfCalendar2Str(c);
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public static String getDayOfCalendar2Str(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + pad(c.get(Calendar.MONTH) + 1) + "-" + pad(c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * "HH:mm:ss".
	 */
	public static String getTimeOfCalendar2Str(Calendar c) {
		return pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad(c.get(Calendar.MINUTE)) + ":" + pad(c.get(Calendar.SECOND));
	}

	/**
	 * The day of the month.
	 */
	public static int getTimeOfDayCalendar2Int(Calendar c) {
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getTimeOfHourCalendar2Int(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteCalendar2Int(Calendar c) {
		return c.get(Calendar.MINUTE);
	}
}
