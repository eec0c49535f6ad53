/*
 * Lists the saved devices with their address and login state, and lets the user edit one, add one,
 * or delete one, a ticked set, or all of them. groupList holds the device names in row order, and
 * devManager is asked for each device's details by name whenever a row is drawn. A timer posts a
 * message every two seconds to a main-thread handler that redraws the list, so the status icons
 * follow the login state. Deletions first stop push for the device where it is enabled, then log
 * it out and remove its database row, and only then drop its name from groupList. onResume
 * rebuilds the list from devManager and registers a receiver that closes the screen.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManagerActivity extends AppBaseActivity {

	/**
	 * Chooses whether rows show a checkbox or an arrow, and whether a tap opens the edit screen.
	 */
	private boolean isMultiSelect = false;
	private ListView listView = null;
	private DeviceAdapter deviceAdapter = null;
	private LinearLayout multiSelectToolbar = null;
	private Button device_del, device_clear, device_select_cancle;
	private List<String> groupList = new ArrayList<String>();
	/**
	 * Holds the list positions of ticked rows, not device ids, so the entries refer to indices of
	 * groupList as it stood when the rows were ticked.
	 */
	private List<Integer> deviceIDList = new LinkedList<Integer>();
	private DevicesManager devManager = null;
	private String deviceName = "";
	private DBhelper helper = null;
	private Timer refreshConnStatusTimer;
	private BroadcastReceiver mBroadcastRev;
	/**
	 * Set in onCreate and nulled in onDestroy; the timer thread reads it to post refresh ticks.
	 */
	private Handler localHandler=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicemanager);
		devManager = DevicesManager.getInstance(this);
		helper = DBhelper.getInstance(this);
		initView();
		initBroadcastRev();
		setHeadListener();
		selectChildEvent();
		localHandler = new ProcessHandler(this);

		// periodically refresh the connection status shown in the list
		refreshConnStatusTimer = new Timer();
		// TimerTask runs on the timer's own thread, so it touches no views; it posts 608 to the
		// handler created on the main thread, which redraws there. Copying localHandler into h
		// first means onDestroy nulling it between the check and the send cannot cause a
		// NullPointerException. The first tick comes after 500 ms, then one every 2000 ms.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Handler h = localHandler;
				if (h != null)
					h.sendEmptyMessage(608);
			}
		}, 500, 2000);

	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.devicemanager_head);
		mHead.setTitle(R.string.undo, R.string.menu_device_title,
				R.string.login_add);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Opens DeviceAddActivity without a "devicename" extra, whereas a row tap passes one.
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(DeviceManagerActivity.this,DeviceAddActivity.class);
				DeviceManagerActivity.this.startActivity(intent);		
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.devicelistview);
		multiSelectToolbar = (LinearLayout) findViewById(R.id.device_multiselect_bar);
		device_del = (Button) findViewById(R.id.device_del_btn);
		device_clear = (Button) findViewById(R.id.device_clear_btn);
		device_select_cancle = (Button) findViewById(R.id.device_edit_cancle);

		device_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delDevice("PART");
				changeState();
			}
		});

		device_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delDevice("ALL");
				changeState();
			}
		});

		device_select_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isMultiSelect = false;
				if (multiSelectToolbar.isShown())
					multiSelectToolbar.setVisibility(View.GONE);
				changeState();
			}
		});

	}

	private void initBroadcastRev() {
		mBroadcastRev = new BroadcastReceiver() {
			// Fires for "DeviceLoginFinishAction", the only action in the filter registered in
			// onResume, and finishes the activity that registered the receiver.
			public void onReceive(Context context, Intent intent) {
				((Activity) context).finish();
			}

		};

	}

	private void selectChildEvent() {
		if (listView == null)
			return;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In multi-select mode a tap does nothing here; ticking goes through each row's
				// checkbox.
				if (!isMultiSelect) {
					
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					deviceName=groupList.get(position);
					bundle.putString("devicename", deviceName);
					intent.putExtras(bundle);
					intent.setClass(DeviceManagerActivity.this, DeviceAddActivity.class);
					DeviceManagerActivity.this.startActivity(intent);
					
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire for it.
				new AlertDialog.Builder(DeviceManagerActivity.this)
						.setTitle(R.string.delete)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// groupList can be rebuilt by onResume or shortened by
										// other deletions while the dialog is open, so the
										// captured position is checked against the current size.
										if (position < groupList.size()) {
											EyeHomeDevice eyeDev = devManager
													.getEyeHomeDeviceByDevName(groupList
															.get(position));
											if (null != eyeDev) {
												// Push is switched off only when the push id is
												// non-null, not empty, not the literal text "null",
												// and push is marked as in use. The service is told
												// this is a deletion through del_flag.
												if (eyeDev.getPushId() != null
														&& !eyeDev.getPushId()
																.equals("")
														&& !eyeDev.getPushId()
																.equals("null")
														&& eyeDev.isUsedPush()) {
													Intent push_intent = new Intent(
															DeviceManagerActivity.this,
															PushRegisterIntentService.class);
													push_intent
															.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
													Bundle bundle = new Bundle();
													bundle.putString("pushid",
															eyeDev.getPushId());
													bundle.putString(
															"devicename",
															eyeDev.getDeviceName());
													bundle.putBoolean(
															"del_flag", true);
													bundle.putInt("pushtype",
															eyeDev.getPushType());
													push_intent
															.putExtras(bundle);
													startService(push_intent);
													eyeDev.setUsedPush(false);
												}
												delDeviceDB(
														groupList.get(position),
														eyeDev.getDvrId(),
														eyeDev.isUseDDNSid(),
														eyeDev.getP2pType(),
														eyeDev.getDdnsid());
											}
											// The name leaves the list even when no device record
											// was found for it.
											groupList.remove(position);
											changeState();
										}
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
				return true;
			}

		});
	}

	private void getDevices() {
		// Rebuilt from devManager on each resume, so devices added or edited in DeviceAddActivity
		// show up on return.
		groupList.clear();
		EyeHomeDevice devs[] = devManager.getAllDevices();
		if (null != devs) {
			for (int i = 0; i < devs.length; i++) {
				groupList.add(devs[i].getDeviceName());
			}
		}
	}

	class DeviceAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return groupList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.multiselect_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView
						.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView
						.findViewById(R.id.multiselect_listview_name_text);
				holder.deviceipText = (TextView) convertView
						.findViewById(R.id.multiselect_listview_deviceip);
				holder.deviceportText = (TextView) convertView
						.findViewById(R.id.multiselect_listview_deviceport);
				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.multiselect_listview_img);
				holder.checkSelect = (CheckBox) convertView
						.findViewById(R.id.multiselect_listview_checkbox);
				holder.checkSelect.setSelected(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The device is looked up by name on every redraw; the two-second refresh rereads
			// isLogined, so the status icon follows the login state.
			EyeHomeDevice devItem = devManager
					.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(devItem.getDeviceName());

			// DDNS devices show the labelled DDNS id with a blank port; other devices show their
			// IP and port.
			if(devItem.isUseDDNSid())
			{
				holder.deviceipText.setText(getString(R.string.login_ddns_id)+":"+devItem.getDdnsid());
				holder.deviceportText.setText("");
			}
			else
			{
				holder.deviceipText.setText(devItem.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(devItem
						.getDevicePort()));
			}

			if (devItem.isLogined()) {
				holder.devStatusImg
						.setBackgroundResource(R.drawable.device_state_on);
				
				
			} else {
				holder.devStatusImg
						.setBackgroundResource(R.drawable.device_state_off);
			}

			// The old listener is dropped first, so showing this row's tick reports nothing.
			holder.checkSelect.setOnCheckedChangeListener(null);
			holder.checkSelect.setChecked(deviceIDList.contains(position));
			holder.checkSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A ticked box adds its position if absent; unticking removes it. The
							// cast to Integer makes List.remove(Object) remove that value instead
							// of the element at index position.
							if (isChecked && !deviceIDList.contains(position)) {
								deviceIDList.add(position);
							} else if (deviceIDList.contains(position)) {
								deviceIDList.remove((Integer) position);
							}
						}
					});
			// Multi-select hides the arrow with INVISIBLE, so it keeps its space, and shows the
			// checkbox; normal mode removes the checkbox with GONE.
			if (isMultiSelect) {
				holder.arrowImage.setVisibility(View.INVISIBLE);
				holder.checkSelect.setVisibility(View.VISIBLE);
			} else {
				holder.checkSelect.setVisibility(View.GONE);
				holder.arrowImage.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			ImageView arrowImage;
			CheckBox checkSelect;
		}

	}

	private void delDevice(String condition) {
		// Logs out and deletes every listed device that has a record, then empties both lists.
		if ("ALL".equals(condition)) {
			for (String devName : groupList) {
				EyeHomeDevice devItem = devManager
						.getEyeHomeDeviceByDevName(devName);
				if(devItem!=null)
				{
					delDeviceDB(devName, devItem.getDvrId(),
							devItem.isUseDDNSid(), devItem.getP2pType(), devItem.getDdnsid());
				}
			}
			deviceIDList.clear();
			groupList.clear();
		}

		if ("PART".equals(condition)) {
			if (deviceIDList.size() > 0) {
				// each removal shifts the later indices down by one
				Collections.sort(deviceIDList);
				// Example: ticked positions [4, 1] sort to [1, 4]. The first pass removes index 1
				// and sub becomes 1. The second pass reads index 4 - 1 = 3, which is the row that
				// was at 4.
				int sub = 0;
				for (Integer idx : deviceIDList) {		
					String devName = groupList.get(idx - sub);
					EyeHomeDevice devItem = devManager
							.getEyeHomeDeviceByDevName(devName);
					if(devItem!=null)
					{
					delDeviceDB(devName, devItem.getDvrId(),
							devItem.isUseDDNSid(), devItem.getP2pType(), devItem.getDdnsid());
					}
					groupList.remove(idx - sub);
					sub++;
				}
				deviceIDList.clear();
			}

		}

	}

	private void changeState() {
		// The adapter only exists after the first onResume, so calls before that do nothing.
		if (null != deviceAdapter)
			deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Logs the device out before deleting its database row; DBhelper.delDevice escapes the plain
	 * name before it is used as the key.
	 */
	private void delDeviceDB(String devName, int dvrId, boolean b, int p2pType,
			String ddnsId) {
		devManager.getEyeHomeDeviceByDevName(devName);		
		devManager.deviceLogout(dvrId, b, p2pType, ddnsId, true);
		// The database row is removed by name only when helper was obtained in onCreate; the
		// logout above runs either way.
		if (helper != null) {
			helper.delDevice(devName);
		}
	}

	@Override
	protected void onResume() {

		application.addActivity(this);
		super.onResume();
		// Created on the first resume only; later resumes keep the same adapter and just refill
		// groupList.
		if (null == deviceAdapter) {
			deviceAdapter = new DeviceAdapter(this);
			listView.setAdapter(deviceAdapter);
		}
		getDevices();
		changeState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceLoginFinishAction");
		// The receiver is registered on each resume and unregistered once, in onDestroy.
		registerReceiver(mBroadcastRev, filter);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		
		application.removeActivity(this);
		// Cancelling stops further ticks, and nulling localHandler stops a tick that is already
		// running from sending; messages already queued still reach handleMessage.
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;
		unregisterReceiver(mBroadcastRev);
		localHandler=null;
		super.onDestroy();
	}

	static class ProcessHandler extends Handler {

		/**
		 * A weak reference, so queued messages do not keep a destroyed activity alive; once it has
		 * been collected, get returns null and the message is dropped.
		 */
		WeakReference<DeviceManagerActivity> mWeakReference;

		public ProcessHandler(DeviceManagerActivity mActivity) {
			mWeakReference = new WeakReference<DeviceManagerActivity>(mActivity);
		}

		public void handleMessage(Message msg) {

	 		DeviceManagerActivity mActivity = mWeakReference.get();
			switch (msg.what) {
				case 608://刷新连接状态 
					if (mActivity == null) {
						return;
					}
					mActivity.changeState();
					break;
			}
		}

	};
	
	

}
