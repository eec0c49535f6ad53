/*
 * Edits a DVR's recording schedule, in which each channel and each day of the week has three sets
 * of hour cells (normal, motion and alarm) shown in one HourLayout grid. The device comes from the
 * "devicename" extra. refreshView posts message 1107 to ProcessHandler, which loads every
 * channel's schedule through SCDevice into mConfScheduleDatas and shows the first day of the first
 * channel. The two spinners choose which day of which channel the grid shows, and the copy buttons
 * open ConfCopyChannelActivity, whose results fill the copy lists. doSave writes the grid into the
 * shown day and any copied days and channels, then sends the whole list back to the device.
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
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.cellview.HourView;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleActivity extends AppBaseActivity {
	private final static String TAG = "ConfScheduleActivity";

	private Spinner mScheduleChannelSpinner;
	private Spinner mScheduleWeekSpinner;

	private Button mCopyWeekBtn;
	private Button mCopyChannelBtn;
	private Button mRefreshViewBtn;
	private Button mSaveBtn;
	private HourLayout mChannelLayout;

	private DevicesManager mDevManager;
	public SCDevice mScDevice;

	private EyeHomeDevice mCurrEyeHomeDevice;

	/**
	 * Channel spinner labels, one per device channel with no "all channels" entry, so a spinner
	 * position is also an index into mConfScheduleDatas.
	 */
	private List<String> mChannelsList = new ArrayList<String>();
	/**
	 * One entry per channel, filled by initConfScheduleData; each entry holds per-day byte arrays
	 * for the three kinds of hours, indexed by the week spinner position.
	 */
	private ArrayList<ConfScheduleData> mConfScheduleDatas;
	private Handler mHandler;

	/**
	 * Extra channel and day indexes returned by the copy screens; null until a result arrives, and
	 * emptied by refreshView.
	 */
	private ArrayList<Integer> mCopySelChannelList;
	private ArrayList<Integer> mCopySelWeekList;

	/**
	 * Set only after a successful load, so resetConfScheduleInfo and doSave never read
	 * mConfScheduleDatas while it is still null.
	 */
	private boolean isInitConfScheduleInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_schedule);

		// initDevice must run first, because initView builds the channel list from
		// mCurrEyeHomeDevice's channel count and refreshView needs mHandler.
		initDevice();
		initView();
		setHeadListener();

		/*初始化配置信息*/
		refreshView();
	}

	private void initDevice() {
		// Created on the UI thread, so the load this handler runs also happens there, after
		// onCreate has returned.
		mHandler = new ProcessHandler(this);

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}

		// With no extras, no name or no matching device, mCurrEyeHomeDevice stays null and the
		// screen gets no channels.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String strDevName = bundle.getString("devicename");
				if (strDevName != null) {
					mCurrEyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(strDevName);
				}
			}
		}
	}

	private void initView() {
		mScheduleChannelSpinner = (Spinner) findViewById(R.id.schedule_channel_spinner);
		mScheduleWeekSpinner = (Spinner) findViewById(R.id.schedule_week_spinner);
		mChannelLayout = (HourLayout) findViewById(R.id.channel_layout);

		mCopyWeekBtn = (Button) findViewById(R.id.schedule_copy_week_btn);
		mCopyChannelBtn = (Button) findViewById(R.id.schedule_copy_channel_btn);
		mRefreshViewBtn = (Button) findViewById(R.id.schedule_ref_channels_info);
		mSaveBtn = (Button) findViewById(R.id.schedule_save_channels_info);
		mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
		mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
		mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
		mSaveBtn.setOnClickListener(mCopyOnClickListener);

		mChannelsList.clear();
		List<String> mSelectChannelList = new ArrayList<String>();
		mSelectChannelList.add(getString(R.string.conf_all_channels_text));
		if (mCurrEyeHomeDevice != null
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			String strChannel = getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(strChannel + i);
				mSelectChannelList.add(strChannel + i);
			}
		}
		// Array size for toArray; a device with 4 channels gives four labels, the channel name
		// string followed by 1 to 4.
		int ilength = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice
				.getChannelNum() : 0;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				(String[]) mChannelsList.toArray(new String[ilength]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleChannelSpinner.setAdapter(adapter);
		mScheduleChannelSpinner.setSelection(0);
		mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);

		adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.schedule_week_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleWeekSpinner.setAdapter(adapter);
		mScheduleWeekSpinner.setSelection(0);
		mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);
	}

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Changing the channel jumps back to the first day and shows it at once.
			if (parent.getId() == R.id.schedule_channel_spinner) {
				mScheduleWeekSpinner.setSelection(0);
				resetConfScheduleInfo(position, 0);
			} else if (parent.getId() == R.id.schedule_week_spinner) {
				// Changing the day keeps the current channel.
				resetConfScheduleInfo(
						mScheduleChannelSpinner.getSelectedItemPosition(),
						position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	View.OnClickListener mCopyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.schedule_copy_week_btn) {
				doCopyWeek();
			} else if (v.getId() == R.id.schedule_copy_channel_btn) {
				doCopyChannels();
			} else if (v.getId() == R.id.schedule_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.schedule_save_channels_info) {
				doSave();
			}
		}
	};

	/**
	 * Opens the copy screen in day mode (sel_type 1) with the earlier day picks; the choice
	 * returns through onActivityResult under request code 10000.
	 */
	private void doCopyWeek() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			Intent _intent = new Intent(ConfScheduleActivity.this,
					ConfCopyChannelActivity.class);
			_intent.putExtra("sel_type", 1);
			_intent.putIntegerArrayListExtra("sel_week", mCopySelWeekList);
			startActivityForResult(_intent, 10000);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same as doCopyWeek but in channel mode (sel_type 0), which also passes the channel count.
	 */
	private void doCopyChannels() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			Intent _intent = new Intent(ConfScheduleActivity.this,
					ConfCopyChannelActivity.class);
			_intent.putExtra("sel_type", 0);
			_intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
			_intent.putIntegerArrayListExtra("sel_channels", mCopySelChannelList);
			startActivityForResult(_intent, 10000);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.conf_schedule_head);
		headLayout.setTitle(R.string.undo, R.string.conf_menu_schedule, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Posts the reload through the handler instead of loading here, and clears the copy picks
	 * whether or not the device is logged in, so a later save writes only the shown day of the
	 * shown channel.
	 */
	private void refreshView() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			// request the schedule data
			mHandler.sendEmptyMessage(1107);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}

		if (mCopySelChannelList != null && mCopySelChannelList.size() > 0) {
			mCopySelChannelList.clear();
		}
		if (mCopySelWeekList != null && mCopySelWeekList.size() > 0) {
			mCopySelWeekList.clear();
		}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, tells which pick came back: 10001 carries
		// channels and 10002 days; any other code leaves both lists unchanged.
		if (resultCode == 10001) {
			mCopySelChannelList = data.getIntegerArrayListExtra("sel_channels");
		} else if (resultCode == 10002) {
			mCopySelWeekList = data.getIntegerArrayListExtra("sel_week");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns 0 when the device call fails or yields no data, which ProcessHandler turns into a
	 * toast, and 1 otherwise. Needs mCurrEyeHomeDevice to be non-null; refreshView posts the load
	 * only when it is.
	 */
	private int initConfScheduleData() {
		if (mScDevice != null) {
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			int channelNum = mCurrEyeHomeDevice.getChannelNum();
			if (mScDevice.initScheduleParameter(dvrId, channelNum) < 0) {
				return 0;
			}
			mConfScheduleDatas = mScDevice.getScheduleParameter(dvrId, channelNum);
			if (mConfScheduleDatas == null) {
				return 0;
			}
			isInitConfScheduleInfo = true;
			// A reload shows the first day of channel 1.
			mScheduleChannelSpinner.setSelection(0);
			mScheduleWeekSpinner.setSelection(0);
			resetConfScheduleInfo(0, 0);
		}
		return 1;
	}

	/**
	 * Shows one day of one channel. The grid first writes its cells back into the day shown
	 * before, so edits survive a change of channel or day until the save.
	 */
	private void resetConfScheduleInfo(int channel, int week) {
		// Ignores calls before the first load and any channel index outside the loaded list; week
		// is not range-checked here.
		if (!isInitConfScheduleInfo || channel < 0 || channel >= mConfScheduleDatas.size()) {
			return;
		}
		HourView hourView = mChannelLayout.getMainView();
		hourView.getNormalHourBytes();
		hourView.getMotionHourBytes();
		hourView.getAlarmHourBytes();
		ConfScheduleData data = mConfScheduleDatas.get(channel);
		// Passes the arrays held in mConfScheduleDatas itself for this channel and day.
		hourView.setHourCellDataAndRefreshUI(data.getNormalHours()[week],
				data.getMotionHours()[week], data.getAlarmHours()[week]);
	}

	/**
	 * The day shown is copied to the days and channels picked on the copy screens, then every
	 * channel's schedule is sent to the device.
	 */
	private void doSave() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()
				|| !isInitConfScheduleInfo) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Reads the grid's cells once; the same arrays are copied into every target below.
		HourView hourView = mChannelLayout.getMainView();
		byte[] normal = hourView.getNormalHourBytes();
		byte[] motion = hourView.getMotionHourBytes();
		byte[] alarm = hourView.getAlarmHourBytes();

		// The targets are the shown day plus any copied days, on the shown channel plus any copied
		// channels. For example, day 2 with copied days [4, 5] on channel 0 with copied channel
		// [1] overwrites days 2, 4 and 5 of channels 0 and 1, six slots in all.
		List<Integer> weeks = new ArrayList<Integer>();
		weeks.add(mScheduleWeekSpinner.getSelectedItemPosition());
		if (mCopySelWeekList != null) {
			weeks.addAll(mCopySelWeekList);
		}
		List<Integer> channels = new ArrayList<Integer>();
		channels.add(mScheduleChannelSpinner.getSelectedItemPosition());
		if (mCopySelChannelList != null) {
			channels.addAll(mCopySelChannelList);
		}
		for (int channel : channels) {
			ConfScheduleData data = mConfScheduleDatas.get(channel);
			for (int week : weeks) {
				// Each target array must be at least as long as the grid's array, or arraycopy
				// throws.
				System.arraycopy(normal, 0, data.getNormalHours()[week], 0, normal.length);
				System.arraycopy(motion, 0, data.getMotionHours()[week], 0, motion.length);
				System.arraycopy(alarm, 0, data.getAlarmHours()[week], 0, alarm.length);
			}
		}

		// All channels are sent, not only the edited ones; a result above zero counts as saved.
		if (mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(),
				mConfScheduleDatas, mCurrEyeHomeDevice.getChannelNum()) > 0) {
			Toast.makeText(this, R.string.save_schedule_data_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.save_schedule_data_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the activity weakly so pending messages do not keep a finished activity alive; a
	 * message that arrives after it is gone is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfScheduleActivity> mWeakReference;

		public ProcessHandler(ConfScheduleActivity activity) {
			mWeakReference = new WeakReference<ConfScheduleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ConfScheduleActivity m_curActivity = mWeakReference.get();
			if (m_curActivity == null) {
				return;
			}

			// 1107 is the only message handled, and it runs the schedule load.
			if (msg.what == 1107) {
				int iSuccess = m_curActivity.initConfScheduleData();
				if (iSuccess == 0) {
					Toast.makeText(m_curActivity, R.string.get_schedule_data_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

}
