/*
 * Shows the devices that have a push id as an expandable list, one group per device and one child
 * per channel, where push alerts are switched on or off per device and per channel and channels
 * can be renamed. onResume loads the devices, registers for bind and unbind broadcasts and builds
 * the groups, while a timer posts message 900 every second so the handler redraws rows from live
 * device state. Device calls that read or write motion parameters or set channel names run on
 * worker threads and report back to ProcessHandler with messages 920 and 919. Those messages
 * update groupList, the per-device motion cache in mAlarmDevMotionDatas and the wait dialog.
 * onResume must run before any row is tapped, since it sets devManager and devices, and onStop and
 * cancelRefreshConnStatusTimer end the receiver and the timer.
 */
package com.dallatia.rxcamhd.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.owlhd.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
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

public class AlarmManagerLayout extends LinearLayout {
	
	private static final String TAG = "AlarmManagerLayout";
	
	private Context mContext;	
	/**
	 * One GroupInfo per device whose push id is set, in the order of devices. Positions in this
	 * list are the group positions stored in view tags and in message arg2, so every rebuild must
	 * keep the same devices in the same order.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private DeviceExpandableAdapter mExAdapter;
	private onGroupClickListener mGroupClickListener;
	private ExpandableListView mExListView;
	
	private DevicesManager devManager;
	/**
	 * Set once the receiver is registered, so onStop unregisters only a registered receiver, and
	 * only once.
	 */
	private boolean isRegister = false;
	
	/**
	 * Snapshot of all devices taken on each onResume; both list builders read this array rather
	 * than the manager.
	 */
	private EyeHomeDevice[] devices = null;
	private SCDevice mSCDevice;
	
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private ProgressDialog mWaitDialog;
	
	private Handler mHandler;
	private Timer refreshConnStatusTimer;
	
	/**
	 * Motion parameters cached per device and keyed by dvr id. They are filled when a group
	 * expands (message 920) and read by the channel push checkbox, which changes an entry and
	 * writes the whole list back to the device.
	 */
	private ArrayList<AlarmDevMotionData> mAlarmDevMotionDatas = new ArrayList<AlarmDevMotionData>();
	
	/**
	 * The channel row last tapped; the rename dialog, the push worker thread and the undo in
	 * message 919 all act on whatever this holds at the moment they run.
	 */
	private ChildInfo onClickChildInfo;
	
	
	/**
	 * Builds the wait dialog, adapter, list view and handler, then starts the refresh timer; the
	 * list stays empty until onResume fills groupList.
	 */
	public AlarmManagerLayout(Context context) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.alarm_manager, this, true);
		
		mSCDevice = null;
		mContext = context;		
		initWaitDialog();
		
		mGroupClickListener = new onGroupClickListener();
		mExAdapter = new DeviceExpandableAdapter(mContext);
		mExListView = (ExpandableListView)this.findViewById(R.id.alarmlistview);
		
		mExListView.setOnGroupClickListener(mGroupClickListener);
		mExListView.setAdapter(mExAdapter);
		 
		// Created without a looper argument, so its messages run on the thread that calls this
		// constructor, where views may be touched.
		mHandler = new ProcessHandler(this);
	
		// periodically asks the handler to refresh the device list state
		refreshConnStatusTimer = new Timer();
		// The task runs on the timer's own thread, so it only posts message 900 and the redraw
		// happens on the handler's thread. The first run comes after 500 ms, then one every 1000
		// ms until cancelRefreshConnStatusTimer.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(900);
				}

			}
		}, 500, 1000);
	}
	
	public AlarmManagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Order matters: devices must be loaded before getPushAbleDevices builds the groups, and the
	 * adapter is notified last so the list shows them.
	 */
	public void onResume() {		
		initManagers();
		initBroadcastReceiver();
		getPushAbleDevices();
		refreshPushDevListState();		
	}
	
	/**
	 * The manager and the SCDevice instance are fetched once and SCDevice.init runs only on that
	 * first fetch, while the device array is reloaded on every call.
	 */
	private void initManagers() {
		if (devManager == null) {			
			devManager = DevicesManager.getInstance(mContext);		
		}
		devices = devManager.getAllDevices();
		
		if (mSCDevice == null) {
			mSCDevice = SCDevice.getInstance();
			mSCDevice.init();
		}
	}	
	
	/**
	 * The filter object is kept across calls. On API 33 and above the receiver is registered as
	 * not exported, so broadcasts from other apps don't reach it.
	 */
	private void initBroadcastReceiver() {	
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}		
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_END");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_END");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(broadcastReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(broadcastReceiver, mIntentFilter);
		}
		isRegister = true;		
	}	
	
	/**
	 * Returns false and shows a long toast when the Play services check gives anything but 0, the
	 * success code.
	 */
	private boolean checkPlayServices() {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != 0) {
			Toast.makeText(mContext, R.string.no_play_services, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds groupList with default labels only. A device is included when its push id is not
	 * null, not empty and not the text "null", and it gets one child per channel labelled with the
	 * channel string and a two-digit number.
	 */
	private void getPushAbleDevices() {	
		groupList.clear();
		if (devices != null) {
			for(int i=0; i<devices.length; i++) {				
				if (devices[i].getPushId() != null && !devices[i].getPushId().equals("") && !devices[i].getPushId().equals("null")) {	
					EyeHomeDevice curDev = devices[i];
					GroupInfo info = new GroupInfo(curDev.getDeviceName());
					int channelNum = curDev.getChannelNum();
					for (int channel = 0; channel < channelNum; channel++) {
						String chanStr = String.valueOf(channel + 1);
						// Pads one-digit numbers only: index 8 gives 09, index 9 gives 10, index
						// 11 gives 12.
						if (channel + 1 < 10) {
							chanStr = "0" + (channel + 1);
						}
						String nameStr = this.getResources().getString(R.string.channel) + " " + chanStr;
						ChildInfo cInfo = new ChildInfo(curDev.getDeviceName(), nameStr, channel, null);
						info.getListChilds().add(cInfo);
					}
					groupList.add(info);					
				}				
			}
		}
	}
	
	/**
	 * Only notifies the adapter; rows are redrawn from groupList and from the live device objects
	 * looked up in getGroupView.
	 */
	private void refreshPushDevListState() {
		if (mExAdapter != null) {
			mExAdapter.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Flips the push state of onClickChildInfo and of its motion entry, indexed by the child's
	 * channel. The push click flips the same pair, so calling this after a failed write restores
	 * both; the list must hold that channel.
	 */
	private void changeChannelPushState(ArrayList<ConfMotionData> confMotionDatas) {
		ConfMotionData curConfMotionData = confMotionDatas.get(onClickChildInfo.getChannel());
		if (onClickChildInfo.isPushAble()) {
			onClickChildInfo.setPushAble(false);
			curConfMotionData.setPushSwitch(0);
		} else {
			onClickChildInfo.setPushAble(true);
			curConfMotionData.setPushSwitch(1);
		}
	}
	
	/**
	 * Called from message 920 after groupList has been rebuilt. When both the motion list and the
	 * group's channels are non-empty, it caches the list under the device's dvr id and sets each
	 * channel's push flag from the motion entry at the same index, where 1 means on.
	 */
	private void handleGetMotionDate(int groupPosition, ArrayList<ConfMotionData> confMotionDatas) {
		GroupInfo curGroupInfo = groupList.get(groupPosition);
		String devName = curGroupInfo.getDeviceName();
		EyeHomeDevice curDev = devManager.getEyeHomeDeviceByDevName(devName);
		List<ChildInfo> childList = curGroupInfo.getListChilds();
		int childListSize = childList.size();
		int confMotionDatasSize = confMotionDatas.size();
		// A group without channels while the device is logged in gets default labels; group,
		// device and children are re-read at the same position because clear() dropped the old
		// objects.
		if (childListSize <= 0 && curDev.isLogined()) {
			getPushAbleDevices();		
			curGroupInfo = groupList.get(groupPosition);
			devName = curGroupInfo.getDeviceName();
			curDev = devManager.getEyeHomeDeviceByDevName(devName);
			childList = curGroupInfo.getListChilds();
		}
		
		if (confMotionDatasSize > 0 && childListSize > 0) {
			int mAlarmDevMotionDatasSize = mAlarmDevMotionDatas.size();
			boolean isFind = false;
			// Every cached entry with a matching dvr id is replaced, and a new entry is added only
			// when none matched.
			for (int i=0; i<mAlarmDevMotionDatasSize; i++) {
				AlarmDevMotionData curAlarmDevMotionData = mAlarmDevMotionDatas.get(i);
				if (curAlarmDevMotionData.getDvrId() == curDev.getDvrId()) {
					curAlarmDevMotionData.setConfMotionDatas(confMotionDatas);
					isFind = true;
				}
			}
			if (!isFind) {
				AlarmDevMotionData curAlarmDevMotionData = new AlarmDevMotionData(curDev.getDvrId(), confMotionDatas);
				mAlarmDevMotionDatas.add(curAlarmDevMotionData);
			}
			
			for(int j=0; j<confMotionDatasSize; j++) {
				// Entry j is taken to be channel j, so the group must have at least as many
				// children as there are motion entries.
				if (confMotionDatas.get(j).getPushSwitch() == 1) {
					childList.get(j).setPushAble(true);
				} else {
					childList.get(j).setPushAble(false);
				}
			}			
		}			
	}
	
	/**
	 * Stops the timer for good; a cancelled Timer can't take new tasks, so no more 900 messages
	 * come from it.
	 */
	public void cancelRefreshConnStatusTimer() {
		refreshConnStatusTimer.cancel();
	}
	
	/**
	 * Passes null to the device manager's setAddDevHandler; devManager is set in onResume, so that
	 * must have run first.
	 */
	public void setAddDevHandlerNull() {
		devManager.setAddDevHandler(null);
	}
	
	/**
	 * Unregisters only if initBroadcastReceiver registered the receiver; the flag is cleared
	 * first, so a second onStop does nothing.
	 */
	protected void onStop() {
		if (isRegister && broadcastReceiver != null) {
			isRegister = false;
			mContext.unregisterReceiver(broadcastReceiver);
		}
	}
	
	View.OnClickListener onSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the group position set in getGroupView. A collapsed group is expanded
			// only after message 920 reports a positive code, and an expanded group just
			// collapses.
			final int groupPosition = (Integer) v.getTag();	
			
			if(!mExListView.isGroupExpanded(groupPosition)) {
				GroupInfo curGroupInfo = groupList.get(groupPosition);
				String devName = curGroupInfo.getDeviceName();	
				final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(devName);
				// Nothing happens when push is off or the device isn't logged in; getGroupView
				// hides this row in those cases anyway.
				if (!dev.isUsedPush()) {
					return;
				}
				
				if (!dev.isLogined()) {
					return;
				}
				// The dialog stays up until message 920 dismisses it, which happens on failure
				// too.
				mWaitDialog.show();
				new Thread(){
					public void run() {
						int retCode;	
						int loginId = dev.getDvrId();
						int channelNum = dev.getChannelNum();
						
						// The init return code alone decides success; the motion list read after
						// it is sent either way.
						retCode = mSCDevice.initMotionParameter(loginId, channelNum);
						ArrayList<ConfMotionData> confMotionDatas = mSCDevice.getMotionParameter(loginId, channelNum);
						 				
						Message msg = mHandler.obtainMessage();
						msg.obj = confMotionDatas;
						msg.arg1 = retCode;
						msg.arg2 = groupPosition;
						msg.what = 920;
						mHandler.sendMessage(msg);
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
			// The tag is rebuilt on every bind, so it names the row's current group and child. The
			// dialog starts with the channel's current label.
			ChildPosInfo cPosInfo = (ChildPosInfo)v.getTag();
			GroupInfo curGroupInfo =(GroupInfo) mExAdapter.getGroup(cPosInfo.groupPos);
			onClickChildInfo = (ChildInfo) curGroupInfo.getListChilds().get(cPosInfo.childPos);
			
			final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(onClickChildInfo.getDeviceName());				
			final EditText alarmEditText = new EditText(mContext);
			alarmEditText.setText(onClickChildInfo.getName());
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(alarmEditText)
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									final int dvrId = dev.getDvrId();
									final int ch = onClickChildInfo.getChannel();
									final String newName = alarmEditText.getText().toString();

									// The name is sent, then read back from the device. The row
									// shows the name the device returned, and only when the set
									// call returned a positive code and the name was read.
									// The device calls block, so they run off the UI thread. The list's
									// timer refresh shows the new name.
									new Thread() {
										public void run() {
											// Devices with a login response and type 0 use the DVR
											// name calls, all others the newer ones;
											// getNewChannelName chooses the same way.
											if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 0) {
												int retcode = mSCDevice.setDVRChName(dvrId, newName, ch);
										
												ArrayList<ChannelName> channelNameList = mSCDevice.getDVRChName(dvrId);
												byte[] nameArray = channelNameList == null ? null : channelNameList.get(ch).getChannelName();
										
												if (retcode > 0 && nameArray != null) {
													onClickChildInfo.setName(AppUtil.byteToUTF8Str(nameArray));
												}
											} else {
												int retcode = mSCDevice.setNewChName(dvrId, newName, ch);
										
												ArrayList<ChannelName> channelNameList = mSCDevice.getNewChName(dvrId);
												byte[] nameArray = channelNameList == null ? null : channelNameList.get(ch).getChannelName();
										
												if (retcode > 0 && nameArray != null) {
													onClickChildInfo.setName(AppUtil.byteToUTF8Str(nameArray));
												}
											}					
										}
									}.start();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	};
	
	View.OnClickListener onPushCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Flips a channel's push flag and writes the whole motion list of its device back; the
			// dialog shown here is dismissed by message 919.
			mWaitDialog.show();
			ChildPosInfo cPosInfo = (ChildPosInfo)v.getTag();
			GroupInfo curGroupInfo =(GroupInfo) mExAdapter.getGroup(cPosInfo.groupPos);
			onClickChildInfo = (ChildInfo) curGroupInfo.getListChilds().get(cPosInfo.childPos);			
			
			final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(onClickChildInfo.getDeviceName());
			new Thread(){
				public void run() {
					int retCode;
					// Reads the cache filled on expansion; when several entries share the dvr id,
					// the last one wins.
					int length = mAlarmDevMotionDatas.size();
					ArrayList<ConfMotionData> confMotionDatas = null;
					for (int i=0; i<length; i++) {
						AlarmDevMotionData curAlarmDevMotionData = mAlarmDevMotionDatas.get(i);
						if (curAlarmDevMotionData.getDvrId() == dev.getDvrId()) {
							confMotionDatas = curAlarmDevMotionData.getConfMotionDatas();
						}
					}
					// Without motion data nothing is flipped or sent. The empty message (arg1 0,
					// no list) only redraws the list and closes the wait dialog.
					if (confMotionDatas == null) {
						mHandler.sendEmptyMessage(919);
						return;
					}
					ConfMotionData curConfMotionData = confMotionDatas.get(onClickChildInfo.getChannel());
					// The child flag and the pushSwitch value change together, so the 919 undo can
					// flip both back.
					if (onClickChildInfo.isPushAble()) {
						onClickChildInfo.setPushAble(false);
						curConfMotionData.setPushSwitch(0);
					} else {
						onClickChildInfo.setPushAble(true);
						curConfMotionData.setPushSwitch(1);
					}										
					
					int loginId = dev.getDvrId();
					int channelNum = dev.getChannelNum();
										
					// The cached list, now changed in place, is what gets sent; on a code of 0 or
					// less message 919 flips the entry back inside the cache too.
					retCode = mSCDevice.setMotionParameter(loginId, 
											  	confMotionDatas, 
												channelNum);
					
					Message msg = mHandler.obtainMessage();
					msg.obj = confMotionDatas;
					msg.arg1 = retCode;
					msg.what = 919;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	};
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switches push for a whole device through PushRegisterIntentService, taking the group
			// position from the switch's tag.
			int groupPosition = (Integer) buttonView.getTag();
			GroupInfo curGroupInfo = groupList.get(groupPosition);
			String devName = curGroupInfo.getDeviceName();
			
			EyeHomeDevice curDev = devManager.getEyeHomeDeviceByDevName(devName);
			
			// The push id must be exactly 20 characters and the push type not -1; otherwise a
			// toast is shown and no request is sent.
			if (curDev.getPushId() == null 
					|| curDev.getPushId().equals("") 
					|| curDev.getPushId().equals("null")
					|| curDev.getPushId().length() != 20) {
				Toast.makeText(mContext, R.string.push_id_error_msg, Toast.LENGTH_SHORT).show();
				return;
			}
			if (curDev.getPushType() == -1) {
				Toast.makeText(mContext, R.string.pushtype_error, Toast.LENGTH_SHORT).show();
				// Redraws so getGroupView can set the switch back to the device's stored state.
				refreshPushDevListState();
				return;
			}			
			
			Intent i = new Intent(mContext,	PushRegisterIntentService.class);
			Bundle bundle = new Bundle();
			bundle.putString("pushid", curDev.getPushId());
			bundle.putString("devicename", curDev.getDeviceName());
			bundle.putInt("pushtype", curDev.getPushType());
			
			// A request goes out only on a real change: enable only when push was off, disable
			// only when it was on. Each change is saved first as 1 or 0 for the device's dvr id.
			if (isChecked) {
				if (!curDev.isUsedPush()) {
					curDev.setUsedPush(true);
					AppUtil.saveDevicePushServiceStatus(mContext, 1, curDev.getDvrId());
					i.putExtras(bundle);
					i.setAction("com.dallatia.intent.action.ENABLE_DEVICE_PUSH");
					mContext.startService(i);
				}				
			} else {
				if (curDev.isUsedPush()) {
					curDev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(mContext, 0, curDev.getDvrId());
					// Only the disable request carries del_flag, set to false.
					bundle.putBoolean("del_flag", false);
					i.putExtras(bundle);
					i.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
					mContext.startService(i);
				}				
			}	
		}
	};
	
	private void initWaitDialog() {
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setMsgText(0);
	}
	
	/**
	 * Static and holding the layout only weakly, so queued messages don't keep the layout alive;
	 * once it is gone, messages are dropped.
	 */
	static class ProcessHandler extends Handler  {
		WeakReference<AlarmManagerLayout> mWeakReference;
		
		public ProcessHandler(AlarmManagerLayout mFather) {
			mWeakReference = new WeakReference<AlarmManagerLayout>(mFather);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmManagerLayout father = mWeakReference.get();
			if (father == null) {
				return;
			}
			switch (msg.what) {				
				case 900:
					father.refreshPushDevListState();
					break;
			
				case 920:
					int retCode_1 = msg.arg1;
					int groupPosition = msg.arg2;
					// This rebuilds groupList from the device names. Every device keeps its
					// group, so groupPosition still names the same device in the rebuilt list.
					father.getNewChannelName();
					ArrayList<ConfMotionData> confMotionDatas = (ArrayList<ConfMotionData>)msg.obj;
					// The group expands only on a positive code; the dialog closes either way.
					if (retCode_1 > 0) {
						father.handleGetMotionDate(groupPosition, confMotionDatas);
						father.mExListView.expandGroup(groupPosition);
					}				
					father.mWaitDialog.dismiss();
					break;
					
				case 919:
					int retCode_2 = msg.arg1;
					// setting failed on the device: undo the local toggle, if one was made
					if (retCode_2 <= 0 && msg.obj != null) {	
						father.changeChannelPushState((ArrayList<ConfMotionData>)msg.obj);
					}
					// Redraws after success too, so the checkbox shows the flipped flag.
					father.refreshPushDevListState();
					father.mWaitDialog.dismiss();
					break;			
			}
		}
	}
	
	/**
	 * Consumes every header tap by returning true, so a tap on a header neither expands nor
	 * collapses it; groups open only through the settings row.
	 */
	class onGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return true;
		}
	}	
	
	/**
	 * Reads groupList directly, so it must be notified after each rebuild. Header rows look up the
	 * live device by name for status and switch state.
	 */
	class DeviceExpandableAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater mInflater = null;
		
		public DeviceExpandableAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ChildInfo> childList = groupList.get(groupPosition).getListChilds();
			// A null child list counts as no channels.
			if (childList == null) {
				return 0;
			} else {
				return childList.size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns null for a position past the end instead of throwing.
			if (groupList != null && groupList.size() > groupPosition) {
				return groupList.get(groupPosition);
			}
			return null;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupList != null && groupList.size() > groupPosition) {
				List<ChildInfo> childList = groupList.get(groupPosition).getListChilds();
				if (childList != null && childList.size() > childPosition) {
					return childList.get(childPosition);
				}
			}
			return null;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.alarm_deviceip);
				holder.pushSwitcher = (Switch) convertView.findViewById(R.id.alarm_push_switch);
				holder.arrowFlag = (ImageView) convertView.findViewById(R.id.arrow_flag);
				holder.dividerLine = (View) convertView.findViewById(R.id.divider_line);
				holder.settingLayout = (RelativeLayout) convertView.findViewById(R.id.alarm_setting_layout);
				holder.settingLayout.setOnClickListener(onSettingClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GroupInfo curGroupInfo = groupList.get(groupPosition);
			String devName = curGroupInfo.getDeviceName();
			// The device is looked up on every bind, so login and push changes show within a timer
			// tick.
			EyeHomeDevice curDev = devManager.getEyeHomeDeviceByDevName(devName);
			holder.deviceText.setText(curDev.getDeviceName());

			String textStr;
			// Shows the IP address, or the push id for devices that use a DDNS id.
			if (!curDev.isUseDDNSid()) {
				textStr = mContext.getString(R.string.login_ip) + ":" + curDev.getDeviceIP();
			} else {
				textStr = mContext.getString(R.string.login_ddns_id) + ":" + curDev.getPushId();
			}
			holder.deviceipText.setText(textStr);
			
			if (curDev.isLogined()) {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			} else {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}
			// sync the switch without triggering the listener
			if (!mWaitDialog.isShowing()) {
				if (holder.pushSwitcher.isChecked() != curDev.isUsedPush()) {
					holder.pushSwitcher.setOnCheckedChangeListener(null);				
					holder.pushSwitcher.setChecked(curDev.isUsedPush());
				}
			}
			// The settings row, the only way to expand a group, shows only when push is on and the
			// device is logged in.
			if (curDev.isUsedPush() && curDev.isLogined()) {
				holder.settingLayout.setVisibility(View.VISIBLE);
				holder.dividerLine.setVisibility(View.VISIBLE);			
			} else {
				holder.settingLayout.setVisibility(View.GONE);
				holder.dividerLine.setVisibility(View.GONE);	
			}
			
			if (isExpanded) {
				holder.arrowFlag.setBackgroundResource(R.drawable.alarm_setting_down);
			} else {
				holder.arrowFlag.setBackgroundResource(R.drawable.alarm_setting_right);
			}
			
			// Attached after setChecked, so the sync above never fires it.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
			holder.settingLayout.setTag(groupPosition);
			holder.pushSwitcher.setTag(groupPosition);			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildViewHolder holder;			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_channel_listview_item, null);
				holder = new ChildViewHolder();
			
				holder.alarmChannelEdit = (ImageButton) convertView.findViewById(R.id.live_devicelist_edit);				
				holder.alarmChannelEdit.setVisibility(View.VISIBLE);
				holder.channelText = (TextView) convertView.findViewById(R.id.alarm_channel_name_text);
				holder.pushSwitchCheakBox = (CheckBox) convertView.findViewById(R.id.alarm_channel_check);
				holder.pushSwitchCheakBox.setTag(new ChildPosInfo(groupPosition, childPosition));
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
		
			// Rows alternate between two backgrounds by parity: children 0 and 2 use the first, 1
			// and 3 the second.
			if (childPosition % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.live_list_selector_color);									
			} else {
				convertView.setBackgroundResource(R.drawable.live_list_selector);
			}	
			ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);					
			holder.alarmChannelEdit.setTag(new ChildPosInfo(groupPosition, childPosition));
			holder.alarmChannelEdit.setOnClickListener(onAlarmChannelEditClickListener);
			holder.channelText.setText(child.getName());
			holder.pushSwitchCheakBox.setVisibility(View.VISIBLE);
			holder.pushSwitchCheakBox.setTag(new ChildPosInfo(groupPosition, childPosition));
			// A click listener rather than a checked-change one, so the setChecked calls below
			// never start a device write.
			holder.pushSwitchCheakBox.setOnClickListener(onPushCheckBoxClickListener);
			if (child.isPushAble()) {
				holder.pushSwitchCheakBox.setChecked(true);
			} else {
				holder.pushSwitchCheakBox.setChecked(false);
			}
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			ImageView arrowFlag;
			View dividerLine;
			Switch pushSwitcher;
			RelativeLayout settingLayout;
		}
		
		class ChildViewHolder {
			ImageButton alarmChannelEdit;
			TextView channelText;
			CheckBox favoriteCheakBox;
			CheckBox pushSwitchCheakBox;
			ImageView channelIconImageView;
		}
	}
	
	/**
	 * Group and child position of a channel row, carried in view tags to the edit and push
	 * listeners.
	 */
	class ChildPosInfo {
		int groupPos;
		int childPos;
		
		public ChildPosInfo(int groupPos, int childPos) {
			this.groupPos = 0;
			this.childPos = 0;
			this.groupPos = groupPos;
			this.childPos = childPos;
		}
	}
	
	/**
	 * Rebuilds groupList like getPushAbleDevices, over the same devices in the same order, but
	 * labels channels with names read from each device. It runs on the handler's thread from
	 * message 920 and queries SCDevice for every device with a push id, not just the tapped one.
	 */
	private void getNewChannelName() {
		groupList.clear();
		if (devices != null) {
			for(int i=0; i<devices.length; i++) {				
				if (devices[i].getPushId() != null && !devices[i].getPushId().equals("") && !devices[i].getPushId().equals("null")) {	
					EyeHomeDevice curDev = devices[i];
					GroupInfo info = new GroupInfo(curDev.getDeviceName());
					int channelNum = curDev.getChannelNum();
					int loginId = curDev.getDvrId();				
					ArrayList<ChannelName> channelNamelist = new ArrayList<ChannelName>();
					if (curDev.getLoginRsp() != null && AppUtil.getDeviceType(curDev) == 0) {
						channelNamelist = SCDevice.getInstance().getDVRChName(loginId);
					} else {
						channelNamelist = SCDevice.getInstance().getNewChName(loginId);
					}							
					// A device without login or without a name list keeps its group with no
					// channels, so group positions stay those of getPushAbleDevices().
					if (curDev.isLogined() && channelNamelist != null) {
						for (int channel = 0; channel < channelNum; channel++) {
							String chanStr = String.valueOf(channel + 1);
							if (channel + 1 < 10) {
								chanStr = "0" + (channel + 1);
							}
							String nameStr = this.getResources().getString(R.string.channel) + " " + chanStr;
							// The name list is indexed by channel, so it must have at least
							// channelNum entries.
							byte[] nameArray = channelNamelist.get(channel).getChannelName();
							ChildInfo cInfo = null;
							// fall back to the default channel label when the device returns an empty name
							if (!AppUtil.byteToUTF8Str(nameArray).equals("")) {
								cInfo = new ChildInfo(curDev.getDeviceName(), AppUtil.byteToUTF8Str(nameArray), channel, null);
							} else {
								cInfo = new ChildInfo(curDev.getDeviceName(), nameStr, channel, null);
							}
							
							info.getListChilds().add(cInfo);
						}
					}					
					groupList.add(info);
				}				
			}
		}
	}
	
	/**
	 * Created on the first registration and reused for later ones.
	 */
	private IntentFilter mIntentFilter;
	
	/**
	 * Shows the wait dialog when a bind or unbind starts and closes it when one ends; registered
	 * in onResume, unregistered in onStop.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_START") || intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_START")) {				
				mWaitDialog.show();
			}
			if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_END") || intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_END")) {
				mWaitDialog.dismiss();
			}
		}		
	};
}
