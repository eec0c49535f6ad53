/*
 * Lists every stored device with its name, its address or DDNS id and a login status icon, and
 * opens ConfigurationActivity when a logged-in device is tapped. A Timer posts message 608 to
 * ProcessHandler after 500 ms and then every 2000 ms, and the handler redraws the list on the UI
 * thread so the status icons follow login changes. The device names in groupList drive the
 * adapter, and each row looks its device up again by name. A receiver registered in onResume
 * finishes the screen when "DeviceLoginFinishAction" is broadcast, and onDestroy stops the timer,
 * unregisters the receiver and drops the handler.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfSelDeviceActivity extends AppBaseActivity {
	private ListView listView = null;
	private DeviceAdapter deviceAdapter = null;

	/**
	 * Device names in list order; list view positions index into it.
	 */
	private List<String> groupList = new ArrayList<String>();

	/**
	 * Row positions whose checkbox is checked.
	 */
	private List<Integer> deviceIDList = new LinkedList<Integer>();
	private DevicesManager devManager = null;

	private String deviceName = "";
	private DBhelper helper = null;

	private Handler localHandler = null;
	private Timer refreshConnStatusTimer;
	private BroadcastReceiver mBroadcastRev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicemanager);

		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}

		if (helper == null) {
			helper = DBhelper.getInstance(this);
		}

		initBroadcastRev();

		setHeadListener();

		selectChildEvent();

		localHandler = new ProcessHandler(this);

		refreshConnStatusTimer = new Timer();
		// The timer runs on its own thread, so it only posts a message; the delay and period set
		// how often the rows redraw.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Reads the field once, because onDestroy sets it to null and the check stops
				// posts after that.
				Handler h = localHandler;
				if (h != null)
					h.sendEmptyMessage(608);
			}
		}, 500, 2000);
	}

	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.devicemanager_head);
		headLayout.setTitle(R.string.undo, R.string.menu_sel_deivce_title, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initBroadcastRev() {
		mBroadcastRev = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Activity ac = (Activity) context;
				ac.finish();
			}
		};
	}

	private void selectChildEvent() {
		listView = (ListView) findViewById(R.id.devicelistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only logged-in devices open the next screen; the name goes in the "devicename"
				// extra, the same key ConfScheduleActivity reads.
				deviceName = groupList.get(position);
				EyeHomeDevice _eyeHomeDevice = devManager
						.getEyeHomeDeviceByDevName(deviceName);
				if (_eyeHomeDevice != null
						&& _eyeHomeDevice.isLogined() == true) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", deviceName);
					intent.putExtras(bundle);
					intent.setClass(ConfSelDeviceActivity.this,
							ConfigurationActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Rebuilds the names from the manager on each resume, so added or removed devices appear; a
	 * null array leaves the list empty.
	 */
	private void getDevices() {
		groupList.clear();
		EyeHomeDevice[] _eyeHomeDevices = devManager.getAllDevices();
		if (_eyeHomeDevices != null) {
			for (int i = 0; i < _eyeHomeDevices.length; i++) {
				groupList.add(_eyeHomeDevices[i].getDeviceName());
			}
		}
	}

	private void changeState() {
		if (deviceAdapter != null)
			deviceAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();

		// The adapter is created once, on the first resume, after selectChildEvent found listView
		// in onCreate.
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceAdapter(this);
			listView.setAdapter(deviceAdapter);
		}

		getDevices();
		changeState();

		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceLoginFinishAction");
		registerReceiver(mBroadcastRev, filter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;

		unregisterReceiver(mBroadcastRev);

		localHandler = null;
		super.onDestroy();
	}

	/**
	 * Rows are positions into groupList; getItem returns the position itself, not the device.
	 */
	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return groupList.size();
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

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

			// Looks the device up by name on every bind, so each timer redraw shows its current
			// login state and address.
			EyeHomeDevice eyeHomeDevice = devManager
					.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(eyeHomeDevice.getDeviceName());

			// A DDNS device shows its label and id with no port; other devices show IP and port.
			if (eyeHomeDevice.isUseDDNSid()) {
				holder.deviceipText
						.setText(getString(R.string.login_ddns_id)
								+ ":"
								+ eyeHomeDevice.getDdnsid());
				holder.deviceportText.setText("");
			} else {
				holder.deviceipText.setText(eyeHomeDevice.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(eyeHomeDevice
						.getDevicePort()));
			}

			if (eyeHomeDevice.isLogined())
				holder.devStatusImg
						.setBackgroundResource(R.drawable.device_state_on);
			else
				holder.devStatusImg
						.setBackgroundResource(R.drawable.device_state_off);

			// The listener is replaced on each bind, so a recycled row always uses its current
			// position.
			holder.checkSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if ((isChecked)
									&& !deviceIDList.contains(position)) {
								deviceIDList.add(position);
							} else if (deviceIDList.contains(position)) {
								// Integer.valueOf makes remove drop that value, not the element at
								// that index.
								deviceIDList
										.remove(Integer.valueOf(position));

							}
						}

					});

			// Rows always hide the checkbox and show the arrow.
			holder.checkSelect.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);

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

	static class ProcessHandler extends Handler {
		WeakReference<ConfSelDeviceActivity> mWeakReference;

		public ProcessHandler(ConfSelDeviceActivity activity) {
			mWeakReference = new WeakReference<ConfSelDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ConfSelDeviceActivity m_curActivity = mWeakReference.get();
			if (m_curActivity == null) {
				return;
			}

			// 608 is the timer's tick; it only refreshes the rows.
			if (msg.what == 608) {
				m_curActivity.changeState();
			}
		}
	}

}
