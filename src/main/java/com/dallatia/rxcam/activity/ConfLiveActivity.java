/*
 * Edits the per-channel live-view settings of one logged-in device: the channel name, a position
 * choice, a preview choice and two timing choices. onCreate runs initDevice (device lookup and UI
 * type), then initView (spinners and buttons), then setHeadListener and refreshView, which posts
 * message 1102 so ProcessHandler calls initConfLiveData. That method loads a device-wide OSD-set
 * object and a per-channel list from SCDevice and shows channel 0. Choosing a channel redraws its
 * values through resetLive. The copy button opens ConfCopyChannelActivity, whose returned list
 * names the channels that saveLiveDatas overwrites with the on-screen values before everything is
 * sent back through setLiveParameter.
 */
package com.dallatia.rxcam.activity;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 综合配置 实时窗口界面
 *
 */
public class ConfLiveActivity extends AppBaseActivity {
    private static final String TAG = "ConfLiveActivity";

    private Handler mHandler;

    /**
     * Taken from SCDevice.getInstance in initDevice when still null; all loading and saving goes
     * through it.
     */
    public SCDevice mScDevice;
    private DevicesManager mDevManager;
    /**
     * Set from the "devicename" extra in initDevice; stays null when the extra is missing or the
     * name is unknown, and every action then shows the connect-fail toast.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;

    /**
     * Device-wide live settings; it carries the two timing values unless mUiType is 3.
     */
    private ConfLiveOsdSetData mConfLiveOsdSetData;
    /**
     * One entry per channel, indexed by the channel spinner position. Both this and
     * mConfLiveOsdSetData stay null until a load succeeds, and resetLive and saveLiveDatas check
     * for that.
     */
    private ArrayList<ConfLiveData> mConfLiveDatas;
    /**
     * Channel indexes returned by the copy screen. It is null until the first result arrives and
     * is emptied by every refresh, so a save after a refresh writes only the current channel.
     */
    private ArrayList<Integer> mCopySelList;

    private Spinner mLiveChannelSpinner;
    private Spinner mLivePositionSpinner;
    private Spinner mLiveCovertSpinner;
    private Spinner mLiveShowTimeSpinner;
    private Spinner mLiveRecordTimeSpinner;

    private TextView mLiveNameTextView;
    private Button mLiveCopyBtn;
    private Button mLiveRefreshBtn;
    private Button mLiveSaveBtn;

    /**
     * Read from SCDevice.getUiType only for a logged-in device, otherwise left at 0. A value of 3
     * moves the timing choices from the shared object into each channel entry.
     */
    private int mUiType = 0;

    private List<String> mChannelsList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_live);
        // initDevice must come first: initView reads the channel count and refreshView checks the
        // login state, both from the device it looks up.
        initDevice();
        initView();
        setHeadListener();
        refreshView();
    }

    private void initView() {
        mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
        mLivePositionSpinner = (Spinner) findViewById(R.id.live_position_spinner);
        mLiveCovertSpinner = (Spinner) findViewById(R.id.live_covert_spinner);
        mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
        mLiveRecordTimeSpinner = (Spinner) findViewById(R.id.live_record_time_spinner);

        mLiveNameTextView = (TextView) findViewById(R.id.live_name_edittext);
        mLiveCopyBtn = (Button) findViewById(R.id.live_copy_channels_info);
        mLiveRefreshBtn = (Button) findViewById(R.id.live_ref_channels_info);
        mLiveSaveBtn = (Button) findViewById(R.id.live_save_channels_info);

        // Builds one label per channel, numbered from 1; for 4 channels the labels are prefix+1 to
        // prefix+4 at spinner positions 0 to 3, matching mConfLiveDatas indexes 0 to 3.
        mChannelsList.clear();
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
            String cnt = getString(R.string.conf_dev_channel_name_text);
            for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
                mChannelsList.add(cnt + i);
            }
        }

        //spinner
        int s = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getChannelNum() : 0;
        // s equals the list size, so the array is filled exactly; with no device, both are empty.
        ArrayAdapter<String> channelsApt = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, mChannelsList.toArray(new String[s]));
        channelsApt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveChannelSpinner.setAdapter(channelsApt);
        mLiveChannelSpinner.setSelection(0);
        mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Fires for every selection change, including the ones made in code; resetLive
                // returns early until data is loaded.
                resetLive(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> locationApt = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_position_arr_sel));
        locationApt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLivePositionSpinner.setAdapter(locationApt);
        mLivePositionSpinner.setSelection(0);

        // The preview spinner and both timing spinners use the same conf_use_arr_sel entries, so
        // their positions are stored directly as setting values.
        ArrayAdapter<String> covertApt = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
        covertApt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveCovertSpinner.setAdapter(covertApt);
        mLiveCovertSpinner.setSelection(0);

        ArrayAdapter<String> showtimeApt = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
        showtimeApt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveShowTimeSpinner.setAdapter(showtimeApt);
        mLiveShowTimeSpinner.setSelection(0);

        ArrayAdapter<String> recodetimeApt = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
        recodetimeApt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveRecordTimeSpinner.setAdapter(recodetimeApt);
        mLiveRecordTimeSpinner.setSelection(0);

        mLiveCopyBtn.setOnClickListener(onClickListener);
        mLiveRefreshBtn.setOnClickListener(onClickListener);
        mLiveSaveBtn.setOnClickListener(onClickListener);
    }

    private void setHeadListener() {
        HeadLayout headlayout = (HeadLayout) findViewById(R.id.conf_live_head);
        headlayout.setTitle(R.string.undo, R.string.conf_menu_live, 0);
        headlayout.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 获取实时数据
    private int initConfLiveData() {
        if (null != mScDevice) {
            if (mScDevice.initLiveParameter(mCurrEyeHomeDevice.getDvrId()) < 0) {
                return 0;
            }
            int dvrId = mCurrEyeHomeDevice.getDvrId();
            mConfLiveOsdSetData = mScDevice.getConfLiveOsdSetData(dvrId);
            if (null == mConfLiveOsdSetData) {
                return 0;
            }
            mConfLiveDatas = mScDevice.getConfLiveDataList(dvrId);
            if (null == mConfLiveDatas) {
                return 0;
            }
            // setSelection(0) may not fire onItemSelected when position 0 is already selected, so
            // channel 0 is drawn explicitly, but only if the list has entries.
            mLiveChannelSpinner.setSelection(0);
            if(mConfLiveDatas.size()>0)resetLive(0);
        }

        return 1;
    }

    /**
     * Copies one channel's stored values into the controls; position must be a valid index into
     * mConfLiveDatas.
     */
    private void resetLive(int position) {
        if (null == mConfLiveOsdSetData || null == mConfLiveDatas) {
            return;
        }
        if (mConfLiveDatas.size() <= 0) {
            return;
        }
        ConfLiveData tmpData = mConfLiveDatas.get(position);
        mLiveNameTextView.setText(AppUtil.byteToUTF8Str(tmpData.getChannelName()));
        mLivePositionSpinner.setSelection(tmpData.getPosition());
        // Inverted mapping: a stored preview of 0 selects item 1, and any other value selects item
        // 0. Saving reverses this, so item 0 is written as 1 and item 1 as 0.
        if (tmpData.getPreview() == 0) {
            mLiveCovertSpinner.setSelection(1);
        } else {
            mLiveCovertSpinner.setSelection(0);
        }
        // The timing choices come from the shared OSD-set object unless mUiType is 3, in which
        // case they come from the channel entry.
        if (mUiType != 3) {
            mLiveShowTimeSpinner.setSelection(mConfLiveOsdSetData.getPreviewTimeSet());
            mLiveRecordTimeSpinner.setSelection(mConfLiveOsdSetData.getRecordTimeSet());
        } else {
            mLiveShowTimeSpinner.setSelection(tmpData.getPreviewTimeSet());
            mLiveRecordTimeSpinner.setSelection(tmpData.getRecordTimeSet());
        }
    }

    /**
     * Creates the handler and resolves the device and UI type; it has to run before any view code
     * that reads mCurrEyeHomeDevice.
     */
    private void initDevice() {
        mHandler = new ProcessHandler(this);

        if (null == mDevManager) {
            mDevManager = DevicesManager.getInstance(this);
        }
        if (null == mScDevice) {
            mScDevice = SCDevice.getInstance();
        }
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String devname = bundle.getString("devicename");
                if (null != devname) {
                    mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devname);
                    if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
                        mUiType = mScDevice.getUiType(mCurrEyeHomeDevice.getDvrId());
                    }
                }
            }
        }
    }

    /**
     * A single listener for all three buttons, dispatching on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.live_copy_channels_info) {
                copySelLiveData();
            } else if (v.getId() == R.id.live_ref_channels_info) {
                refreshView();
            } else if (v.getId() == R.id.live_save_channels_info) {
                saveLiveDatas();
            }
        }
    };

    /**
     * Sends the channel count and the previous selection (possibly null) so the copy screen can
     * restore its checks. Its result arrives under request code 10000 in onActivityResult.
     */
    private void copySelLiveData() {
        if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined() && mCurrEyeHomeDevice.getChannelNum() > 0) {
            Intent intent = new Intent(this, ConfCopyChannelActivity.class);
            intent.putExtra("sel_type", 0);
            intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
            intent.putIntegerArrayListExtra("sel_channels", mCopySelList);// 用于向copy界面传递上一次的复制通道选择状态，copy界面将所选数据进行传递过来
            startActivityForResult(intent, 10000);
        } else {
            Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads through message 1102 and also forgets any pending copy selection.
     */
    private void refreshView() {
        if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
            mHandler.sendEmptyMessage(1102);
        } else {
            Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
        }
        if (mCopySelList != null && mCopySelList.size() > 0) {
            mCopySelList.clear();
        }
    }

    /**
     * Writes the on-screen values into every channel in mCopySelList, then into the current
     * channel if it was not among them, and sends the whole list. For example, with the copy list
     * [0, 2] and channel 1 on screen, channels 0 and 2 get the position and preview values (and
     * timing if mUiType is 3), then saveCurrLiveData writes channel 1.
     */
    private void saveLiveDatas() {
        if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
            if (null == mConfLiveOsdSetData || null == mConfLiveDatas) {
                Toast.makeText(this, R.string.get_live_data_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            boolean isContainCur = false;
            if (mCopySelList != null && mCopySelList.size() > 0) {
                int curSel = mLiveChannelSpinner.getSelectedItemPosition();
                for (int i = 0, l = mCopySelList.size(); i < l; i++) {
                    int chl = mCopySelList.get(i);
                    if (curSel == chl) {
                        isContainCur = true;
                    }
                    ConfLiveData tmData = mConfLiveDatas.get(chl);
                    tmData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
                    if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
                        tmData.setPreview(1);
                    } else {
                        tmData.setPreview(0);
                    }
                    if (mUiType == 3) {
                        tmData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
                        tmData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
                    }
                }
            }
            // For UI types other than 3 the timing choices are stored once in the shared object,
            // not per channel.
            if (mUiType != 3) {
                mConfLiveOsdSetData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
                mConfLiveOsdSetData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
            }
            if (!isContainCur) {
                saveCurrLiveData();
            }
            // Only a positive result from setLiveParameter counts as a successful save.
            if (mScDevice.setLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfLiveDatas, mConfLiveOsdSetData) > 0) {
                Toast.makeText(this, R.string.save_live_data_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.save_live_data_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes all four control values, including the timing values whatever mUiType is, into the
     * channel currently selected in the spinner.
     */
    private void saveCurrLiveData() {
        int curSel = mLiveChannelSpinner.getSelectedItemPosition();
        ConfLiveData tmpData = mConfLiveDatas.get(curSel);
        tmpData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
        if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
            tmpData.setPreview(1);
        } else {
            tmpData.setPreview(0);
        }
        tmpData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
        tmpData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
    }

    @Override
    protected void onResume() {
        application.addActivity(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * requestCode is not checked; only resultCode 10001 replaces the copy selection, and any other
     * result keeps the previous one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10001) {
            mCopySelList = data.getIntegerArrayListExtra("sel_channels");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the activity only weakly, so a queued message cannot keep a finished activity in
     * memory.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfLiveActivity> mWeakReference;

        public ProcessHandler(ConfLiveActivity act) {
            mWeakReference = new WeakReference<ConfLiveActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfLiveActivity act = mWeakReference.get();
            // The activity has been collected, so the message is dropped.
            if (null == act) {
                return;
            }
            switch (msg.what) {
                case 1102:
                    // Code 1102 is the only message acted on; a 0 result from initConfLiveData
                    // shows the load-failure toast.
                    if (0 == act.initConfLiveData()) {
                        Toast.makeText(act, R.string.get_live_data_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
