/*
 * Shows a grid of snapshot thumbnails for one device, whose image names come from the images table
 * of the app database, and lets the user open one, select several to share or delete, or delete
 * all. The inner adapter fills the shared imagesList and draws each cell; thumbnails are decoded
 * off the UI thread by AsyncLoadImageWorker and kept in an LRU cache, while LoadedDrawable links a
 * cell to its pending worker so recycled cells drop stale loads. Selection lives in
 * imageSelectMap, keyed by grid position, plus the selectedItemCounts counter, and initMap must be
 * rerun whenever imagesList changes. Deleting and sharing post message 700 to ProcessHandler,
 * which refreshes the grid on the main thread.
 */
package com.dallatia.rxcam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.LoadedDrawable;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AsyncSnapShotGridActivity extends AppBaseActivity {
    /**
     * Image names read from the database are appended to this directory by plain string
     * concatenation to form file paths.
     */
    private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();
    /**
     * Image names in query order; an index here is the grid position and the key used in
     * imageSelectMap.
     */
    private Vector<String> imagesList = new Vector<String>();
    private GridView snapshots = null;
    private SnapShotImagesAdapter snapshotAdapter = null;
    private ImageButton image_send_btn;
    private LinearLayout imageDeleteBar = null;
    private Button delImageBtn;
    private Button clearImageBtn;
    private String deviceName = "";
    private TextView textView = null;
    /**
     * Count of true entries in imageSelectMap, kept by hand beside the map; shareImage picks
     * single or multiple send from it, so it must change with every toggle.
     */
    private int selectedItemCounts = 0;
    /**
     * Edit mode flag: while set, taps toggle selection instead of opening the viewer, and the
     * delete bar is shown.
     */
    private boolean isDelete = false;
    /**
     * Selection per grid position; getView unboxes the entry for every position it draws, so each
     * position below imagesList.size() needs an entry.
     */
    private HashMap<Integer, Boolean> imageSelectMap = new HashMap<Integer, Boolean>();
    /**
     * Cell edge in pixels; stays 128 if the display reports no width.
     */
    private int itemWidth = 128;
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.snapshotgrid);
        snapshots = (GridView) findViewById(R.id.snapshot_gridview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // A quarter of the screen width, capped at 192: 600 px gives 150, 1080 px gives 270 which
        // is capped to 192.
        if (width > 0) {
            itemWidth = width / 4;
            if (itemWidth > 192)
                itemWidth = 192;
        }

        snapshots.setColumnWidth(itemWidth);
        snapshots.setSmoothScrollbarEnabled(true);

        imageDeleteBar = (LinearLayout) findViewById(R.id.snapshot_del_bar);
        image_send_btn = (ImageButton) findViewById(R.id.image_send_btn);
        // Shares the selection, then clears it; the 700 message shareImage posts is handled after
        // this click returns, so the refresh it triggers already sees the cleared map.
        image_send_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (snapshotAdapter != null) {
                    snapshotAdapter.shareImage();
                    initMap(imagesList.size());
                }
            }
        });

        delImageBtn = (Button) findViewById(R.id.image_del_btn);
        delImageBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The confirmation dialog appears only when at least one image is selected.
                if (selectedItemCounts > 0) {
                    new AlertDialog.Builder(AsyncSnapShotGridActivity.this).setTitle(getString(R.string.delete_file)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (snapshotAdapter != null) {
                                snapshotAdapter.deleteImageFile("PART");
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            return;
                        }
                    }).show();
                }
            }
        });

        clearImageBtn = (Button) findViewById(R.id.image_clear_btn);
        clearImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing to clear, so no dialog is shown.
                if (imagesList.size() == 0)
                    return;
                new AlertDialog.Builder(AsyncSnapShotGridActivity.this).setTitle(getString(R.string.delete_file))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (snapshotAdapter != null)
                                    snapshotAdapter.deleteImageFile("ALL");
                                // After clearing all, leave edit mode and restore the header text
                                // and the hidden delete bar.
                                isDelete = false;
                                textView.setText(getString(R.string.edit));
                                imageDeleteBar.setVisibility(View.GONE);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        return;
                    }
                }).show();
            }
        });
        // Without a devicename extra, deviceName stays empty and loadImageSources skips the query,
        // leaving the grid empty.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            deviceName = extras.getString("devicename");
        }

        // The handler is created here on the main thread, so its messages run on the main looper
        // even when sent from the delete thread.
        mHandler = new ProcessHandler(this);
        snapshotAdapter = new SnapShotImagesAdapter(this);
        snapshots.setAdapter(snapshotAdapter);
        snapshots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Outside edit mode a tap opens the viewer with the device, the image name and its
                // position.
                if (!isDelete) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("devicename", deviceName);
                    bundle.putString("imagename", imagesList.get(position));
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    intent.setClass(AsyncSnapShotGridActivity.this, SnapshotDisplayActivity.class);
                    startActivity(intent);
                } else {
                    // A tap flips the entry and moves the counter one step: an item selected
                    // before is deselected and the count drops by one.
                    if (imageSelectMap.containsKey(position)) {
                        Boolean isSelectedImg = imageSelectMap.get(position);
                        if (isSelectedImg)
                            selectedItemCounts--;
                        else
                            selectedItemCounts++;
                        Boolean boolean1 = !isSelectedImg;
                        imageSelectMap.put(position, boolean1);
                    } else {
                        imageSelectMap.put(position, true);
                        selectedItemCounts++;
                    }
                    dataStateChanged();
                }
            }
        });
        snapshots.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press outside edit mode enters it and selects the pressed item; inside
                // edit mode it does nothing, yet returning true consumes the press so no tap
                // follows it.
                if (!isDelete) {
                    isDelete = !isDelete;
                    textView.setText(getString(R.string.cancel));
                    imageDeleteBar.setVisibility(View.VISIBLE);
                    selectedItemCounts++;
                    imageSelectMap.put(position, true);
                    dataStateChanged();
                }
                return true;
            }
        });

        setHeadListener();
    }

    /**
     * Resets every position from 0 to counts-1 to unselected and the counter to zero; used after
     * every change in the size of imagesList so keys match positions again.
     */
    private void initMap(int counts) {
        selectedItemCounts = 0;
        this.imageSelectMap.clear();

        for (int i = 0; i < counts; i++) {

            this.imageSelectMap.put(i, false);
        }
    }

    /**
     * Sets the delete button label to the delete string followed by the count in parentheses, for
     * example a count of 3 appends "(3)", then asks the grid to redraw every cell.
     */
    private void dataStateChanged() {
        if (snapshotAdapter != null) {
            delImageBtn.setText(getResources().getString(R.string.delete) + "(" + selectedItemCounts + ")");
            snapshotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the header: the left area closes the screen and the right area toggles edit mode.
     */
    private void setHeadListener() {
        HeadLayout headLayout = (HeadLayout) findViewById(R.id.remoteplayback_head);
        headLayout.setTitle(R.string.undo, R.string.menu_images_title, R.string.edit);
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
                isDelete = !isDelete;
                // Entering edit mode keeps the current map, which leaving edit mode cleared.
                if (isDelete) {
                    textView.setText(getString(R.string.edit_cancel));
                    imageDeleteBar.setVisibility(View.VISIBLE);
                } else {
                    // Leaving edit mode drops the selection and redraws so no cell keeps the
                    // selected colour.
                    textView.setText(getString(R.string.edit));
                    imageDeleteBar.setVisibility(View.GONE);
                    initMap(imagesList.size());
                    dataStateChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        application.addActivity(this);
        // Reloads names on each resume so changes made in the viewer appear; this also clears any
        // selection.
        if (snapshotAdapter != null)
            snapshotAdapter.loadImageSources();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity reachable.
     */
    static class ProcessHandler extends Handler {
        WeakReference<AsyncSnapShotGridActivity> mWeakReference;

        public ProcessHandler(AsyncSnapShotGridActivity activity) {
            mWeakReference = new WeakReference<AsyncSnapShotGridActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is gone, the message is logged through CrashHandler and dropped.
            if (mWeakReference == null) {
                CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-889");
                return;
            }

            AsyncSnapShotGridActivity hiddlenActivity = mWeakReference.get();
            if (hiddlenActivity == null) {
                CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-888");
                return;
            }

            switch (msg.what) {
                // 700: image list changed, refresh the grid
                case 700:
                    hiddlenActivity.dataStateChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Feeds the grid from imagesList and imageSelectMap and owns the database handle and thumbnail
     * cache used by loading, deleting and sharing.
     */
    class SnapShotImagesAdapter extends BaseAdapter {

        public LruCache<String, Bitmap> imageLruCache;
        Context mContext = null;
        private SQLiteDatabase db = null;
        private DBhelper helper = null;
        public String imageDIR = IMAGE_DIR;
        /**
         * Shown inside LoadedDrawable while a cell's thumbnail is still being decoded.
         */
        private Bitmap defaultBitmap;

        SnapShotImagesAdapter(Context c) {
            mContext = c;

            helper = DBhelper.getInstance(mContext);
            db = helper.getSqlDB();
            defaultBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.defaultimage);
            // With the default entry size of one, this cache holds up to 1024 thumbnails keyed by
            // full file path.
            imageLruCache = new LruCache<String, Bitmap>(1024);
            // The first load runs here, so the grid has data as soon as it is attached.
            loadImageSources();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imagesList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the position itself, not the image name; callers read imagesList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The full path is both the cache key and the view tag.
            String imageFilePath = imageDIR + imagesList.get(position);

            ImageView imageView;
            // New cells are square at itemWidth; the 8 px padding leaves a border where the
            // selection background colour shows.
            if (view == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(8, 8, 8, 8);

            } else {
                imageView = (ImageView) view;
            }
            imageView.setTag(imageFilePath);
            // A cache hit is drawn at once; on a miss a worker starts only when the cell is not
            // already loading this same path.
            Bitmap bitmap = loadCacheDrawable(imageFilePath);
            if (bitmap == null) {
                if (cancelOnLoadDuplicateWorker(imageFilePath, imageView)) {
                    AsyncLoadImageWorker task = new AsyncLoadImageWorker(imageLruCache, imageView);
                    task.execute(imageFilePath);
                    final LoadedDrawable loadedDrawable = new LoadedDrawable(task, defaultBitmap);
                    imageView.setImageDrawable(loadedDrawable);
                }
            } else {
                imageView.setImageBitmap(bitmap);
            }
            // Selected cells get the red background, others the normal one; this reads the map
            // entry for the position.
            if (imageSelectMap.get(position)) {
                imageView.setBackgroundColor(getResources().getColor(R.color.begonia_red));
            } else {
                imageView.setBackgroundColor(getResources().getColor(R.color.bg));
            }
            return imageView;
        }

        public Bitmap loadCacheDrawable(String imageFilePath) {
            return imageLruCache.get(imageFilePath);
        }

        /**
         * Returns true when a new load should start: the cell has no worker, or its worker is for
         * another path and is cancelled. Since imgUrl is set only inside doInBackground, a worker
         * that has not started running yet has a null path and is cancelled and replaced.
         */
        public boolean cancelOnLoadDuplicateWorker(String imageFilePath, ImageView imageView) {
            AsyncLoadImageWorker loadImageWorker = getAsyncLoadImageWorker(imageView);
            if (loadImageWorker != null) {
                String bitmapData = loadImageWorker.imgUrl;
                if (bitmapData == null || !bitmapData.equals(imageFilePath)) {
                    loadImageWorker.cancel(true);
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Finds the worker through the cell's current drawable; any drawable that is not a
         * LoadedDrawable means no load is pending.
         */
        public AsyncLoadImageWorker getAsyncLoadImageWorker(ImageView imageView) {
            if (imageView != null) {
                final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof LoadedDrawable) {
                    final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
                    return loadedDrawable.getLoadImageWorker();
                }
            }
            return null;
        }

        /**
         * Rebuilds imagesList from the database for this device, then resets the selection to the
         * new size and redraws.
         */
        private void loadImageSources() {
            imagesList.clear();

            if (db != null && !deviceName.equals("")) {
                // The device name goes through AppUtil.sqliteEscape before it is placed in the
                // query text.
                String sql = "select imagename from images where devicename='" + AppUtil.sqliteEscape(deviceName) + "'";

                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    imagesList.add(cursor.getString(0));
                }
                cursor.close();
            }
            initMap(imagesList.size());
            notifyDataSetChanged();
        }

        /**
         * Removes the row matching both the device and the image name.
         */
        private void deleteImageDB(String deviceName, String imageName) {
            if (db != null) {
                String sql = "delete from images where devicename='" + AppUtil.sqliteEscape(deviceName) + "' AND imagename='" + AppUtil.sqliteEscape(imageName) + "'";
                db.execSQL(sql);
            }
        }

        /**
         * Removes the selected images for "PART" or every image for "ALL" from the database, disk
         * and list; any other value only zeroes the counter.
         */
        private void deleteImageFile(String type) {
            selectedItemCounts = 0;
            String imageUrl = IMAGE_DIR;
            int count = 0;
            if ("PART".equals(type)) {
                Iterator<Map.Entry<Integer, Boolean>> iterator = imageSelectMap.entrySet().iterator();
                // Slots are pre-filled with -1 and selected keys packed from the start: a map of
                // size 5 with positions 1 and 3 selected gives 1, 3, -1, -1, -1 before sorting;
                // the loop below skips the -1 slots.
                int[] temp = new int[imageSelectMap.size()];
                for (int i = 0; i < imageSelectMap.size(); i++) {
                    temp[i] = -1;
                }
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Boolean> entry = iterator.next();
                    if (entry.getValue()) {
                        temp[count] = entry.getKey();
                        count++;
                    }
                }
                AppUtil.BubbleSort(temp);
                // remove from the highest index down so lower indices stay valid
                for (int i = imageSelectMap.size() - 1; i >= 0; i--) {
                    if (temp[i] >= 0) {
                        // The name is read before removal, from the list still holding all earlier
                        // positions.
                        String imageName = imagesList.get(temp[i]);
                        deleteImageDB(deviceName, imageName);
                        String fileName = IMAGE_DIR + imageName;
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The int cast selects removal by index rather than by object.
                        imagesList.remove((int) temp[i]);
                    }
                }
                // Remaining items have shifted to new positions, so the selection is rebuilt for
                // the new size before the refresh.
                initMap(imagesList.size());
                if (null != mHandler)
                    mHandler.sendEmptyMessage(700);

            } else if ("ALL".equals(type)) {

                // The rows and files of a copy are deleted off the UI thread; the list and the
                // selection the grid reads are emptied here, and 700 refreshes the grid.
                final ArrayList<String> all = new ArrayList<String>(imagesList);
                imagesList.clear();
                initMap(imagesList.size());
                // The copy in all is the only list this thread reads, so imagesList can be cleared
                // and redrawn meanwhile.
                Thread deleteAllThread = new Thread() {
                    @Override
                    public void run() {
                        for (String imageName : all) {
                            deleteImageDB(deviceName, imageName);
                            String fileName = IMAGE_DIR + imageName;
                            File file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // Sent from the background thread; ProcessHandler runs the refresh on the
                        // main thread after all rows and files are gone.
                        if (null != mHandler)
                            mHandler.sendEmptyMessage(700);
                    }
                };
                deleteAllThread.start();
            }

        }

        /**
         * Gathers selected positions the same way as deleteImageFile and builds a share intent
         * whose action depends on selectedItemCounts: several items send a list of URIs, one item
         * sends a single URI, none sends nothing.
         */
        private void shareImage() {
            Intent sendIntent = null;
            String imageUrl = IMAGE_DIR;
            Iterator<Map.Entry<Integer, Boolean>> iterator = imageSelectMap.entrySet().iterator();
            Map.Entry<Integer, Boolean> entry;
            int[] temp = new int[imageSelectMap.size()];
            int count = 0;
            for (int i = 0; i < imageSelectMap.size(); i++) {
                temp[i] = -1;
            }
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (entry.getValue()) {
                    temp[count] = entry.getKey();
                    count++;
                }
            }
            // Posted before the chooser starts; the caller clears the selection before the message
            // is handled.
            if (null != mHandler)
                mHandler.sendEmptyMessage(700);

            sendIntent = new Intent();
            sendIntent.setType("image/*");
            File file = null;
            if (selectedItemCounts > 1) {
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                AppUtil.BubbleSort(temp);
                for (int i = imageSelectMap.size() - 1; i >= 0; i--) {
                    if (temp[i] >= 0) {
                        String imageName = imagesList.get(temp[i]);
                        String fileName = IMAGE_DIR + imageName;
                        file = new File(fileName);
                        Uri tempImageUri;
                        // On API 24 and above, file URIs passed to other apps raise
                        // FileUriExposedException, so a FileProvider content URI is used there.
                        if (Build.VERSION.SDK_INT >= 24) {
                            tempImageUri = FileProvider.getUriForFile(mContext, "com.owlhd", file);
                        } else {
                            tempImageUri = Uri.fromFile(file);
                        }
                        imageUris.add(tempImageUri);
                    }
                }
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else if (selectedItemCounts == 1) {
                sendIntent.setAction(Intent.ACTION_SEND);

                AppUtil.BubbleSort(temp);
                // With one item selected, only one slot is at least 0, so file ends as that image.
                for (int i = imageSelectMap.size() - 1; i >= 0; i--) {
                    if (temp[i] >= 0) {
                        String imageName = imagesList.get(temp[i]);
                        String fileName = IMAGE_DIR + imageName;
                        file = new File(fileName);
                    }
                }
                Uri tempImageUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    tempImageUri = FileProvider.getUriForFile(mContext, "com.owlhd", file);
                } else {
                    tempImageUri = Uri.fromFile(file);
                }
                sendIntent.putExtra(Intent.EXTRA_STREAM, tempImageUri);
            }
            // Receivers of content URIs need the read grant to open them; with nothing selected,
            // the built intent is discarded and no chooser appears.
            if (selectedItemCounts > 0) {
                if (Build.VERSION.SDK_INT >= 24) {
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                Intent chooser = Intent.createChooser(sendIntent, getString(R.string.choose_email_sender));
                if (null == chooser)
                    return;
                startActivity(chooser);
            }
        }
    }

    /**
     * Decodes one image file into a thumbnail in the background and hands it to its cell only if
     * the cell still belongs to this worker.
     */
    public class AsyncLoadImageWorker extends AsyncTask<String, Void, Bitmap> {
        public String imgUrl;
        private final WeakReference<ImageView> imageViewReference;
        private LruCache<String, Bitmap> imageLruCache;

        public AsyncLoadImageWorker(LruCache<String, Bitmap> cache, ImageView imageView) {
            this.imageLruCache = cache;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Recorded here so cancelOnLoadDuplicateWorker can compare it with the path a recycled
            // cell now needs.
            imgUrl = params[0];
            Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);

            if (bitmap != null) {
                // Always a 128 by 128 centred crop whatever itemWidth is; OPTIONS_RECYCLE_INPUT
                // recycles the full-size decode.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 128, 128, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled result is dropped, so it is neither shown nor cached.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                AsyncLoadImageWorker loadImageWorker = snapshotAdapter.getAsyncLoadImageWorker(imageView);
                // A recycled cell now loading another path holds a different LoadedDrawable, so
                // only the worker that cell still points to may set its bitmap.
                if (this == loadImageWorker) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            // Cached by full path so the next getView for this image is a cache hit.
            if (bitmap != null) {
                imageLruCache.put(imgUrl, bitmap);
            }
        }
    }

}
