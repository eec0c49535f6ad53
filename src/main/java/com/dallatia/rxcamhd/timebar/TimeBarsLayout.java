/*
 * Keeps four time bars in step, one per playback window, chosen by a position from 0 to 3. Each
 * window has four parts: a TimeBarUtil that holds its times and scale, a CalendarProgressBar that
 * draws the day's video info, a ShowTimeProgressBar, and a TimeBarHorizontalScrollView that
 * scrolls the bar. The constructor inflates the layout and links the parts. initTimeBarsLayout
 * must then supply the handler and the PlayVideoViewerManager before any method that reads
 * playback data. Backup builds load a day's info on a new thread and report back with handler
 * message 215, and per-second refreshes move each bar to the playback time.
 */
package com.dallatia.rxcamhd.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.owlhd.R;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeBarsLayout extends LinearLayout {
    private static final String TAG = "TimeBarsLayout";
    /**
     * One TimeBarUtil per window. The constructor hands each one to both progress bars of its
     * window, so a change made here shows in those views on their next draw.
     */
    private TimeBarUtil mTimeBarUtilOne, mTimeBarUtilTwo, mTimeBarUtilThree, mTimeBarUtilFour;
    private Handler mHandler;
    /**
     * Stays null until initTimeBarsLayout runs. Every method that fetches PlayVideoData
     * dereferences it without a check.
     */
    private PlayVideoViewerManager mPlaybackVideoViewerManager;
    /**
     * Set to UTC in init. refreshTimeBarForEachSec reads the date and time fields out of it.
     */
    private Calendar mCurrCalendar = Calendar.getInstance();

    // 第一个窗口的timebar
    private TimeBarHorizontalScrollView mTimeBarScrollViewOne;
    private CalendarProgressBar mCalendarProgressBarOne;
    private ShowTimeProgressBar mShowTimeProgressBarOne;

    // 第二个窗口的timebar
    private TimeBarHorizontalScrollView mTimeBarScrollViewTwo;
    private CalendarProgressBar mCalendarProgressBarTwo;
    private ShowTimeProgressBar mShowTimeProgressBarTwo;

    // 第三个窗口的timebar
    private TimeBarHorizontalScrollView mTimeBarScrollViewThree;
    private CalendarProgressBar mCalendarProgressBarThree;
    private ShowTimeProgressBar mShowTimeProgressBarThree;

    // 第四个窗口的timebar
    private TimeBarHorizontalScrollView mTimeBarScrollViewFour;
    private CalendarProgressBar mCalendarProgressBarFour;
    private ShowTimeProgressBar mShowTimeProgressBarFour;

    /**
     * Holds 86,399,000 milliseconds, one day less one second. refreshTimebarByTime only follows a
     * jump up to this size.
     */
    private final int totalSeconds = 24 * 60 * 60 * 1000 - 1000;
    /**
     * Reused by each refreshTimeBarForEachSec call instead of allocating a new Date every tick.
     */
    private Date mCurrDate = new Date();
    // Build count per window, so only the newest backup load applies its data.
    private final int[] mLoadSeq = new int[4];

    public TimeBarsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs before the views are looked up, so the four TimeBarUtil objects already exist
        // when setmTimeBarUtil receives them below.
        init();

        LayoutInflater.from(context).inflate(R.layout.time_bars_layout, this, true);
        mTimeBarScrollViewOne = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_one);
        mCalendarProgressBarOne = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_one);
        // The first argument is the window position, matching the indexes that initTimeBarsLayout
        // and the mLoadSeq slots use.
        mCalendarProgressBarOne.setmTimeBarUtil(0, mTimeBarUtilOne);
        mShowTimeProgressBarOne = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_one);
        mShowTimeProgressBarOne.setmTimeBarUtil(mTimeBarUtilOne);

        // 设置第二个窗口的timebar及相关的view
        mTimeBarScrollViewTwo = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_two);
        mCalendarProgressBarTwo = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_two);
        mCalendarProgressBarTwo.setmTimeBarUtil(1, mTimeBarUtilTwo);
        mShowTimeProgressBarTwo = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_two);
        mShowTimeProgressBarTwo.setmTimeBarUtil(mTimeBarUtilTwo);

        // 设置第三个窗口的timebar及相关的view
        mTimeBarScrollViewThree = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_three);
        mCalendarProgressBarThree = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_three);
        mCalendarProgressBarThree.setmTimeBarUtil(2, mTimeBarUtilThree);
        mShowTimeProgressBarThree = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_three);
        mShowTimeProgressBarThree.setmTimeBarUtil(mTimeBarUtilThree);

        // 设置第四个窗口的timebar及相关的view
        mTimeBarScrollViewFour   = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_four);
        mCalendarProgressBarFour = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_four);
        mCalendarProgressBarFour.setmTimeBarUtil(3, mTimeBarUtilFour);
        mShowTimeProgressBarFour = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_four);
        mShowTimeProgressBarFour.setmTimeBarUtil(mTimeBarUtilFour);

        // 设置timebarview的相互关系
        mTimeBarScrollViewOne.setTimeBarView(null,
                mTimeBarScrollViewTwo,
                mTimeBarScrollViewThree,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewTwo.setTimeBarView(mTimeBarScrollViewOne,
                null,
                mTimeBarScrollViewThree,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewThree.setTimeBarView(mTimeBarScrollViewOne,
                mTimeBarScrollViewTwo,
                null,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewFour.setTimeBarView(mTimeBarScrollViewOne,
                mTimeBarScrollViewTwo,
                mTimeBarScrollViewThree,
                null);
    }

    private void init(){
        // Only the calendar's zone changes here. Its instant stays the construction time until
        // refreshTimeBarForEachSec sets it.
        mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();

        // All four bars start alike. The same Calendar c, holding the current date and time, is
        // passed as every start date.
        mTimeBarUtilOne = new TimeBarUtil(1, 2);
        mTimeBarUtilOne.setStartDate(c);
        mTimeBarUtilTwo = new TimeBarUtil(1, 2);
        mTimeBarUtilTwo.setStartDate(c);
        mTimeBarUtilThree = new TimeBarUtil(1, 2);
        mTimeBarUtilThree.setStartDate(c);
        mTimeBarUtilFour = new TimeBarUtil(1, 2);
        mTimeBarUtilFour.setStartDate(c);
    }
    /**
     * Call this once, after construction and before building or refreshing any bar. Each scroll
     * view gets its own window's ShowTimeProgressBar and TimeBarUtil, its index 0 to 3, and the
     * shared handler and manager.
     */
    public void initTimeBarsLayout(Handler handler, PlayVideoViewerManager playbackVideoViewerManager) {
        this.mHandler = handler;
        this.mPlaybackVideoViewerManager = playbackVideoViewerManager;

        mTimeBarScrollViewOne.init(mShowTimeProgressBarOne, mHandler, mTimeBarUtilOne, 0, mPlaybackVideoViewerManager);
        mTimeBarScrollViewTwo.init(mShowTimeProgressBarTwo, mHandler, mTimeBarUtilTwo, 1, mPlaybackVideoViewerManager);
        mTimeBarScrollViewThree.init(mShowTimeProgressBarThree, mHandler, mTimeBarUtilThree, 2, mPlaybackVideoViewerManager);
        mTimeBarScrollViewFour.init(mShowTimeProgressBarFour, mHandler, mTimeBarUtilFour, 3, mPlaybackVideoViewerManager);
    }

    /**
     * bIsMax is a Boolean, so a null argument throws NullPointerException when it is unboxed. True
     * moves every bar to its next scale type and false to its previous one.
     */
    public void resetUserType(int width, boolean isBackupPlay, Boolean bIsMax) {
        if(bIsMax) {
            mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getNextType());
            mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getNextType());
            mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getNextType());
            mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getNextType());
        } else {
            mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getPreviousType());
            mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getPreviousType());
            mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getPreviousType());
            mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getPreviousType());
        }

        // The rebuild must come after the type change and before scrolling, so that scrollTimeBar
        // uses the new one-second width.
        this.buildTimeBar(width, isBackupPlay);

        scrollTimeBar(mTimeBarUtilOne, mTimeBarScrollViewOne);
        scrollTimeBar(mTimeBarUtilTwo, mTimeBarScrollViewTwo);
        scrollTimeBar(mTimeBarUtilThree, mTimeBarScrollViewThree);
        scrollTimeBar(mTimeBarUtilFour, mTimeBarScrollViewFour);
    }

    private void scrollTimeBar(TimeBarUtil timeBarUtil, TimeBarHorizontalScrollView horizontalScrollView){
        // Uses the distance from the start time, not from the first time that refreshTimebarByTime
        // uses.
        long timediff = (timeBarUtil.getSelectTime().getTimeInMillis() - timeBarUtil.getStartTime().getTimeInMillis());
        horizontalScrollView.setRefresh(true);
        // Milliseconds are cut to whole seconds before scaling. For example, 90,500 ms with a
        // one-second width of 2 gives 90 * 2 = 180 px.
        horizontalScrollView.scrollTo((int) (timediff/1000 * timeBarUtil.getOneSecWidth()), 0);
    }

    /**
     * If the window has played something, its year, month and day are used. Otherwise today is
     * kept. The bar is then rebuilt without backup data and scrolled to its left edge.
     */
    public void buildDefaultTimeBarbyPos(int positon){
        Calendar c = Calendar.getInstance();
        PlayVideoData playVideoDatap = mPlaybackVideoViewerManager.getPlayVideoData(positon);
        if (playVideoDatap.isPlayed()){
            int oyear = playVideoDatap.getYear();
            int oMonth = playVideoDatap.getMonth();
            int oDay = playVideoDatap.getDay();
            // The stored month is 1-based, so 1 is subtracted for Calendar. set with three fields
            // keeps the hour, minute and second of now.
            c.set(oyear, oMonth-1, oDay);
        }
        // Any position other than 0 to 3 does nothing.
        if (positon == 0){
            mTimeBarUtilOne.setStartDate(c);
            // A width of -1 keeps the current layout width. false clears the has-video flag and
            // only redraws.
            buildOneTimeBar(positon, -1, false, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
            mTimeBarScrollViewOne.scrollTo(0, 0);
        }else if(positon == 1) {
            mTimeBarUtilTwo.setStartDate(c);
            buildOneTimeBar(positon, -1, false, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
            mTimeBarScrollViewTwo.scrollTo(0, 0);
        }else if(positon == 2) {
            mTimeBarUtilThree.setStartDate(c);
            buildOneTimeBar(positon, -1, false, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
            mTimeBarScrollViewThree.scrollTo(0, 0);
        }else if(positon == 3) {
            mTimeBarUtilFour.setStartDate(c);
            buildOneTimeBar(positon, -1, false, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
            mTimeBarScrollViewFour.scrollTo(0, 0);
        }
    }

    /**
     * Only resets the four start dates to now. Nothing is rebuilt or redrawn here, so callers must
     * build or invalidate afterwards.
     */
    public void setDateDefault(){
        Calendar c = Calendar.getInstance();
        mTimeBarUtilOne.setStartDate(c);
        mTimeBarUtilTwo.setStartDate(c);
        mTimeBarUtilThree.setStartDate(c);
        mTimeBarUtilFour.setStartDate(c);
    }

    // 初始化timebar
    public void buildTimeBar(int weight, boolean isBackupPlay) {
        buildOneTimeBar(0, weight, isBackupPlay, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
        buildOneTimeBar(1, weight, isBackupPlay, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
        buildOneTimeBar(2, weight, isBackupPlay, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
        buildOneTimeBar(3, weight, isBackupPlay, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
    }

    private void buildOneTimeBar(final int position, int weight, Boolean isBackupPlay, TimeBarUtil timeBarUtil,
                                 final CalendarProgressBar mCalendarProgressBar, ShowTimeProgressBar mShowTimeProgressBar) {
        // a width of -1 keeps the current layout width
        if (weight != -1) {
            ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
            timeBarUtil.setTimeBarWidth(weight);
            params.width = (int) timeBarUtil.getmTimeBarWidth();
            mCalendarProgressBar.setLayoutParams(params);
        }

        final int seq;
        synchronized (mLoadSeq) {
            // Every build bumps the window's counter, including non-backup builds. A non-backup
            // build therefore also cancels any backup load still running for that window. A
            // position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
            seq = ++mLoadSeq[position];
        }
        // Set before the load starts, so the bar already knows which mode it is in while the data
        // is still on its way.
        mCalendarProgressBar.setHasVideoTime(isBackupPlay);
        if (isBackupPlay) {
            new Thread() {
                public void run() {
                    // The play data is read on the worker thread, when it runs, and not at the
                    // time of the call.
                    PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
                    VideoOneDayInfo videoOneDayInfo = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(
                            playVideoData.getDvrId(),
                            playVideoData.getChannel(),
                            playVideoData.getYear(),
                            playVideoData.getMonth(),
                            playVideoData.getDay());
                    synchronized (mLoadSeq) {
                        // The check and setData share one lock, so a newer build cannot bump the
                        // counter between them. For example, builds 1 and 2 start and load 1
                        // finishes last: it finds counter 2 and drops its result.
                        if (seq != mLoadSeq[position]) {
                            return;
                        }
                        mCalendarProgressBar.setData(
                                playVideoData.getDvrId(),
                                playVideoData.getChannel(),
                                videoOneDayInfo);
                    }

                    // The message goes out only after the data is set, and only from a load that
                    // was not dropped. arg1 tells the receiver which window changed.
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 215;
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            // Without backup data there is nothing to load, so both bars of the window are redrawn
            // at once.
            mCalendarProgressBar.invalidate();
            mShowTimeProgressBar.invalidate();
        }
    }

    // 通过时间绘制timebar
    public void buildTimeBarByTime(int position) {
        // -1 means no window is selected.
        if (position == -1) {
            return;
        }

        Calendar c = Calendar.getInstance();
        PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
        int year = playVideoData.getYear();
        int month = playVideoData.getMonth();
        int day = playVideoData.getDay();
        // Unlike buildDefaultTimeBarbyPos, this always uses the date from the play data, whether
        // or not the window has played. The month is converted from 1-based.
        c.set(year, month-1, day);

        if(position == 0) {
            mTimeBarUtilOne.setStartDate(c);
            // Always backup mode, so the day's info is loaded again on a background thread for
            // this one window.
            buildOneTimeBar(position, -1, true, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
            mTimeBarScrollViewOne.scrollTo(0, 0);
        } else if(position == 1) {
            mTimeBarUtilTwo.setStartDate(c);
            buildOneTimeBar(position, -1, true, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
            mTimeBarScrollViewTwo.scrollTo(0, 0);
        } else if (position == 2) {
            mTimeBarUtilThree.setStartDate(c);
            buildOneTimeBar(position, -1, true, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
            mTimeBarScrollViewThree.scrollTo(0, 0);
        } else if (position == 3) {
            mTimeBarUtilFour.setStartDate(c);
            buildOneTimeBar(position, -1, true, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
            mTimeBarScrollViewFour.scrollTo(0, 0);
        }
    }


    /**
     * Only scrolls to the left edge. Times and data are left as they are.
     */
    public void resetScollTo(int position){
        if(position == 0) {
            mTimeBarScrollViewOne.scrollTo(0, 0);
        } else if(position == 1) {
            mTimeBarScrollViewTwo.scrollTo(0, 0);
        } else if (position == 2) {
            mTimeBarScrollViewThree.scrollTo(0, 0);
        } else if (position == 3) {
            mTimeBarScrollViewFour.scrollTo(0, 0);
        }
    }

    /**
     * Redraws both bars of one window. Other positions are ignored.
     */
    public void invalidateTimeBarByPos(int position) {
        if (position == 0) {
            mCalendarProgressBarOne.invalidate();
            mShowTimeProgressBarOne.invalidate();
        } else if (position == 1) {
            mCalendarProgressBarTwo.invalidate();
            mShowTimeProgressBarTwo.invalidate();
        } else if (position == 2) {
            mCalendarProgressBarThree.invalidate();
            mShowTimeProgressBarThree.invalidate();
        } else if (position == 3) {
            mCalendarProgressBarFour.invalidate();
            mShowTimeProgressBarFour.invalidate();
        }
    }

    /**
     * Redraws only the current-time bar of one window.
     */
    public void invalidatemShowTimeProgressBarByPos(int position) {
        if (position == 0) {
            mShowTimeProgressBarOne.invalidate();
        } else if (position == 1) {
            mShowTimeProgressBarTwo.invalidate();
        } else if (position == 2) {
            mShowTimeProgressBarThree.invalidate();
        } else if (position == 3) {
            mShowTimeProgressBarFour.invalidate();
        }
    }

    public void invalidateCalendarProgressBars() {
        mCalendarProgressBarOne.invalidate();
        mCalendarProgressBarTwo.invalidate();
        mCalendarProgressBarThree.invalidate();
        mCalendarProgressBarFour.invalidate();
    }

    public void invalidatemShowTimeProgressBars() {
        mShowTimeProgressBarOne.invalidate();
        mShowTimeProgressBarTwo.invalidate();
        mShowTimeProgressBarThree.invalidate();
        mShowTimeProgressBarFour.invalidate();
    }

    /**
     * Skipped while the window's user is dragging its bar, so playback ticks do not pull the bar
     * away from the drag.
     */
    public void refreshTimeBarForEachSec(long date, int position){
        PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
        if (!playVideoData.isDragingTimeBar()){
            // date is divided by 1000 before it is used as milliseconds. For example, 5,000,000
            // becomes 5,000 ms.
            mCurrDate.setTime(date/1000);
            mCurrCalendar.setTime(mCurrDate);
            Calendar c = Calendar.getInstance();

            // The fields are read in UTC and set into a calendar in the device zone. The
            // wall-clock time is kept and the instant moves by the zone offset. The milliseconds
            // are not part of set, so they stay at the current time's value.
            c.set(mCurrCalendar.get(Calendar.YEAR),
                    mCurrCalendar.get(Calendar.MONTH),
                    mCurrCalendar.get(Calendar.DAY_OF_MONTH),
                    mCurrCalendar.get(Calendar.HOUR_OF_DAY),
                    mCurrCalendar.get(Calendar.MINUTE),
                    mCurrCalendar.get(Calendar.SECOND));

            long currt = c.getTimeInMillis();

            if (position == 0){
                refreshTimebarByTime(currt, mTimeBarUtilOne, mTimeBarScrollViewOne, mShowTimeProgressBarOne);
            }else if (position == 1){
                refreshTimebarByTime(currt, mTimeBarUtilTwo, mTimeBarScrollViewTwo, mShowTimeProgressBarTwo);
            }else if (position == 2){
                refreshTimebarByTime(currt, mTimeBarUtilThree, mTimeBarScrollViewThree, mShowTimeProgressBarThree);
            }else if (position == 3){
                refreshTimebarByTime(currt, mTimeBarUtilFour, mTimeBarScrollViewFour, mShowTimeProgressBarFour);
            }
        }
    }

    private void refreshTimebarByTime(long currt, TimeBarUtil timeBarUtil, TimeBarHorizontalScrollView timeBarScrollView, ShowTimeProgressBar showTimeProgressBar){
        long difft = Math.abs(timeBarUtil.getSelectTime().getTimeInMillis() - currt);
        // Moves only when the gap is more than 500 ms and no more than a day less one second. For
        // example, a selected time 1,000 ms behind moves, while 300 ms behind or 2 days behind is
        // ignored.
        if (difft <= totalSeconds && difft > 500){
            timeBarUtil.getSelectTime().setTimeInMillis(currt);
            long timediff = (timeBarUtil.getSelectTime().getTimeInMillis() - timeBarUtil.getFirstTime().getTimeInMillis());
            timeBarScrollView.setRefresh(true);
            // The offset is measured from the first time, in whole seconds times the one-second
            // width, as in scrollTimeBar.
            timeBarScrollView.scrollTo((int) (timediff/1000 * timeBarUtil.getOneSecWidth()), 0);
            // Only the current-time bar is redrawn. The calendar bar's data is unchanged.
            showTimeProgressBar.invalidate();
        }
    }

    /**
     * Swaps what two windows show: the calendar bars' device id, channel, day info and has-video
     * flag, then the four times of their TimeBarUtil objects. The scroll positions and the
     * mLoadSeq counters are not swapped. A position outside 0 to 3 makes a lookup return null and
     * the first dereference throws.
     */
    public void exchangeTimeBarData(int posA, int posB) {
        CalendarProgressBar calendarProgressBarA = getCalendarProgressBar(posA);
        CalendarProgressBar calendarProgressBarB = getCalendarProgressBar(posB);
        int dvrIdA = calendarProgressBarA.getDvrId();
        int channelIdA = calendarProgressBarA.getChannel();
        VideoOneDayInfo videoOneDayInfoA = calendarProgressBarA.getmVideoOneDayInfo();
        boolean hasVideoTimeA = calendarProgressBarA.isHasVideoTime();

        calendarProgressBarA.setData(
                calendarProgressBarB.getDvrId(),
                calendarProgressBarB.getChannel(),
                calendarProgressBarB.getmVideoOneDayInfo(),
                calendarProgressBarB.isHasVideoTime());

        calendarProgressBarB.setData(
                dvrIdA,
                channelIdA,
                videoOneDayInfoA,
                hasVideoTimeA);

        TimeBarUtil timeBarUtilA = getTimeBarUtil(posA);
        TimeBarUtil timeBarUtilB = getTimeBarUtil(posB);
        // These "A" variables hold B's values. They are saved first because B is overwritten
        // before A.
        long oldStartTimeA = timeBarUtilB.getStartTime().getTimeInMillis();
        long oldFirstTimeA = timeBarUtilB.getFirstTime().getTimeInMillis();
        long oldStopTimeA = timeBarUtilB.getStopCalendar().getTimeInMillis();
        long oldSelectTimeA = timeBarUtilB.getSelectTime().getTimeInMillis();
        // The setDate argument order is first, start, stop, select, not the order of the saves
        // above.
        timeBarUtilB.setDate(timeBarUtilA.getFirstTime().getTimeInMillis(),
                timeBarUtilA.getStartTime().getTimeInMillis(),
                timeBarUtilA.getStopCalendar().getTimeInMillis(),
                timeBarUtilA.getSelectTime().getTimeInMillis());

        timeBarUtilA.setDate(oldFirstTimeA, oldStartTimeA, oldStopTimeA, oldSelectTimeA);

        invalidateTimeBarByPos(posB);
        invalidateTimeBarByPos(posA);
    }

    /**
     * Returns null for any position outside 0 to 3, and the caller must check for it.
     */
    public TimeBarUtil getTimeBarUtil(int position) {
        switch (position) {
            case 0:
                return mTimeBarUtilOne;
            case 1:
                return mTimeBarUtilTwo;
            case 2:
                return mTimeBarUtilThree;
            case 3:
                return mTimeBarUtilFour;
        }
        return null;
    }

    private CalendarProgressBar getCalendarProgressBar(int position) {
        switch (position) {
            case 0:
                return mCalendarProgressBarOne;
            case 1:
                return mCalendarProgressBarTwo;
            case 2:
                return mCalendarProgressBarThree;
            case 3:
                return mCalendarProgressBarFour;
        }
        return null;
    }

    /**
     * Calls sendMessageDelayed on every scroll view except the one whose getmIndex equals posMove.
     * A value that matches no index reaches all four.
     */
    public void sendMessageDelayedAll(int posMove) {
        if (posMove != mTimeBarScrollViewOne.getmIndex()){
            mTimeBarScrollViewOne.sendMessageDelayed();
        }
        if (posMove != mTimeBarScrollViewTwo.getmIndex()){
            mTimeBarScrollViewTwo.sendMessageDelayed();
        }
        if (posMove != mTimeBarScrollViewThree.getmIndex()){
            mTimeBarScrollViewThree.sendMessageDelayed();
        }
        if (posMove != mTimeBarScrollViewFour.getmIndex()){
            mTimeBarScrollViewFour.sendMessageDelayed();
        }
    }
}
