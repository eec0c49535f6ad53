/*
 * Shows the recorded videos of one device as a list and lets the user play, select, share and
 * delete them; the rows come from the SQLite table videos, filtered by device name. onCreate wires
 * the buttons, head bar and list clicks, then builds RecordVideosAdapter, whose constructor loads
 * the rows into the shared list video as [videoname, channel] pairs. In edit mode, item clicks and
 * checkboxes record list positions in videoIDList, and the delete and share actions read those
 * positions, so every removal from video is followed by clearing the selection. Deleting
 * everything runs the database and file work on a background thread that posts message 800 to
 * ProcessHandler, which then refreshes the adapter on the main thread.
 */
package com.dallatia.rxcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordVideosActivity extends AppBaseActivity {
    private static final String TAG = "RecordVideosActivity";

    /**
     * Name of the device whose videos are shown. It is read from the "devicename" extra and used
     * both in the SQL filter and as the text of every row. It stays empty when the intent carries
     * no extras.
     */
    private String deviceName = "";
    private RecordVideosAdapter videosAdapter = null;
    /**
     * Directory prefix joined directly with each stored video name to locate the file, so the
     * stored names are relative to it.
     */
    private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;

    /**
     * Assigned from DBhelper in loadVideos. The delete paths skip the database while it is still
     * null.
     */
    private SQLiteDatabase db = null;
    /**
     * Holds one entry per list row, each a two-element list: index 0 is the video name and index 1
     * is the channel number as text. List positions are indexes into this list.
     */
    private ArrayList<List<String>> video = new ArrayList<>();
    /**
     * Positions in video that are selected in edit mode, not database keys. Any removal from video
     * shifts later positions, which is why the delete paths clear this list afterwards.
     */
    private LinkedList<Integer> videoIDList = new LinkedList<>();

    /**
     * True while the edit bar and checkboxes are shown. It switches item taps from playing a video
     * to selecting a row.
     */
    private boolean isEdit = false;
    private ListView listView = null;

    private LinearLayout videoEditBar = null;
    private TextView textView = null;

    private ImageButton video_send_btn;
    private Button delVideoButton;
    private Button clearVideoButton;

    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.recordmanager);

        listView = (ListView)findViewById(R.id.recordmainlistview);
        videoEditBar = (LinearLayout)findViewById(R.id.video_edit);
        video_send_btn = (ImageButton) findViewById(R.id.video_send_btn);
        // Shares whatever positions are currently selected. With nothing selected, it only
        // triggers a list refresh.
        video_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videosAdapter.shareVideo();
            }
        });

        delVideoButton = (Button)findViewById(R.id.video_del_btn);
        clearVideoButton = (Button)findViewById(R.id.video_clear_btn);
        delVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected there is nothing to confirm, so no dialog is shown.
                if (videoIDList.size() < 1) return;
                new AlertDialog.Builder(RecordVideosActivity.this).setTitle(getString(R.string.delete_file))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (videosAdapter != null) {
                                // PART removes only the selected positions from the database, the
                                // disk and the list.
                                videosAdapter.deleteVideoFile("PART");
                                videosAdapter.notifyDataSetChanged();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            }
        });
        clearVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is skipped when the list is already empty.
                if (video.size() < 1) return;
                new AlertDialog.Builder(RecordVideosActivity.this).setTitle(getString(R.string.delete_file))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (videosAdapter != null) {
                                // ALL empties the list at once and finishes the deletions on a
                                // background thread.
                                videosAdapter.deleteVideoFile("ALL");
                                videosAdapter.notifyDataSetChanged();
                            }
                            // Once everything is gone, edit mode is left so that the bar and the
                            // head label match the empty list.
                            if (isEdit) {
                                isEdit = false;
                                textView.setText(getString(R.string.edit));
                                videoEditBar.setVisibility(View.GONE);
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceName = bundle.getString("devicename");
        }

        // Created here on the main thread, so it handles messages on the main looper. It must
        // exist before the adapter, because the adapter's delete and share paths post to it.
        mHandler = new ProcessHandler(this);
        // The constructor loads the rows from the database immediately, before the adapter is
        // attached to the list.
        videosAdapter = new RecordVideosAdapter(this);
        listView.setAdapter(videosAdapter);

        //当点击列表项时
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode, a tap opens VideoPlayActivity with the device name, the
                // stored video name and the channel for that row.
                if (!isEdit) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", deviceName);
                    bundle.putString("videopath", video.get(position).get(0));
                    bundle.putString("channel", video.get(position).get(1));
                    intent.putExtras(bundle);
                    intent.setClass(RecordVideosActivity.this, VideoPlayActivity.class);
                    startActivity(intent);
                } else {
                    // In edit mode a tap toggles the position in the selection. The Integer cast
                    // makes remove match by value instead of treating position as an index: with
                    // selection [3, 5], tapping row 5 must drop the value 5, and remove(5) used as
                    // an index would be out of range.
                    if (!videoIDList.contains(position)) {
                        videoIDList.add(position);
                    } else if (videoIDList.contains(position)) {
                        videoIDList.remove((Integer) position);
                    }
                    // Redraws so the row checkboxes reflect the new selection.
                    videosAdapter.notifyDataSetChanged();
                }
            }
        });

        //当长按列表项时
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press deletes that single row after confirmation, whether or not edit
                // mode is on.
                new AlertDialog.Builder(RecordVideosActivity.this).setTitle(R.string.delete)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String videoname = video.get(position).get(0);

                            if (db != null) {
                                String sql = "delete from videos where devicename='" + AppUtil.sqliteEscape(deviceName)
                                    + "' AND videoname" + "='" + AppUtil.sqliteEscape(videoname) + "'";
                                db.execSQL(sql);
                            }

                            File file = new File(RECORD_DIR + videoname);
                            if (file.exists()) {
                                file.delete();
                            }

                            // The row is removed only after its name has been used for the
                            // database and the file. The selection is cleared because every later
                            // position has shifted down by one.
                            video.remove(position);
                            videoIDList.clear();
                            videosAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        setHeadListener();
    }

    @Override
    protected void onResume() {
        // Adds this activity to the application object's tracked activities on each resume;
        // onDestroy removes it again.
        application.addActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    private void setHeadListener() {
        HeadLayout headLayout = (HeadLayout)findViewById(R.id.remoteplayback_head);
        // In the head bar, the left action closes the screen and the right action toggles edit
        // mode. Its text view is kept so the label can be changed.
        headLayout.setTitle(R.string.undo, R.string.menu_record_title, R.string.edit);
        textView = headLayout.next_tv;

        headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headLayout.next_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode discards the selection. Invalidating the data set makes every
                // row rebind, so the checkboxes appear or disappear.
                isEdit = !isEdit;
                if (isEdit) {
                    textView.setText(getString(R.string.edit_cancel));
                    videoEditBar.setVisibility(View.VISIBLE);
                } else {
                    textView.setText(getString(R.string.edit));
                    videoEditBar.setVisibility(View.GONE);
                    videoIDList.clear();
                }
                videosAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Called by ProcessHandler on the main thread once background work has finished.
     */
    private void dataStateChanged() {
        videosAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory. If the activity has been collected, a marker is written through CrashHandler and the
     * message is dropped. Only what == 800 is acted on.
     */
    static class ProcessHandler extends  Handler {
        WeakReference<RecordVideosActivity> mWeakReference = null;

        public ProcessHandler(RecordVideosActivity mrvVideosActivity) {
            mWeakReference = new WeakReference<>(mrvVideosActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                RecordVideosActivity mRecordVideosActivity = mWeakReference.get();
                if (mRecordVideosActivity == null) {
                    CrashHandler.saveCrashInfo2File("RecordVideosActivity-888");
                    return;
                }
                if (msg.what == 800) {
                    mRecordVideosActivity.dataStateChanged();
                }
            } else {
                CrashHandler.saveCrashInfo2File("RecordVideosActivity-889");
            }
        }
    }

    /**
     * An inner, non-static class, so it reads and edits the activity's video, videoIDList, isEdit
     * and db directly. getItem and getItemId both return the position itself.
     */
    class RecordVideosAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public RecordVideosAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            loadVideos();
        }

        @Override
        public int getCount() {
            return video.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are recycled: each row view is inflated once, and its children are cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.record_videos_list, null);
                mViewHolder = new ViewHolder();
                mViewHolder.pathText = (TextView)convertView.findViewById(R.id.video_name);
                mViewHolder.channelText = (TextView)convertView.findViewById(R.id.video_channel);
                mViewHolder.deviceText = (TextView)convertView.findViewById(R.id.video_device);
                mViewHolder.checkSelect = (CheckBox)convertView.findViewById(R.id.multiple_checkbox);
                mViewHolder.checkSelect.setChecked(false);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder)convertView.getTag();
            }

            mViewHolder.pathText.setText(video.get(position).get(0));
            mViewHolder.channelText.setText(getString(R.string.channel) + video.get(position).get(1));
            mViewHolder.deviceText.setText(deviceName);

            // With an empty selection, the box is unchecked before the new listener is attached.
            // The listener left over from the row's previous position can then only try to remove
            // a value that is absent.
            if (videoIDList.size() == 0) {
                mViewHolder.checkSelect.setChecked(false);
            }

            //复选框的监听事件
            mViewHolder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (videoIDList.contains(position)) {
                        } else {
                            videoIDList.add(position);
                        }
                    } else if (videoIDList.contains(position)) {
                        videoIDList.remove((Integer) position);
                    }
                }
            });

            // Checkboxes are shown only in edit mode.
            if (isEdit) {
                mViewHolder.checkSelect.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.checkSelect.setVisibility(View.GONE);
            }

            // This runs after the listener for this position has been installed, so a recycled row
            // cannot update the position it showed before. Because the listener only adds a
            // missing position or removes a present one, setting the box to match the selection
            // leaves videoIDList unchanged.
            mViewHolder.checkSelect.setChecked(videoIDList.contains(position));

            return convertView;
        }

        //加载已录制视频
        private void loadVideos() {
            // Sets up the database path first when it is null or empty, then queries the rows for
            // this device.
            if((ApplicationAttr.getEyehomedbdir() == null)
                    ||(ApplicationAttr.getEyehomedbdir().equalsIgnoreCase(""))) {
                AppUtil.initDBPath(mContext);
            }

            String sql = "select channel,videoname from videos where devicename='" + AppUtil.sqliteEscape(deviceName) + "'";
            DBhelper dBhelper = DBhelper.getInstance(RecordVideosActivity.this);
            db = dBhelper.getSqlDB();
            Cursor cursor = db.rawQuery(sql,null);
            // A null or empty result shows a short toast and leaves the list empty. The empty
            // cursor is closed before returning.
            if (cursor == null) {
                String noHistoryHint = getString(R.string.novideofile);
                Toast.makeText(RecordVideosActivity.this, noHistoryHint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (cursor.getCount() == 0) {
                String noHistoryHint = getString(R.string.novideofile);
                Toast.makeText(RecordVideosActivity.this, noHistoryHint, Toast.LENGTH_SHORT).show();
                cursor.close();
                return;
            }

            // Each row becomes [videoname, channel]. The integer channel is turned into text so
            // that both values fit in a list of strings.
            while (cursor.moveToNext()) {
                List<String> list = new LinkedList<>();
                //获取频道号
                String channel = String.valueOf(cursor.getInt(0));
                //获取视频路径
                list.add(cursor.getString(1));
                list.add(channel);
                video.add(list);
                Log.e("........", "hhhhhhhhhhhhhhhhhhhhh" + String.valueOf(video));
            }

            cursor.close();
            notifyDataSetChanged();
        }

        //检测指定文件是否存在
        private boolean isFileExist(String filename) {
            boolean isExist = false;
            File file = new File(RECORD_DIR +  filename);
            if (file.exists()) {
                isExist = true;
            }
            return isExist;
        }

        //删除视频数据库
        private void deleteVideoDB(String device, String video) {
            if (db != null) {
                String sql = "delete from videos where devicename='" + AppUtil.sqliteEscape(device)
                        + "' AND videoname" + "='" + AppUtil.sqliteEscape(video) + "'";
                db.execSQL(sql);
            }
        }

        //删除本地视频文件
        private void deleteVideoFile(String flag) {
            // Copies the selected positions into an array, sorts it with AppUtil.BubbleSort, then
            // removes rows from the last array element down. With an ascending order such as [1,
            // 3], removing 3 before 1 keeps 1 pointing at the same row; removing 1 first would
            // move the old row 3 to index 2.
            if ("PART".equals(flag)) {
                int[] arrItem = new int[videoIDList.size()];
                if (arrItem.length > 0) {
                    int index = 0;
                    for (int vldItem : videoIDList){
                        arrItem[index++] = vldItem;
                    }

                    AppUtil.BubbleSort(arrItem);

                    for (int i = arrItem.length -1; i>=0; i--) {
                        int vldItem = arrItem[i];
                        String videoname = video.get(vldItem).get(0);
                        // Each selected row is removed from the database, then its file if
                        // present, then the list, using the name read before the removal.
                        deleteVideoDB(deviceName, videoname);
                        String filename = RECORD_DIR + videoname;
                        File file = new File(filename);
                        if (file.exists()) {
                            file.delete();
                        }
                        video.remove(vldItem);
                    }
                }
                // The positions are now stale, so the selection is emptied even when nothing was
                // selected.
                videoIDList.clear();
            } else if ("ALL".equals(flag)) {
                // The deletes and file removals run off the main thread on a copy; the list itself
                // is emptied here, on the main thread the adapter reads it from.
                final List<List<String>> all = new ArrayList<>(video);
                video.clear();
                // The thread works only on the copy and on deviceName. When it is done, it posts
                // 800 so the refresh runs on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        for (List<String> videoItem : all) {
                            String videoname = videoItem.get(0);
                            deleteVideoDB(deviceName, videoname);
                            String filename = RECORD_DIR + videoname;
                            File file = new File(filename);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(800);
                        }
                    }
                }.start();
            }
        }

        //分享视频
        private void shareVideo() {
            String mDir = RECORD_DIR;
            // Copies the selection. When nothing is selected no intent is built, but the refresh
            // message is still sent at the end.
            int[] arrItem = new int[videoIDList.size()];
            if (arrItem.length > 0) {
                int index = 0;
                for (int vldItem : videoIDList){
                    arrItem[index++] = vldItem;
                }

                Intent intent = new Intent();
                intent.setType("video/*");
                ArrayList<Uri> list = new ArrayList<>();
                // Several files are sent as ACTION_SEND_MULTIPLE with an ArrayList of URIs; a
                // single file uses ACTION_SEND with one EXTRA_STREAM.
                if (arrItem.length > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);

                    for (int i = arrItem.length -1; i>=0; i--) {
                        int vldItem = arrItem[i];
                        String videoname = video.get(vldItem).get(0);
                        String filename = RECORD_DIR + videoname;
                        File file = new File(filename);

                        if (Build.VERSION.SDK_INT >= 24) {
                            list.add(FileProvider.getUriForFile(mContext, "com.owlhd", file));
                        } else {
                            list.add(Uri.fromFile(file));
                        }
                    }

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                } else if (arrItem.length == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    Uri mUri = null;
                    for (int i = arrItem.length -1; i>=0; i--) {
                        int vldItem = arrItem[i];
                        String videoname = video.get(vldItem).get(0);
                        String filename = RECORD_DIR + videoname;
                        File file = new File(filename);

                        if (Build.VERSION.SDK_INT >= 24) {
                            mUri = FileProvider.getUriForFile(mContext, "com.owlhd", file);
                        } else {
                            mUri = Uri.fromFile(file);
                        }
                    }

                    intent.putExtra(Intent.EXTRA_STREAM, mUri);
                }

                if (arrItem.length > 0) {
                    // Content URIs need the read grant flag before the receiving app can open
                    // them. The chooser lets the user pick the target app.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    Intent mIntent = Intent.createChooser(intent, getString(R.string.choose_email_sender));
                    if (mIntent == null) return;
                    startActivity(mIntent);
                }
            }

            // Message 800 makes the handler call dataStateChanged, which redraws the list.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(800);
            }
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            TextView pathText;
            TextView channelText;
            TextView deviceText;
            CheckBox checkSelect;
        }
    }
}
