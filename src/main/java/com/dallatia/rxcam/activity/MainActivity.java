/*
 * Shows the home menu as a list of seven icon-and-label rows and opens the matching screen when a
 * row is tapped. The adapter fills two parallel lists of labels and drawable ids and stamps each
 * row view with its drawable id, which the click listener then switches on, so that id is the menu
 * key. On creation it runs one-time library and device loading behind a shared static flag, then
 * configures the image loader. A static handler, published through the public static mHandler,
 * takes exit requests: code 1000 exits at once, and code 2000 tears down the P2P layer, database
 * and device list before exiting.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppBaseActivity {
    private final static String TAG = "MainActivity";

    public static float density = 1;
    /**
     * Set true in onResume and false in onStop, so it reads true only while this activity is
     * between those two calls.
     */
    public static boolean isOnStart = false;
    /**
     * Set true in onCreate and cleared only by the back key, not by onDestroy.
     */
    public static boolean isCreate = false;

    /**
     * Parallel to listImage: entry i here is the label for drawable i there, so both must be
     * filled in the same order.
     */
    private List<String> listText = new ArrayList<String>();
    private List<Integer> listImage = new ArrayList<Integer>();

    /**
     * Replaced on every onCreate, so it always points at the handler of the latest instance.
     */
    public static Handler mHandler = null;

    private long waitTime = 3000;
    private long touchTime = 0;

    static boolean onExitProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);

        isCreate = true;
        // The handler holds the activity only through a WeakReference, so a message queued after
        // the activity is collected is ignored rather than keeping it alive.
        mHandler = new ProcessHandler(this);

        setHeadListener();
        ListView lv = (ListView) findViewById(R.id.mainmenulistview);
        lv.setAdapter(new MainMenuAdapter(this));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Switches on the view id, not the position, because getView sets each row's id to
                // its drawable id; tapping row 0, for example, gives R.drawable.menu_live and
                // starts LiveActivity.
                switch (view.getId()) {
                    // 实时浏览
                    case R.drawable.menu_live:
                        Intent mIntent = new Intent();
                        // With SINGLE_TOP, a LiveActivity already at the top of the task receives
                        // the intent instead of a second copy being stacked.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mIntent.setClass(MainActivity.this, LiveActivity.class);
                        startActivity(mIntent);
                        break;
                    // 远程参数配置
                    case R.drawable.menu_channel:
                        startActivity(new Intent(MainActivity.this, ConfSelDeviceActivity.class));
                        break;
                    // 回放
                    case R.drawable.menu_playback:
                        startActivity(new Intent(MainActivity.this, PlaybackVideosActivity.class));
                        break;
                    // 本地录像管理
                    case R.drawable.menu_record:
                        startActivity(new Intent(MainActivity.this, RecordManagerActivity.class));
                        break;
                    // 本地图片管理
                    case R.drawable.menu_image:
                        startActivity(new Intent(MainActivity.this, SnapShotManagerActivity.class));
                        break;
                    // 设备管理
                    case R.drawable.menu_device:
                        startActivity(new Intent(MainActivity.this, DeviceManagerActivity.class));
                        break;
                    // 报警管理
                    case R.drawable.menu_alarm:
                        startActivity(new Intent(MainActivity.this, AlarmManagerActivity.class));
                        break;
                    // 关于
                    case R.drawable.menu_about:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                }
            }
        });
        // The static flag makes library init and the device load from the database run once per
        // process, even when MainActivity is created again; it is set only after both calls
        // return.
        if (!Intents.isInitLib) {
            AppUtil.init(MainActivity.this);
            /* load all devices from DB */
            AppUtil.loadAllDevicesFromDB(this);
            Intents.isInitLib = true;
        }

        // Uses lowered loader thread priority, newest-first (LIFO) task order, MD5-named disk
        // cache files and one cached size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private void setHeadListener() {
        HeadLayout head = (HeadLayout) findViewById(R.id.title_head);
        head.setTitle(0, R.string.main_title, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Row n shows listImage[n] with listText[n] and carries listImage[n] as its view id for the
     * click listener.
     */
    class MainMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Clears both lists first so that building the adapter again does not append a second set
         * of seven rows.
         */
        public MainMenuAdapter(Context context) {
            listText.clear();
            listImage.clear();
            mInflater = LayoutInflater.from(context);
            listText.add(getString(R.string.menu_live_title));// 实时浏览
            listText.add(getString(R.string.menu_playback_title));// 回放
            listText.add(getString(R.string.menu_record_title));// 录像
            listText.add(getString(R.string.menu_images_title));// 截图
            listText.add(getString(R.string.menu_device_title));// 设备管理
            listText.add(getString(R.string.menu_alarm_title));// 报警
            listText.add(getString(R.string.menu_help_title));// 关于
            listImage.add(R.drawable.menu_live);
            listImage.add(R.drawable.menu_playback);
            listImage.add(R.drawable.menu_record);
            listImage.add(R.drawable.menu_image);
            listImage.add(R.drawable.menu_device);
            listImage.add(R.drawable.menu_alarm);
            listImage.add(R.drawable.menu_about);
        }

        @Override
        public int getCount() {
            // Both lists hold seven entries, so listText's size is also the valid index range for
            // listImage.
            return listText.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; no row object is kept.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView) convertView
                        .findViewById(R.id.icon);
                holder.menuText = (TextView) convertView
                        .findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The id is set on every bind, because a recycled view still has the id of the row
            // it showed before.
            convertView.setId(listImage.get(position));
            // set image and text for list item
            holder.menuIcon.setImageResource(listImage.get(position));
            holder.menuText.setText(listText.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, after clearing isCreate.
        isCreate = false;
        finish();
    }

    /**
     * Order matters: P2P is shut down and the database helper destroyed before the devices are
     * released and removed, and System.exit(0) last ends the process, so nothing after it runs.
     */
    public void destoryInit() {
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(MainActivity.this).destroy();
        SCDevice.getInstance();
        SCDevice.destroyAll();
        DevicesManager.getInstance(MainActivity.this).deleteAllDevices();
        Intents.isDeInitLib = true;
        System.exit(0);
    }

    @Override
    protected void onResume() {
        // Marks the activity as started and registers it with the application's activity list
        // before the super call.
        isOnStart = true;

        /* tag current activity */
        application.addActivity(this);

        // If any of the four directory paths is null, AppUtil.initProgramName is run to set them
        // again.
        if (ApplicationAttr.getSnapshotImageDir() == null
                || ApplicationAttr.getRecordVideoDir() == null
                || ApplicationAttr.getCrashLogSaveDir() == null
                || ApplicationAttr.getEyehomedbdir() == null) {
            AppUtil.initProgramName(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        /* tag current activity */
        application.removeActivity(this);
        // Resets the shared start flag so the next launch sees it as false.
        Intents.isStartInit = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        isOnStart = false;
        super.onStop();
    }

    /**
     * Static, so the handler does not hold the outer activity; it reaches it only through the weak
     * reference and drops messages once it is gone.
     */
    static class ProcessHandler extends Handler {
        WeakReference<MainActivity> mWeakReference;

        public ProcessHandler(MainActivity activity) {
            mWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                // exit without releasing resources
                case 1000:
                    System.exit(0);
                    break;
                // release resources, then exit
                case 2000:
                    activity.destoryInit();
                    break;
            }
        }

    }

}
