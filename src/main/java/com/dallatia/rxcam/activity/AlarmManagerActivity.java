/*
 * Lists each stored device that has a push id as a group in an expandable list, with one row per
 * channel, and lets the user switch alarm push per device and per channel and rename channels.
 * onResume loads the devices and builds groupList, which the nested adapter reads directly, and a
 * timer asks ProcessHandler to redraw the list once a second. Device calls run on worker threads,
 * which post results to mHandler with the call's result in arg1, the group position in arg2 and
 * the motion config list in obj. The handler then updates groupList or the per-device config cache
 * and closes the shared wait dialog. Bind and unbind broadcasts show and hide the same dialog, and
 * while it shows, group redraws leave the device switch as the user set it.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.viewdata.AlarmDevMotionData;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.ConfMotionData;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmManagerActivity extends Activity {
    private static final String TAG = AlarmManagerActivity.class.getSimpleName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private CrashApplication       mApplication;
	private ProgressDialog         mWaitDialog;
	/**
	 * Created in onCreate and set to null in onDestroy; the timer task and worker threads copy it
	 * into a local first, so once it is null their message is dropped rather than throwing.
	 */
	private Handler                mHandler;

	private ExpandableListView     mExListView;
	/**
	 * One GroupInfo per push-capable device, in the order of devices. Group positions stored in
	 * view tags and sent in message arg2 index into this list, so each rebuild must keep the same
	 * order and skip the same devices.
	 */
	private List<GroupInfo>        groupList = new ArrayList<GroupInfo>();
	private PushDeviceExpandableAdapter  mExAdapter;
	private onGroupClickListener   mGroupClickListener;
	private Timer mRefreshConnStatusTimer;
	private LocalBroadcastReceiver mNotifyReceiver;
	private IntentFilter           mIntentFilter;
	/**
	 * Lets onStop unregister only a receiver that onResume registered; unregisterReceiver throws
	 * IllegalArgumentException for one that is not registered.
	 */
	private boolean                isRegister = false;

	private DevicesManager devManager;
	private DBhelper                       dbhelper;
	/**
	 * Loaded from DevicesManager on the first resume only; later resumes reuse this array and do
	 * not query the manager again.
	 */
	private EyeHomeDevice[] devices = null;

	/**
	 * Row last clicked for a push toggle or a rename. Worker threads and changeChannelPushState
	 * read it after the click, so it must still name that row when their result arrives.
	 */
	private ChildInfo mClickChildInfo;
	
	private SCDevice   mSCDevice = null;
	/**
	 * Motion configs cached per dvrId and filled when a group is expanded. The push checkbox reads
	 * its list from here. Entries are only added when none matches the dvrId, so each dvrId has at
	 * most one.
	 */
	private ArrayList<AlarmDevMotionData> mAlarmDevMotionDatas = new ArrayList<AlarmDevMotionData>();

    /**
     * The timer sends ConnectChange, which only redraws. RefreshMotion carries the result of
     * setting a channel's push switch, and GetMotion carries the configs read for a group that is
     * about to expand.
     */
    static final int HandlerMsgConnectChange  = 900;
    static final int HandlerMsgRefreshMotion  = 919;
    static final int HandlerMsgGetMotion      = 920;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.alarm_manager);

		this.setHeadListener();
		this.initWaitDialog();
		mApplication = (CrashApplication) this.getApplication();
		// Created on the main thread, so its messages run there, and created before the timer
		// below, so the first tick finds it set.
		mHandler = new ProcessHandler(this);

		mGroupClickListener = new onGroupClickListener();
		mExAdapter = new PushDeviceExpandableAdapter(this);

		mExListView = (ExpandableListView) findViewById(R.id.alarmlistview);
		// The listener returns true, which consumes group taps, so a group never expands or
		// collapses by a tap on its row. It expands only through the settings area once motion
		// data has been read.
		mExListView.setOnGroupClickListener(mGroupClickListener);
		mExListView.setAdapter(mExAdapter);
		
		// Timer to refresh connection status of Devices
		mRefreshConnStatusTimer = new Timer();
		// First tick after 500 ms, then one every 1000 ms on the timer's own thread. It only posts
		// a message, because adapter updates must run on the main thread, where mHandler delivers.
		mRefreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
		    @Override
		    public void run() {
		        Handler h = mHandler;
		        if (h != null) {
		            h.sendEmptyMessage(HandlerMsgConnectChange);
		        }
		    }
		}, 500, 1000);
	}

	@Override
	protected void onResume() {
		// initManagers creates each manager only while its field is null, so repeated resumes keep
		// the first instances.
		mApplication.addActivity(this);
		this.initManagers();
		this.initBroadcastReceiver();
		this.checkPlayServices();

		// Rebuilds groupList with default channel names, so names read from a device earlier are
		// shown again only after that group is expanded once more.
		this.getPushAbleDevices();
		this.refreshPushDevListState();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The flag is cleared before unregistering, so a later stop without a new resume skips the
		// call.
		if (isRegister && mNotifyReceiver != null) {
			isRegister = false;
			unregisterReceiver(mNotifyReceiver);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mApplication.removeActivity(this);
		// Cancelling stops further ticks. With mHandler null, a tick or worker result that reads
		// the field afterwards sends nothing.
		mRefreshConnStatusTimer.cancel();
		mRefreshConnStatusTimer = null;
		mHandler = null;
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setHeadListener() {
		HeadLayout head = (HeadLayout) findViewById(R.id.alarm_manager_head);
		head.setTitle(R.string.undo, R.string.menu_alarm_title, 0);

		// Tapping the back area of the header closes the screen.
		head.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmManagerActivity.this.finish();
			}
		});
	}

	private void initWaitDialog() {
		// The dialog is built once and reused for every wait on this screen: motion reads, push
		// toggles and bind or unbind broadcasts.
		if (mWaitDialog == null) {
			mWaitDialog = new ProgressDialog(this);
		}
	}

	private void initManagers() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}

		if (dbhelper == null) {
			dbhelper = DBhelper.getInstance(this);
		}

		if(devices == null){
			devices = devManager.getAllDevices();
		}
		
		if (mSCDevice == null) {
		    // The SCDevice singleton is initialised only once per activity instance, on the first
		    // resume.
		    mSCDevice = SCDevice.getInstance();
		    mSCDevice.init();
		}
	}

	/**
	 * Builds the group list from all devices that have a push id,
	 * with one default-named child per channel.
	 */
	private void getPushAbleDevices() {
		groupList.clear();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
			    // Devices whose push id is null, empty or the text "null" get no group.
			    // getNewChannelName uses the same test, so both builds produce the same group
			    // positions.
			    if ((devices[i].getPushId() == null) || (devices[i].getPushId().equals("")) || (devices[i].getPushId().equals("null"))) continue;
				EyeHomeDevice dev = devices[i];
				String name = dev.getDeviceName();
				GroupInfo group = new GroupInfo(name);
				int dvrId = dev.getDvrId();
				int channelNum = dev.getChannelNum();
				// childPos is the zero-based channel index that later indexes the motion config
				// list. The label is padded to two digits: childPos 0 gives "01", 8 gives "09", 9
				// gives "10" and 11 gives "12".
				for (int childPos = 0; childPos < channelNum; childPos++) {
				    String channelPos = String.valueOf(childPos + 1);
				    if ((childPos + 1) < 10) {
				        channelPos = "0" + (childPos + 1);
				    }
				    String channelStr = getResources().getString(R.string.channel) + " " + channelPos;
				    ChildInfo child = new ChildInfo(dev.getDeviceName(), channelStr, childPos, null);
					group.getListChilds().add(child);
				}
				groupList.add(group);
			}
		}
	}
	
    private void refreshPushDevListState() {
        if (mExAdapter == null) {
            return;
        }
        // Redraws the visible rows, and getGroupView then rereads each device's login and push
        // state from the manager.
        mExAdapter.notifyDataSetChanged();
    }

	private void initBroadcastReceiver() {
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_END");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_END");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
		mIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app or the system reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mNotifyReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mNotifyReceiver, mIntentFilter);
		}
		isRegister = true;
	}

	/**
	 * Toggles the push state of the clicked channel and its motion config.
	 */
	private void changeChannelPushState(ArrayList<ConfMotionData> conf) {
        // conf is indexed by the zero-based channel of the clicked row. Flipping the row flag and
        // the config's push switch together keeps them equal. Example: the row was on, the worker
        // turned it off and the set call returned 0, so this call turns the row and the config
        // back on.
        ConfMotionData data = conf.get(mClickChildInfo.getChannel());
        if (mClickChildInfo.isPushAble()) {
            mClickChildInfo.setPushAble(false);
            data.setPushSwitch(0);
        } else {
            mClickChildInfo.setPushAble(true);
            data.setPushSwitch(1);
        }
	}
	
    /**
     * Stores the motion configs of a group's device and applies their push switches to its channels.
     */
    private void handleGetMotionDate(int group, ArrayList<ConfMotionData> conf) {
        GroupInfo groupInfo = null;
        // An empty list or a position past the end leaves groupInfo null, and the method returns
        // without changing anything.
        if(null!=groupList && groupList.size()>0){
        	if(group<groupList.size()){
        		groupInfo = groupList.get(group);
        	}else{
        		groupList.get(group-1);
        		groupInfo = null;
        	}
        }
        if(null == groupInfo) return ;
        
        String deviceName = groupInfo.getDeviceName();
        EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
        List<ChildInfo> childInfos = groupInfo.getListChilds();
        int childCount = childInfos.size();
        int confsCount = conf.size();
        
        // A group with no channel rows whose device is logged in is rebuilt with default channel
        // names.
        if(childCount<=0){
        	if(dev.isLogined()){
            	getPushAbleDevices();

            	groupInfo = groupList.get(group);
            	deviceName = groupInfo.getDeviceName();
                dev = devManager.getEyeHomeDeviceByDevName(deviceName);
                childInfos = groupInfo.getListChilds();
        	}
        }

        // Configs are cached and applied only when both the config list and the channel rows are
        // non-empty; otherwise the rows keep their push state.
        if (confsCount > 0 && childCount > 0) {
        	boolean find = false;
        	int count = mAlarmDevMotionDatas.size();
        	// The config list for a device that is already cached replaces the old one in place;
        	// otherwise a new entry is added.
        	for(int i=0; i<count; i++){
        		AlarmDevMotionData alarmDevMotionData = mAlarmDevMotionDatas.get(i);
        		if(alarmDevMotionData.getDvrId()==dev.getDvrId()){
        			find = true;
        			alarmDevMotionData.setConfMotionDatas(conf);
        		}
        	}
        	if(!find){
        		AlarmDevMotionData data = new AlarmDevMotionData(dev.getDvrId(),conf);
        		mAlarmDevMotionDatas.add(data);
        	}
        	
        	// Config i maps to row i, so the list must not be longer than the rows, or get(i)
        	// throws. A push switch of 1 checks the row, and any other value unchecks it.
        	for (int i = 0; i < confsCount; i++) {
                ConfMotionData data = conf.get(i);
                Log.e(TAG, "44444444444444444444444444confMotionData.getPushSwitch()"+data.getPushSwitch());
                if (data.getPushSwitch() == 1) {
                    childInfos.get(i).setPushAble(true);
                } else {
                    childInfos.get(i).setPushAble(false);
                }
            }

        } else {
            return;  
        }
    }
	
	/**
	 * Rebuilds the group list of logged-in push devices, using the channel names read from the device.
	 */
    private void getNewChannelName() {    	
        groupList.clear();
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                // Same skip rule as getPushAbleDevices, so each group keeps the position it had in
                // that build.
                if ((devices[i].getPushId() == null) || (devices[i].getPushId().equals("")) || (devices[i].getPushId().equals("null"))) continue;
                EyeHomeDevice dev = devices[i];
                String name = dev.getDeviceName();
                GroupInfo group = new GroupInfo(name);
                int channelNum = dev.getChannelNum();
                int dvrId = dev.getDvrId();
                ArrayList<ChannelName> chNames = new ArrayList<ChannelName>();
                // Logged-in devices of type 0 use the DVR name call and all others the new-name
                // call, the same pair the rename dialog writes with, so names are read from where
                // they were written.
                if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 0) {
                    chNames = SCDevice.getInstance().getDVRChName(dvrId);
                } else {
                    chNames = SCDevice.getInstance().getNewChName(dvrId);
                }
                // Devices that are not logged in, or whose names could not be read, keep their
                // group with no channels, so group positions stay those built by
                // getPushAbleDevices.
                if (!dev.isLogined() || chNames == null) channelNum = 0;
                for (int i1 = 0; i1 < channelNum; i1++) {
                    String channelPos = String.valueOf(i1 + 1);
                    if ((i1 + 1) < 10) {
                        channelPos = "0" + (i1 + 1);
                    }
                    String channelStr = getResources().getString(R.string.channel) + " " + channelPos;
                    // chNames must hold at least channelNum entries. A name that decodes to an
                    // empty string falls back to the padded default label, for example "Channel
                    // 03" for i1 2.
                    byte[] chName = chNames.get(i1).getChannelName();
                    ChildInfo child;
                    if (!AppUtil.byteToUTF8Str(chName).equals("")) {
                        child = new ChildInfo(dev.getDeviceName(), AppUtil.byteToUTF8Str(chName), i1, null);
                    } else {
                        child = new ChildInfo(dev.getDeviceName(), channelStr, i1, null);
                    }
                    group.getListChilds().add(child);
                }
                groupList.add(group);
            }
        }
    }

	private boolean checkPlayServices() {
		boolean isSupporGCM = true;
		return isSupporGCM;
	}

	/**
	 * Reads groupList directly with no copy, so any rebuild of the list appears on the next
	 * notifyDataSetChanged.
	 */
	class PushDeviceExpandableAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		public PushDeviceExpandableAdapter(Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes a valid group position; getGroup and getChild return null for positions past
			// the end.
			List<ChildInfo> listChilds = groupList.get(groupPosition)
					.getListChilds();
			if (listChilds == null) {
				return 0;
			} else {
				return listChilds.size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupList != null && groupList.size() > groupPosition) {
				return groupList.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupList != null && groupList.size() > groupPosition) {
				List<ChildInfo> listChild = groupList.get(groupPosition)
						.getListChilds();
				if (listChild != null && listChild.size() > childPosition) {
					return listChild.get(childPosition);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, so a child id alone does not tell which group it belongs to.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildViewHolder childViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.live_expandble_list_item, null);
				childViewHolder = new ChildViewHolder();
				childViewHolder.channelText = (TextView) convertView
						.findViewById(R.id.live_devicelist_channel_text);
				childViewHolder.alarmChannelEdit = (ImageButton) convertView
						.findViewById(R.id.live_devicelist_edit);
				childViewHolder.alarmChannelEdit.setVisibility(View.VISIBLE);

				childViewHolder.channelIconImageView = (ImageView) convertView
						.findViewById(R.id.channel_icon_view);
				childViewHolder.favoriteCheakBox = (CheckBox) convertView
						.findViewById(R.id.favorite_channel_check);
				childViewHolder.pushSwitchCheakBox = (CheckBox) convertView
						.findViewById(R.id.push_channel_switch);
				// This tag is replaced on every bind below, so a recycled row always carries its
				// current group and child position.
				childViewHolder.pushSwitchCheakBox
						.setTag(new ChildPosInfo(groupPosition,
								childPosition));
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.live_list_selector);
			ChildInfo childInfo = (ChildInfo) getChild(groupPosition,
					childPosition);

			childViewHolder.channelText.setText(childInfo.getName());
			childViewHolder.channelIconImageView
					.setBackgroundResource(R.drawable.mini_channel);

			childViewHolder.alarmChannelEdit.setTag(new ChildPosInfo(
					groupPosition, childPosition));
			// One listener instance serves every row; the ChildPosInfo tag tells it which row was
			// tapped.
			childViewHolder
					.alarmChannelEdit
					.setOnClickListener(onAlarmChannelEditClickListener);
			childViewHolder.favoriteCheakBox.setVisibility(View.GONE);
			childViewHolder.pushSwitchCheakBox.setVisibility(View.VISIBLE);
			childViewHolder.pushSwitchCheakBox.setTag(new ChildPosInfo(
					groupPosition, childPosition));
			childViewHolder.pushSwitchCheakBox
					.setOnClickListener(onPushCheckBoxClickListener);

			// The checkbox shows ChildInfo.isPushAble. That flag is set from the configs in
			// handleGetMotionDate and flipped by the push checkbox worker.
			if (childInfo.isPushAble()) {
				childViewHolder.pushSwitchCheakBox.setChecked(true);
			} else {
				childViewHolder.pushSwitchCheakBox.setChecked(false);
			}
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.alarm_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView
						.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView
						.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView) convertView
						.findViewById(R.id.alarm_deviceip);
				holder.pushSwitcher = (Switch) convertView
						.findViewById(R.id.alarm_push_switch);
				holder.arrowFlag = (ImageView) convertView
						.findViewById(R.id.arrow_flag);
				holder.dividerLine = convertView.findViewById(R.id.divider_line);
				holder.settingLayout = (RelativeLayout) convertView
						.findViewById(R.id.alarm_setting_layout);
				holder.settingLayout
						.setOnClickListener(onSettingClickListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (null != groupList.get(groupPosition)) {
				// The device is looked up by name on every bind, so the login and push state shown
				// are read fresh from the manager.
				EyeHomeDevice eye = devManager
						.getEyeHomeDeviceByDevName(groupList.get(groupPosition)
								.getDeviceName());
				holder.deviceText.setText(eye.getDeviceName());
				String info = "";
				// Shows the device IP, or its push id when the device uses a DDNS id.
				if (!eye.isUseDDNSid()) {
					info = getString(R.string.login_ip) + ":"
							+ eye.getDeviceIP();
				} else {
					info = getString(R.string.login_ddns_id) + ":"
							+ eye.getPushId();
				}
				holder.deviceipText.setText(info);

				if (eye.isLogined()) {
					holder.devStatusImg
							.setBackgroundResource(R.drawable.device_state_on);
				} else {
					holder.devStatusImg
							.setBackgroundResource(R.drawable.device_state_off);
				}
				// While a bind or unbind is in progress the switch is not reset from the stored
				// push state, so the user's pending toggle stays visible until the END broadcast
				// dismisses the dialog. The listener is detached first, so a recycled view's old
				// tag does not switch push for the group it showed before.
				if (!mWaitDialog.isShowing()) {
					holder.pushSwitcher.setOnCheckedChangeListener(null);
					holder.pushSwitcher.setChecked(eye.isUsedPush());
				} 
				// The settings area appears only when push is on and the device is logged in, the
				// same condition the settings click listener checks before reading motion data.
				if (eye.isUsedPush() && eye.isLogined()) {
					holder.settingLayout.setVisibility(View.VISIBLE);
					holder.dividerLine.setVisibility(View.VISIBLE);
				} else {
					holder.settingLayout.setVisibility(View.GONE);
					holder.dividerLine.setVisibility(View.GONE);
				}
			}
			if (isExpanded) {
				holder.arrowFlag
						.setBackgroundResource(R.drawable.alarm_setting_down);
			} else {
				holder.arrowFlag
						.setBackgroundResource(R.drawable.alarm_setting_right);
			}
			// The listener is attached after setChecked, so setting the stored state fires no
			// callback. Only a later user toggle reaches onCheckedChangeListener, with this
			// group's position as the tag.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
			holder.settingLayout.setTag(Integer.valueOf(groupPosition));
			holder.pushSwitcher.setTag(Integer.valueOf(groupPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		class ChildViewHolder {
			public TextView  channelText;
			public ImageView channelIconImageView;
			public ImageButton alarmChannelEdit;
			public CheckBox favoriteCheakBox;
			public CheckBox pushSwitchCheakBox;
		}

		class ViewHolder {
			public ImageView devStatusImg;
			public Switch    pushSwitcher;
			public TextView  deviceText;
			public TextView  deviceipText;
			public ImageView arrowFlag;
			public RelativeLayout settingLayout;
			public View dividerLine;
		}
	}

	static class ProcessHandler extends Handler {
		/**
		 * A static class with a weak reference, so queued messages and timer ticks do not keep a
		 * finished activity in memory.
		 */
		WeakReference<AlarmManagerActivity> mWeakReference;

		public ProcessHandler(AlarmManagerActivity alarmActivity) {
			mWeakReference = new WeakReference<AlarmManagerActivity>(
					alarmActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmManagerActivity alarmManagerActivity = mWeakReference.get();
			// Messages that arrive after the activity has been collected are ignored.
			if (alarmManagerActivity == null) {
				return;
			}
			int what = msg.what;

			switch (what) {
			case HandlerMsgRefreshMotion:
			    // The worker thread has already flipped the channel flag before sending a list, so
			    // a result of zero or less flips it a second time, restoring the state from before
			    // the click.
			    if (msg.arg1 <= 0 && msg.obj != null) {
			        alarmManagerActivity.changeChannelPushState((ArrayList<ConfMotionData>)msg.obj);
			    }
                // Runs for every RefreshMotion message, including the empty one sent when no
                // configs are cached, so the wait dialog always closes.
                alarmManagerActivity.refreshPushDevListState();
                alarmManagerActivity.mWaitDialog.dismiss();
				break;
			case HandlerMsgConnectChange:
			    alarmManagerActivity.refreshPushDevListState();
				break;
			case HandlerMsgGetMotion:
			    int group = msg.arg2;
			    // Rebuilds groupList with the names read from the device before the configs are
			    // applied, so the push flags land on the new row objects rather than the discarded
			    // ones.
			    alarmManagerActivity.getNewChannelName();
				// The group expands only when reading the motion parameters returned a positive
				// result; the dialog closes either way.
				if (msg.arg1 > 0) {
				    alarmManagerActivity.handleGetMotionDate(group, (ArrayList<ConfMotionData>)msg.obj);
				    alarmManagerActivity.mExListView.expandGroup(group);
				} 
				alarmManagerActivity.mWaitDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The base receiver handles the intent first; this class only adds the wait dialog,
			// shown when a bind or unbind starts and dismissed when it ends.
			super.onReceive(context, intent);
			if (intent.getAction().equals(
					"com.dallatia.intent.action.DEVICE_BIND_START")
					|| intent
							.getAction()
							.equals("com.dallatia.intent.action.DEVICE_UNBIND_START")) {
				mWaitDialog.show();
			}
			if (intent.getAction().equals(
					"com.dallatia.intent.action.DEVICE_BIND_END")
					|| intent
							.getAction()
							.equals("com.dallatia.intent.action.DEVICE_UNBIND_END")) {
				mWaitDialog.dismiss();
			}
		}
	}

	/**
	 * Returning true marks the tap as handled, which blocks the list's own expand and collapse.
	 */
	class onGroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return true;
		}
	}

	/**
	 * Row address stored as a view tag, so the shared listeners can find the GroupInfo and
	 * ChildInfo behind a tapped row.
	 */
	class ChildPosInfo {
		int groupPos = 0;
		int childPos = 0;

		public ChildPosInfo(int group, int child) {
			groupPos = group;
			childPos = child;
		}
	}
	
	/**
	 * The Integer tag is the group position set in getGroupView. A tap on an expanded group
	 * collapses it; on a collapsed one, the device's motion configs are read on a worker thread
	 * and the group expands when they arrive.
	 */
	View.OnClickListener onSettingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int groupPosition = (Integer) v.getTag();
			if (!mExListView.isGroupExpanded(groupPosition)) {
				GroupInfo groupInfo = groupList.get(groupPosition);
				if (groupInfo == null) {
					return;
				}
				String deviceName = groupInfo.getDeviceName();
				final EyeHomeDevice dev = devManager
						.getEyeHomeDeviceByDevName(deviceName);
				// Returns before the dialog is shown, so nothing waits when the device has push
				// off or is not logged in.
				if (!dev.isUsedPush() || !dev.isLogined()) {
					return;
				}

				mWaitDialog.show();
				new Thread() {
					public void run() {
						int dvrId = dev.getDvrId();
    					int channelNum = dev.getChannelNum();
    					// The init call's result travels as arg1 and decides whether the group
    					// expands. The config list is sent in every case.
    					int n = mSCDevice.initMotionParameter(dvrId, channelNum);
						ArrayList<ConfMotionData> confs = mSCDevice.getMotionParameter(dvrId, channelNum);
						
						// onDestroy sets mHandler to null, so a result that comes after it is dropped.
						Handler h = mHandler;
						if (h == null) return;
						Message msg = h.obtainMessage();
						msg.obj = confs;
						msg.arg1 = n;
						msg.arg2 = groupPosition;
						Log.e(TAG, "888888888888888888888===="+n);
						msg.what = HandlerMsgGetMotion;
						h.sendMessage(msg);
					}
				}.start();
			} else {
				mExListView.collapseGroup(groupPosition);
			}
		}
	};

	View.OnClickListener onAlarmChannelEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChildPosInfo pos = (ChildPosInfo) v.getTag();
			GroupInfo group = (GroupInfo) mExAdapter.getGroup(pos.groupPos);
			// The row is kept in the field so the dialog's confirm handler and its worker thread
			// can update it.
			mClickChildInfo = (ChildInfo) group.getListChilds().get(
					pos.childPos);
			final EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDevName(mClickChildInfo.getDeviceName());

			final EditText alarmEditText = new EditText(AlarmManagerActivity.this);
			alarmEditText.setText(mClickChildInfo.getName());
			AlertDialog.Builder builder = new AlertDialog.Builder(AlarmManagerActivity.this)
					.setView(alarmEditText)
					.setPositiveButton(
							AlarmManagerActivity.this.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final int dvrId = dev.getDvrId();
									final int ch = mClickChildInfo.getChannel();
									final String newName = alarmEditText.getText().toString();
									// The device calls block, so they run off the main thread. The list's
									// timer redraw shows the new name.
									new Thread() {
										public void run() {
											if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 0) {
												int n = mSCDevice.setDVRChName(dvrId,newName, ch);
												ArrayList<ChannelName> channelNames = mSCDevice.getDVRChName(dvrId);
												// The name list is indexed by the row's zero-based
												// channel.
												byte[] newChName = channelNames == null ? null : channelNames.get(ch).getChannelName();
												// The name shown is read back from the device after the
												// set, not taken from the edit text. It changes only when
												// the set call returns a positive value and the name is read.
												if (n > 0 && newChName != null) {
													mClickChildInfo.setName(AppUtil.byteToUTF8Str(newChName));
												}
											} else {
											    int n = mSCDevice.setNewChName(dvrId, newName, ch);
											    ArrayList<ChannelName> channelNames = mSCDevice.getNewChName(dvrId);
											    byte[] newChName = channelNames == null ? null : channelNames.get(ch).getChannelName();
											    if (n > 0 && newChName != null) {
											        mClickChildInfo.setName(AppUtil.byteToUTF8Str(newChName));
											    }
											}
										}
									}.start();
								}
							});
			builder = builder.setNegativeButton(
					AlarmManagerActivity.this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		}

	};

	View.OnClickListener onPushCheckBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shown before the worker starts. Every path that reaches the handler sends a
			// RefreshMotion message, which closes it.
			mWaitDialog.show();
			ChildPosInfo pos = (ChildPosInfo) v.getTag();
			GroupInfo group = (GroupInfo) mExAdapter.getGroup(pos.groupPos);
			mClickChildInfo = (ChildInfo) group.getListChilds().get(
					pos.childPos);
			final EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDevName(mClickChildInfo.getDeviceName());
            Thread registThread = new Thread() {
                public void run() {
            		int count = mAlarmDevMotionDatas.size();
                	ArrayList<ConfMotionData> confMotionDatas = null;
                	
            		// Finds the configs cached for this device when its group was last expanded;
            		// if the group was never expanded, the list stays null.
            		for(int i=0; i<count; i++){
            			AlarmDevMotionData alarmDevMotionData = mAlarmDevMotionDatas.get(i);
                		if(alarmDevMotionData.getDvrId()==dev.getDvrId()){
                			confMotionDatas = alarmDevMotionData.getConfMotionDatas();
                			
                		}
            		}
            		Handler h = mHandler;
            		// Without motion data nothing is flipped or sent. The empty message (arg1 0,
            		// no list) only redraws the list and closes the wait dialog.
            		if (confMotionDatas == null) {
            		    if (h != null) h.sendEmptyMessage(HandlerMsgRefreshMotion);
            		    return;
            		}
                	// Flips the row and its config before the set call, so the device receives the
                	// new state. The handler flips both back when the result is 0 or less.
                	// Example: a row showing off becomes on, and setMotionParameter returning 0
                	// makes it off again.
                	ConfMotionData data = confMotionDatas.get(mClickChildInfo.getChannel());
                	Log.e(TAG, "111111111111111111111111mClickChildInfo.isPushAble()===="+mClickChildInfo.isPushAble());
                	if (mClickChildInfo.isPushAble()) {
                		//关闭此通道的报警推送功能
                		mClickChildInfo.setPushAble(false);
                    	data.setPushSwitch(0);
                	} else {
                		//开启此通道的报警推送功能
                		mClickChildInfo.setPushAble(true);
                		data.setPushSwitch(1);
                	}
        			int dvrId = dev.getDvrId();
                    int channelNum = dev.getChannelNum();
                    // The set call's result travels as arg1, and the list goes with it so the
                    // handler can revert the same objects.
                    int n = mSCDevice.setMotionParameter(dvrId, confMotionDatas, channelNum);
                    // onDestroy sets mHandler to null, so a result that comes after it is dropped.
                    h = mHandler;
                    if (h == null) return;
                    Message msg = h.obtainMessage();
                    msg.obj = confMotionDatas;
                    msg.arg1 = n;
                    msg.what = HandlerMsgRefreshMotion;
                    h.sendMessage(msg);
                }
            };
            registThread.start();
		}
	};

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the Integer group position set in getGroupView.
			int group = (Integer) buttonView.getTag();
			GroupInfo groupInfo = groupList.get(group);
			String deviceName = groupInfo.getDeviceName();
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
			// For a device that is not logged in, nothing is sent. The next timer redraw, within a
			// second, resets the switch to the stored push state because no dialog is showing.
			if(!dev.isLogined()){
                return;
			}
			// The push id must be exactly 20 characters; any other id only shows an error message.
			if (dev.getPushId() == null || dev.getPushId().equals("") || dev.getPushId().equals("null") || dev.getPushId().length() != 20 ){
				//异常
				Toast.makeText(getApplicationContext(), R.string.push_id_error_msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// if pushtype=-1, err
			if (dev.getPushType() == -1) {
				Toast.makeText(getApplicationContext(),
						R.string.pushtype_error, Toast.LENGTH_SHORT).show();
				refreshPushDevListState();
				return;
			}
			
			Intent intent = new Intent(AlarmManagerActivity.this,PushRegisterIntentService.class);
			Bundle bundle = new Bundle();
			String pushId = dev.getPushId();
            if (dev.getLoginRsp() != null) {
                // For a login response with push type 1, the device MAC address is decoded and
                // saved to the database for this dvrId.
                if (dev.getLoginRsp().getPushType() == 1) {
                    String macAddr = AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr());
                    bundle.putString("pushid",macAddr);
                    dbhelper.updataDevMacAddr(macAddr, dev.getDvrId());
                } else {
                    bundle.putString("pushid",pushId);
                }
            }
			
            bundle.putString("pushid",pushId);
			bundle.putString("devicename",dev.getDeviceName());
			bundle.putInt("pushtype", dev.getPushType());
			// Enabling skips a device that already has push on. Otherwise it sets the flag, saves
			// status 1 for the dvrId and starts the service with the enable action. The flag is
			// set before the redraw, so the switch stays on.
			if (isChecked) {
				// 如果设备消息推送开关已经打开，不需要再次开启
				if (dev.isUsedPush()) {
					return;
				}
				dev.setUsedPush(true);
				AppUtil.saveDevicePushServiceStatus(AlarmManagerActivity.this, 1, dev.getDvrId());
				intent.putExtras(bundle);
				intent.setAction("com.dallatia.intent.action.ENABLE_DEVICE_PUSH");
				startService(intent);

			} else {
				// 如果设备消息推送开关已经关闭，不需要再次关闭
				if (dev.isUsedPush()) {
					dev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(AlarmManagerActivity.this, 0, dev.getDvrId());
					bundle.putBoolean("del_flag", false);
					intent.putExtras(bundle);
					intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
					startService(intent);
				}
                // The group collapses even when push was already off, because its channel rows
                // apply only while push is on.
                mExListView.collapseGroup(group);

			}
		}
	};
}
