/*
 * Edits a recorder's per-channel weekly recording schedule in a grid of hour cells and writes it
 * back to the device. onResume fills the channel spinner from the chosen device, then refreshView
 * posts a message whose handler loads every channel's schedule through SCDevice into
 * mConfScheduleDatas. Spinner changes repaint the grid from that list. The copy buttons send a
 * request to the parent's handler, and setResult stores the chosen target channels or weekdays.
 * doSave writes the grid into the shown day and those targets, then sends all channels, while
 * isInitConfScheduleInfo blocks grid redraws and saving until a load succeeds.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.cellview.HourView;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleLayout extends LinearLayout {
	private final static String TAG = "ConfScheduleLayout";
	private HourLayout mChannelLayout;
	private Spinner mScheduleChannelSpinner;
	private Spinner mScheduleWeekSpinner;
	private List<String> mChannelsList = new ArrayList<String>();
	private Button mCopyWeekBtn;
	private Button mCopyChannelBtn;
	private Button mRefreshViewBtn;
	private Button mSaveBtn;
	
	/**
	 * Device chosen in onResume; the copy, refresh and save actions each check that it is non-null
	 * and logged in before acting.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;

	private Context mContext;

	private DevicesManager mDevManager;
	public SCDevice mScDevice;
	
	/**
	 * Parent's handler that receives the 911 copy requests; when it is null, the copy buttons do
	 * nothing even while connected.
	 */
	private Handler mHandler;
	
	/**
	 * ProcessHandler bound to this layout; refreshView posts 1107 to it, so the schedule load runs
	 * on the looper of the thread that built the layout.
	 */
	private Handler localHandler;
	/**
	 * Target channels stored by setResult under request 10001; doSave adds them to the shown
	 * channel, and refreshView clears them.
	 */
	private ArrayList<Integer> mCopySelChannelList;
	/**
	 * Target weekdays stored by setResult under request 10002; doSave adds them to the shown
	 * weekday, and refreshView clears them.
	 */
	private ArrayList<Integer> mCopySelWeekList;

	/**
	 * One entry per channel, indexed by channel-spinner position, each holding per-weekday normal,
	 * motion and alarm byte arrays; replaced on each successful load.
	 */
	private ArrayList<ConfScheduleData> mConfScheduleDatas;

	/**
	 * True only after a load succeeds and until the next load starts; resetConfScheduleInfo and
	 * doSave do nothing while it is false.
	 */
	private boolean isInitConfScheduleInfo = false;

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Choosing a channel returns to the first weekday, so the grid shows weekday 0 of the
			// new channel; choosing a weekday keeps the current channel.
			if (parent.getId() == R.id.schedule_channel_spinner) {
				mScheduleWeekSpinner.setSelection(0);
				resetConfScheduleInfo(position, 0);
			} else if (parent.getId() == R.id.schedule_week_spinner) {
				resetConfScheduleInfo(mScheduleChannelSpinner.getSelectedItemPosition(), position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	View.OnClickListener mCopyOnClickListener = new OnClickListener() {  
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
	
	public ConfScheduleLayout(Context context, Handler handler) {
		super(context, null);
		// Inflation must come first, because initView looks up its children by id inside this
		// layout.
		LayoutInflater.from(context).inflate(R.layout.conf_schedule, this, true);
		mContext = context;
		mHandler = handler;
		
		initDevice();
		initView();
	}

	/**
	 * This constructor inflates nothing and leaves every field at its default, so none of the
	 * views or handlers are set up.
	 */
	public ConfScheduleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initDevice() {
		localHandler = new ProcessHandler(this);

		if (mDevManager == null)
			mDevManager = DevicesManager.getInstance(mContext);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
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
		
		mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mContext,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.schedule_week_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleWeekSpinner.setAdapter(adapter);
		mScheduleWeekSpinner.setSelection(0);
		mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	private void doCopyWeek() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() && 
				mCurrEyeHomeDevice.getChannelNum() > 0) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				// 911 is the copy request; arg1 1 marks a weekday copy with arg2 0, and obj
				// carries the current weekday selection.
				msg.what = 911;
				msg.arg1 = 1;
				msg.arg2 = 0;
				msg.obj = mCopySelWeekList;
				
				Bundle bundle = new Bundle();
				// The schedule menu's string id is sent as the flag.
				bundle.putInt("flag", R.string.conf_menu_schedule);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doCopyChannels() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() &&
				mCurrEyeHomeDevice.getChannelNum() > 0) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 911;
				msg.arg1 = 0;
				// For a channel copy arg1 is 0 and arg2 carries the channel count, for example 4
				// on a four-channel recorder.
				msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
				msg.obj = mCopySelChannelList;
				
				Bundle bundle = new Bundle();
				bundle.putInt("flag", R.string.conf_menu_schedule);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void refreshView() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			localHandler.sendEmptyMessage(1107);
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}					
		
		// Copy targets are dropped on every refresh, even when not logged in, so a reload never
		// carries an earlier copy choice into the next save.
		if (mCopySelChannelList != null && mCopySelChannelList.size() > 0)
			mCopySelChannelList.clear();
		if (mCopySelWeekList != null && mCopySelWeekList.size() > 0)
			mCopySelWeekList.clear();
	}
	
	/**
	 * The day shown is copied to the weekdays and channels picked in the copy view, then every
	 * channel's schedule is sent to the device.
	 */
	private void doSave() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || !isInitConfScheduleInfo) {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// The grid's current cells are read out as one day's normal, motion and alarm bytes.
		HourView hourView = mChannelLayout.getMainView();
		byte[] normal = hourView.getNormalHourBytes();
		byte[] motion = hourView.getMotionHourBytes();
		byte[] alarm = hourView.getAlarmHourBytes();
		
		// With channel 2 shown on weekday 1, copy channels [0, 3] and copy weeks [2, 4], the loops
		// write the same day into 3 × 3 = 9 channel-weekday slots; an index listed twice is simply
		// copied twice.
		List<Integer> weeks = new ArrayList<Integer>();
		weeks.add(mScheduleWeekSpinner.getSelectedItemPosition());
		if (mCopySelWeekList != null)
			weeks.addAll(mCopySelWeekList);
		List<Integer> channels = new ArrayList<Integer>();
		channels.add(mScheduleChannelSpinner.getSelectedItemPosition());
		if (mCopySelChannelList != null)
			channels.addAll(mCopySelChannelList);
		for (int channel : channels) {
			// Each value is used directly as an index into mConfScheduleDatas and into the
			// per-weekday arrays, so the copy lists must hold zero-based positions in range.
			ConfScheduleData data = mConfScheduleDatas.get(channel);
			for (int week : weeks) {
				System.arraycopy(normal, 0, data.getNormalHours()[week], 0, normal.length);
				System.arraycopy(motion, 0, data.getMotionHours()[week], 0, motion.length);
				System.arraycopy(alarm, 0, data.getAlarmHours()[week], 0, alarm.length);
			}
		}
		
		// All channels are sent, not only the edited ones; a result above 0 counts as success.
		if (mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(), mConfScheduleDatas,
				mCurrEyeHomeDevice.getChannelNum()) > 0) {
			Toast.makeText(mContext, R.string.save_schedule_data_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.save_schedule_data_fail, Toast.LENGTH_SHORT).show();
		}
	}

	public void onResume(String deviceName) {
		if (deviceName != null) {
			// A null name keeps the previously chosen device, so the same recorder is reloaded.
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		}
		
		mChannelsList.clear();
		
		List<String> orderList = new ArrayList<String>();
		orderList.add(mContext.getString(R.string.conf_all_channels_text));
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String zone = mContext.getString(R.string.conf_dev_channel_name_text);
			// Names are numbered from 1 while spinner positions start at 0, so position 0 is
			// channel 1 and index 0 of mConfScheduleDatas.
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(zone + i);
				orderList.add(zone + i);
			}
		}
		
		int channelNum = 0;
		if (mCurrEyeHomeDevice != null)
			channelNum = mCurrEyeHomeDevice.getChannelNum();
		
		// With no device, channelNum is 0 and the spinner is left empty.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mChannelsList.toArray(new String[channelNum]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleChannelSpinner.setAdapter(adapter);
		mScheduleChannelSpinner.setSelection(0);
		
		// Every resume ends in a refresh, which reloads the schedule and clears the copy targets.
		refreshView();
	}
	
	/**
	 * Unknown request codes are ignored; the list reference itself is stored, not a copy.
	 */
	public void setResult(int requestCode, ArrayList<Integer> selList) {
		switch (requestCode) {
		case 10001:
			mCopySelChannelList = selList;
			break;
		case 10002:
			mCopySelWeekList = selList;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Holds the layout weakly so a queued message cannot keep it alive; messages that arrive after
	 * it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfScheduleLayout> mWeakReference;

		public ProcessHandler(ConfScheduleLayout alarmAlarmLayout) {
			mWeakReference = new WeakReference<ConfScheduleLayout>(
					alarmAlarmLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfScheduleLayout theCSLayout = mWeakReference.get();
			if (theCSLayout == null) {
				return;
			}

			switch (msg.what) {
			case 1107:
				int ret = theCSLayout.initConfScheduleData();
				// Only a 0 result, from a failed init or fetch, shows the failure toast.
				if (ret == 0) {
					Toast.makeText(theCSLayout.mContext, R.string.get_schedule_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Assumes mCurrEyeHomeDevice is non-null, which refreshView checks before posting 1107. The
	 * flag drops to false before fetching, so a failed load keeps the grid and save blocked until
	 * the next success. Returns 1 without loading when mScDevice is null.
	 */
	private int initConfScheduleData() {
		if (mScDevice != null) {
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			int channelNum = mCurrEyeHomeDevice.getChannelNum();
			isInitConfScheduleInfo = false;
			if (mScDevice.initScheduleParameter(dvrId, channelNum) < 0)
				return 0;
			mConfScheduleDatas = mScDevice.getScheduleParameter(dvrId, channelNum);
			if (mConfScheduleDatas == null)
				return 0;
			isInitConfScheduleInfo = true;
			// A reload shows the first weekday of the first channel.
			mScheduleChannelSpinner.setSelection(0);
			mScheduleWeekSpinner.setSelection(0);
			// Repaints right away rather than relying on the spinner listener, which may not fire
			// when the selection is already 0.
			resetConfScheduleInfo(0, 0);
		}
		return 1;
	}
	
	/**
	 * The grid first writes its cells back into the day shown before, so edits survive a change
	 * of channel or weekday until the save.
	 */
	private void resetConfScheduleInfo(int channel, int week) {
		// Out-of-range channels are ignored; week is not checked and must be a valid index into
		// the per-weekday arrays.
		if (!isInitConfScheduleInfo || channel < 0 || channel >= mConfScheduleDatas.size())
			return;
		HourView hourView = mChannelLayout.getMainView();
		hourView.getNormalHourBytes();
		hourView.getMotionHourBytes();
		hourView.getAlarmHourBytes();
		ConfScheduleData data = mConfScheduleDatas.get(channel);
		// The grid then shows the chosen channel and weekday from the loaded data.
		hourView.setHourCellDataAndRefreshUI(data.getNormalHours()[week], data.getMotionHours()[week],
				data.getAlarmHours()[week]);
	}
}
