/*
 * Lets the user choose a device channel, then shows a month calendar of recordings and opens
 * remote playback for a day the calendar flags. Choosing goes through ChannelSetActivity for a
 * result; onResume reads the reply, finds the device by name and asks SCDevice for that month. The
 * answer arrives through the DataObserver callback viewInfoUpdate, is posted to the handler as
 * message 207, and is applied only when its dvr id and request flag match the latest request.
 * Months with recordings are cached per device name, year, month and channel, and a cached month
 * is replayed through the same 207 path instead of asking the device again. The observer is
 * registered in onResume and removed in onStop.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaybackVideosActivity extends AppBaseActivity implements CalendarView.OnMonthChangeListener,
        CalendarLayout.OnDayClickListener, DataObserver {
    private final static String TAG = "PlaybackVideosActivity";

    private CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;
    private TextView month;
    private Button deviceInfoBtn;
    private DevicesManager devManager = null;
    public SCDevice scDevice = null;
    private DataUpdater mDataUpdater;
    private Handler mHandler = null;
    private Intent replyIntent = null;
    private ProgressDialog waitDialog;
    private EyeHomeDevice device = null;
    private UserRightParam usrRight;
    private String deviceName = "";
    /**
     * Zero-based channel from ChannelSetActivity; stays -1 until a reply arrives, and device stays
     * null until then too.
     */
    private int playChannelNum = -1;

    private boolean isPush = false;
    /**
     * Set by onDayClick; startPlay does nothing unless the tapped cell is flagged.
     */
    private boolean hasVideoMedia = false;

    private ProgressDialog searchProgress;
    /**
     * Cache of months that returned recordings, one entry per device name, year, month and
     * channel; entries are added but never replaced or removed.
     */
    private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<SearchDeviceDaysData>();
    private TextView playbackTypeText;
    private Spinner playbackType;
    private RelativeLayout playbackTypeLayout;

    /**
     * Playback type flag sent to RemoteVideoPlayActivity; 255 matches spinner position 0, the
     * default selection.
     */
    private int playType = 255;
    private int playYear;
    private int playMonth;
    private int playDay;
    private int playHour;
    private int playMin;
    private int playSec;
    /**
     * Timestamp tag of the newest month request; a result carrying any other flag is discarded in
     * progressSearchDaysResult.
     */
    private long playFlay = 0;

    private ArrayAdapter<String> playbackTypeSpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playbackvideos);

        initView();

        initHeadListener();

        mHandler = new ProcessHandler(this);
        initDevice();
    }

    /**
     * Each singleton is fetched only when this instance's field is null, which wires the data
     * updater into SCDevice before onResume registers this activity as its observer.
     */
    private void initDevice() {
        if (devManager == null) {
            devManager = DevicesManager.getInstance(this);
        }

        if (scDevice == null) {
            scDevice = SCDevice.getInstance();
            scDevice.init();
        }

        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            scDevice.setDataUpdater(mDataUpdater);
        }
    }

    /**
     * Runs from onCreate after initView, so the buttons exist, and again on every configuration
     * change. Landscape adds a right-hand "select" button and hides the device button, whose role
     * the header button takes; both open the channel picker.
     */
    private void initHeadListener() {
        HeadLayout head = (HeadLayout) findViewById(R.id.playback_Calendar_head);

        if (isOrientationPort()) {
            head.setTitle(R.string.undo, R.string.menu_playback_title, 0);
            if (playbackTypeLayout != null) {
                playbackTypeLayout.setVisibility(View.VISIBLE);
            }
            if (deviceInfoBtn != null) {
                deviceInfoBtn.setVisibility(View.VISIBLE);
            }
        }
        if (isOrientationLand()) {
            head.setTitle(R.string.undo, R.string.menu_playback_title, R.string.select);
            if (deviceInfoBtn != null) {
                deviceInfoBtn.setVisibility(View.GONE);
            }
        }

        head.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        head.next_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel();
            }
        });
    }

    private void initView() {
        mCalendarLayout = (CalendarLayout) findViewById(R.id.mycalendar);
        mCalendarView = mCalendarLayout.getMainView();
        mCalendarView.setMonthChangeListener(this);
        mCalendarLayout.setDayClickListener(this);

        month = (TextView) findViewById(R.id.month);
        // Shows the calendar's current year and month joined with the localized year and month
        // words.
        month.setText(mCalendarView.getYear() + getString(R.string.year)
                + mCalendarView.getMonth() + getString(R.string.month));

        deviceInfoBtn = (Button) findViewById(R.id.playback_deviceinfo_btn);
        deviceInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel();
            }
        });

        playbackTypeText = (TextView) findViewById(R.id.playback_type_text);
        playbackTypeLayout = (RelativeLayout) findViewById(R.id.playback_type_layout);
        playbackType = (Spinner) findViewById(R.id.playback_type_selector);
        // The spinner lists the type names from the string array; the listener below turns a
        // position into a flag.
        playbackTypeSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.playbackTypeArray));
        playbackTypeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playbackType.setAdapter(playbackTypeSpinnerAdapter);
        playbackType.setSelection(0);
        // Positions 1 to 4 map to single bits 1, 2, 4 and 8; position 3, for example, sets
        // playType to 4. Any other position leaves playType as it was.
        playbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // map the spinner position to the playback type flag
                if (position == 0) {
                    playType = 255;
                } else if (position == 1) {
                    playType = 1;
                } else if (position == 2) {
                    playType = 2;
                } else if (position == 3) {
                    playType = 4;
                } else if (position == 4) {
                    playType = 8;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        playbackTypeText.setVisibility(View.VISIBLE);
        playbackType.setVisibility(View.VISIBLE);

        // Shown before each device search and dismissed by the handler on whatever message it
        // handles next.
        searchProgress = new ProgressDialog(this);
        searchProgress.setMessage(getResources().getString(R.string.loading));
        searchProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        searchProgress.setCanceledOnTouchOutside(false);

        // Cannot be cancelled by the user; only handler message 206 dismisses it.
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(this.getResources().getString(R.string.wait_a_minute));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Request code 5 is both passed in the extras and used for the result, and fetchDevice is 1.
     */
    private void selectChannel() {
        Intent intent = new Intent(PlaybackVideosActivity.this, ChannelSetActivity.class);
        Bundle b = new Bundle();
        b.putInt("fetchDevice", 1);
        b.putInt("requestCode", 5);
        intent.putExtras(b);
        startActivityForResult(intent, 5);
    }

    /**
     * Drops results for another device or for an older request. With no days it warns and clears
     * the calendar; otherwise it fills the calendar and caches the count under the year and month
     * the calendar now shows.
     */
    private void progressSearchDaysResult(SearchDeviceDaysData obj) {
        if ((obj.getDvrId() != device.getDvrId()) || (playFlay != obj.getFlag())) {
            return;
        }
        if (obj.getDays() <= 0) {
            Toast.makeText(this, R.string.not_found_videos, Toast.LENGTH_SHORT).show();
            mCalendarView.setMonthData(0);
        } else {
            mCalendarView.setMonthData(obj.getDays());

            saveSearchChannelData(mCalendarView.getYear(), mCalendarView.getMonth(), obj.getDays(),
                    obj.getChannel());
        }
    }

    /**
     * Only stores the reply; Android delivers the result before onResume, which processes it. A
     * cancelled picker usually gives null data, so nothing is searched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        replyIntent = data;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        /* tag current activity */
        application.addActivity(this);
        super.onResume();

        // Registered on every resume and removed in onStop, so search results reach this activity
        // only while it is visible.
        mDataUpdater.registerObserver(this);

        if (replyIntent == null) {
            return;
        }

        Bundle bd = replyIntent.getExtras();
        deviceName = bd.getString("devicename");
        playChannelNum = bd.getInt("channel");
        // The channel is zero-based but shown one-based: channel 2 is labelled with 3.
        deviceInfoBtn.setText(deviceName + "-" + getString(R.string.channel) + (playChannelNum + 1));
        device = devManager.getEyeHomeDeviceByDevName(deviceName);

        searchProgress.show();
        int chnnel = 0 | (1 << playChannelNum);
        searchMonthByTime(mCalendarView.getYear(), mCalendarView.getMonth(), chnnel);

        // Cleared so a later resume, for example on return from playback, does not repeat the
        // search.
        replyIntent = null;
    }

    @Override
    protected void onStop() {
        mDataUpdater.unRegisterObserver(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        /* tag current activity */
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Returns without searching when no device is chosen. If the user's rights can be read and
     * playback is not allowed, message 107 is posted, which also dismisses the progress dialog; if
     * the rights cannot be read, the search goes ahead.
     */
    private void searchMonthByTime(int year, int month, int channel) {
        if (device == null) {
            return;
        }

        int devId = device.getDvrId();
        usrRight = getUserRight(devId);
        if (usrRight != null) {
            if (usrRight.UserPlayBack == 0) {
                if (mHandler != null) {
                    // no playback right
                    mHandler.sendEmptyMessage(107);
                    usrRight = null;
                    return;
                }
            }
        }

        // One bit per channel: channel 2 gives 1 << 2 = 4.
        int channelMask = 0 | (1 << playChannelNum);

        // A new tag per request lets progressSearchDaysResult ignore replies to earlier requests.
        playFlay = System.currentTimeMillis();

        boolean hasSubStream = AppUtil.checkHasSubStreamType(device);

        // Always searches type 255 whatever the spinner shows; the last argument is 1 when the
        // device has a sub stream.
        scDevice.searchMonth(devId, channelMask, year, month, 255, playFlay, hasSubStream ? 1 : 0);
    }

    /**
     * When rights are known and the chosen channel is not in the PlayBackChannel set, message 106
     * shows a warning and nothing starts; with no rights read, playback starts unchecked.
     */
    private void startPlay() {
        if (hasVideoMedia) {
            if (usrRight != null) {
                if (!AppUtil.checkChannelRight(usrRight.PlayBackChannel, playChannelNum)) {
                    if (mHandler != null) {
                        // no playback right on this channel
                        mHandler.sendEmptyMessage(106);
                    }
                    return;
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putBoolean("isremote", true);
            bundle.putString("devicename", deviceName);
            bundle.putInt("year", playYear);
            bundle.putInt("month", playMonth);
            bundle.putInt("day", playDay);
            bundle.putInt("channel", playChannelNum);
            bundle.putInt("type", playType);

            intent.putExtras(bundle);
            intent.setClass(PlaybackVideosActivity.this, RemoteVideoPlayActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns null when there is no SCDevice or the device call returns a negative code; callers
     * treat null as no restriction.
     */
    private UserRightParam getUserRight(int devId) {
        if (scDevice != null) {
            UserRightParam usrRight = new UserRightParam();

            int result = scDevice.getUserRight(devId, usrRight);
            if (result < 0) {
                return null;
            }
            return usrRight;
        }
        return null;
    }

    /**
     * Adds an entry only when none matches this device, year, month and channel, so the first
     * count stored for a month is kept.
     */
    private void saveSearchChannelData(int year, int month, int days, int channel) {
        String devName = device.getDeviceName();
        if (searchChannelDataList.size() > 0) {
            if (!checkSearchChannelDataExist(year, month, devName, channel)) {
                SearchDeviceDaysData dData = new SearchDeviceDaysData(year, month, days, devName,
                        channel);
                searchChannelDataList.add(dData);
            }
        } else {
            SearchDeviceDaysData dData = new SearchDeviceDaysData(year, month, days, devName,
                    channel);
            searchChannelDataList.add(dData);
        }
    }

    /**
     * Linear search with the same match rule as checkSearchChannelDataExist; returns 0 when
     * nothing matches.
     */
    private int getSearchChannelData(int year, int month, String devName, int channel) {
        int size = searchChannelDataList.size();
        int days = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SearchDeviceDaysData dData = searchChannelDataList.get(i);
                if (dData.getDeviceName().equals(devName)) {
                    if (dData.getYear() == year) {
                        if (dData.getMonth() == month) {
                            if (dData.getChannel() == channel) {
                                days = dData.getDays();
                                break;
                            }
                        }
                    }
                }
            }
        }

        return days;
    }

    private boolean checkSearchChannelDataExist(int year, int month, String devName, int channel) {
        boolean exist = false;
        int size = searchChannelDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SearchDeviceDaysData dData = searchChannelDataList.get(i);
                if (dData.getDeviceName().equals(devName)) {
                    if (dData.getYear() == year) {
                        if (dData.getMonth() == month) {
                            if (dData.getChannel() == channel) {
                                exist = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return exist;
    }

    /**
     * Runs on the main thread's looper because it is built in onCreate, so it can touch views for
     * results that come from other threads.
     */
    static class ProcessHandler extends Handler {
        WeakReference<PlaybackVideosActivity> mWeakReference;

        public ProcessHandler(PlaybackVideosActivity activity) {
            mWeakReference = new WeakReference<PlaybackVideosActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                PlaybackVideosActivity activity = mWeakReference.get();
                if (activity == null) {
                    CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-888");
                    return;
                }
                // Every message, including warnings, ends the search spinner.
                activity.searchProgress.dismiss();
                switch (msg.what) {
                    // month search result
                    case 207:
                        SearchDeviceDaysData result = (SearchDeviceDaysData) msg.obj;
                        if (result != null) {
                            activity.progressSearchDaysResult(result);
                        }
                        break;
                    case 107:
                        Toast.makeText(activity, R.string.authority_limited, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 106:
                        Toast.makeText(activity, R.string.channel_authority_limited,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Closes the wait dialog and the screen together.
                    case 206:
                        activity.waitDialog.dismiss();
                        activity.finish();
                        break;
                }
                super.handleMessage(msg);
            } else {
                CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-889");
            }
        }
    }

    /**
     * A missing or unflagged touched cell clears hasVideoMedia, so nothing plays; a flagged one
     * copies its date and starts playback.
     */
    @Override
    public void onDayClick() {
        Cell cell = mCalendarView.getmTouchedCell();
        if (cell == null) {
            hasVideoMedia = false;
            return;
        }
        if (cell.getFlag()) {
            hasVideoMedia = true;
            setPlaybackInfo(cell);
            startPlay();
        } else {
            hasVideoMedia = false;
        }
    }

    private void setPlaybackInfo(Cell cell) {
        playYear = cell.getYear();
        playMonth = cell.getMonth();
        playDay = cell.getDayOfMonth();
    }

    /**
     * Clears the touched cell and the calendar data first, so the previous month's days are not
     * shown while the new month is loading.
     */
    @Override
    public void onMonthChanged() {
        int nextMonthTextYear = mCalendarView.getYear();
        int nextMonthTextMonth = mCalendarView.getMonth();

        mCalendarView.setmTouchedCell(null);
        mCalendarView.setMonthData(0);
        month.setText(nextMonthTextYear + getString(R.string.year) + nextMonthTextMonth
                + getString(R.string.month));

        if (device == null) {
            return;
        }

        // A cached month is replayed as message 207 with a new playFlay, so the stale check
        // passes without asking the device and any pending reply for another month is dropped.
        if (checkSearchChannelDataExist(nextMonthTextYear, nextMonthTextMonth, deviceName,
                playChannelNum)) {

            int days = getSearchChannelData(nextMonthTextYear, nextMonthTextMonth, deviceName,
                    playChannelNum);
            if (mHandler != null) {
                playFlay = System.currentTimeMillis();
                Message fm = mHandler.obtainMessage();
                fm.what = 207;
                fm.obj = new SearchDeviceDaysData(device.getDvrId(), playChannelNum, days,
                        playFlay);
                mHandler.sendMessage(fm);
            }
        } else {

            int channelMask = 0 | (1 << playChannelNum);
            searchProgress.show();
            searchMonthByTime(nextMonthTextYear, nextMonthTextMonth, channelMask);
        }
    }

    private boolean isOrientationPort() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        return false;
    }

    private boolean isOrientationLand() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }

    /**
     * Re-applies the orientation-specific header and drops the touched cell, since the calendar is
     * shown again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        initHeadListener();
        if (mCalendarView != null) {
            mCalendarView.setmTouchedCell(null);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void viewUpdate(int VideoInfoType, int arg1, long arg2) {
    }

    /**
     * Forwards only search-month-done notices as message 207, moving the work onto the handler's
     * thread; every other message type is ignored.
     */
    @Override
    public void viewInfoUpdate(int msgType, int days, int reserve, int dvrId, int channel,
                               long flag) {
        if (msgType == PlayInfo.NetMsgSearchMonthDone.getValue()) {
            if (mHandler != null) {
                Message fm = mHandler.obtainMessage();
                fm.what = 207;
                fm.obj = new SearchDeviceDaysData(dvrId, channel, days, flag);
                mHandler.sendMessage(fm);
            }
        }
    }
}
