/*
 * Lists every stored device with its address and connection state and lets the user pick a
 * logged-in one. onResume builds the name list, attaches the adapter and starts a timer that posts
 * 608 every 2 seconds to ProcessHandler. The handler redraws the rows so the status icons follow
 * login changes. onStop cancels that timer, so the two are meant to be called in pairs. Tapping a
 * logged-in device sends 908 with its name to the parent's handler.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfSelDeviceLayout extends LinearLayout {
    private ListView listView = null;
    private DeviceAdapter deviceAdapter = null;
    private List<String> groupList = new ArrayList<String>();
    private List<Integer> deviceIDList = new LinkedList<Integer>();
    private DevicesManager devManager = null;
    /**
     * Name of the last tapped row, set even when that device is not logged in.
     */
    private String deviceName = "";

    private DBhelper helper = null;
    /**
     * Created in each onResume and cancelled in onStop.
     */
    private Timer refreshConnStatusTimer;
    /**
     * onStop sets this to null, so timer ticks that fire after stopping post nothing.
     */
    private Handler localHandler;

    private Context mContext;

    private Handler mHandler;

    public ConfSelDeviceLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.devicemanager, this, true);
        mContext = context;
        mHandler = handler;

        if (devManager == null) {
            devManager = DevicesManager.getInstance(mContext);
        }
        if (helper == null) {
            helper = DBhelper.getInstance(mContext);
        }

        selectChildEvent();

        localHandler = new ProcessHandler(this);
    }

    public ConfSelDeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 选择
     */
    private void selectChildEvent() {

        // Position indexes groupList, which backs the adapter rows; offline or unknown devices are
        // ignored with no message.
        listView = (ListView) findViewById(R.id.devicelistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View viewv, int position,
                    long id) {
                deviceName = groupList.get(position);
                EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
                if (mHandler != null && dev != null && dev.isLogined()) {
                    Message msg = mHandler.obtainMessage();
                    // 908 carries the chosen name under the "devicename" key.
                    msg.what = 908;

                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", deviceName);
                    msg.setData(bundle);

                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Rebuilds names in the order DevicesManager returns them; a null array leaves the list empty.
     */
    private void getDevices() {
        groupList.clear();
        EyeHomeDevice[] eyeHomeDevices = devManager.getAllDevices();
        if (eyeHomeDevices != null) {
            for (int i = 0; i < eyeHomeDevices.length; i++) {
                groupList.add(eyeHomeDevices[i].getDeviceName());
            }
        }
    }

    /**
     * Redraws the rows so getView reads each device's current login state; does nothing before
     * onResume creates the adapter.
     */
    private void changeState() {
        if (deviceAdapter != null)
            deviceAdapter.notifyDataSetChanged();
    }

    protected void onResume() {
        // The handler is created again if onStop cleared it.
        if (localHandler == null) {
            localHandler = new ProcessHandler(this);
        }
        refreshConnStatusTimer = new Timer();
        // The first tick comes after 500 ms, then every 2000 ms at a fixed rate; ticks run on the
        // Timer thread, so they only post to the handler.
        refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The field is read once because onStop can null it on the UI thread between the
                // check and the send.
                Handler h = localHandler;
                if (h != null)
                    h.sendEmptyMessage(608);
            }
        }, 500, 2000);

        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(mContext);
            listView.setAdapter(deviceAdapter);
        }

        // Names are read only here, so devices added or removed while the list is shown appear
        // after the next onResume.
        getDevices();
        changeState();
    }

    protected void onStop() {
        if (refreshConnStatusTimer != null) {
            refreshConnStatusTimer.cancel();
            refreshConnStatusTimer = null;
        }

        localHandler = null;
    }

    /**
     * Holds the layout weakly so pending 608 messages cannot keep it alive; they are dropped once
     * it is collected.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfSelDeviceLayout> mWeakReference;

        public ProcessHandler(ConfSelDeviceLayout confSelDeviceLayout) {
            mWeakReference = new WeakReference<ConfSelDeviceLayout>(
                    confSelDeviceLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfSelDeviceLayout theLayout = mWeakReference.get();
            if (theLayout == null) {
                return;
            }

            switch (msg.what) {
            case 608:
                theLayout.changeState();
                break;
            default:
                break;
            }
        }
    }

    class DeviceAdapter extends BaseAdapter {

        class ViewHolder {
            ImageView devStatusImg;
            TextView deviceText;
            TextView deviceipText;
            TextView deviceportText;
            ImageView arrowImage;
        }

        private LayoutInflater mInflater = null;

        public DeviceAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Item and id are both just the row position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            EyeHomeDevice eyeHomeDevice = null;
            // Recycled rows keep their child views in a ViewHolder tag, so lookups by id happen
            // only once per row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
                holder = new ViewHolder();
                holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
                holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
                holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
                holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The device is looked up by name on each draw to pick up its current state; every
            // listed name is assumed to still resolve.
            eyeHomeDevice = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
            holder.deviceText.setText(eyeHomeDevice.getDeviceName());
            // DDNS devices show their id with an empty port field; the others show IP and port.
            if (eyeHomeDevice.isUseDDNSid()) {
                holder.deviceipText.setText(mContext.getString(R.string.login_ddns_id) + ":" + eyeHomeDevice.getDdnsid());
                holder.deviceportText.setText("");
            } else {
                holder.deviceipText.setText(eyeHomeDevice.getDeviceIP());
                holder.deviceportText.setText(String.valueOf(eyeHomeDevice.getDevicePort()));
            }

            if (eyeHomeDevice.isLogined())
                holder.devStatusImg.setImageResource(R.drawable.list_device);
            else
                holder.devStatusImg.setImageResource(R.drawable.list_device_off);

            holder.arrowImage.setVisibility(View.VISIBLE);

            return convertView;
        }

    }

}
