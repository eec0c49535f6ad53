/*
 * Shows every snapshot of one device in a full-screen swipeable pager, starting at the "position"
 * extra, with labels for name, channel, device and a "current/total" counter. The pager adapter's
 * constructor loads image name and channel pairs for the device into imageInfoList. The pager, the
 * page listener, share, delete and slideshow all index that list by the pager's current item. A
 * tap that barely moves horizontally toggles the menu overlay. The play button starts a Timer
 * whose task posts message 701 to ProcessHandler, which advances the pager on the main thread and
 * wraps to the first image. Delete removes the database row and the file, drops the list entry and
 * rebuilds the pages.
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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity {

	/**
	 * Directory prefix joined directly with each image name to form file paths and loader URIs.
	 */
	private String imageDIR;
	private String deviceName;
	private String imageName;
	private TextView image_name;
	private TextView image_channel;
	private TextView image_devicename;
	private TextView image_position_text;

	private ImagePagerAdapter imagePagerAdapter;
	private ViewPager mViewPager;

	// 图片索引
	private int imagePostion = 0;

	private ImageButton image_play_btn;
	private LinearLayout image_send_btn_layout;
	private LinearLayout image_play_btn_layout;
	private LinearLayout image_del_btn_layout;
	private RelativeLayout snapshotMenuLayout;
	private LinearLayout snapshotMenuLayoutBottom;

	// 播放相关
	private boolean isImagePlaying;
	/**
	 * Slideshow timer; non-null only while playing, cancelled when playback stops and in
	 * onDestroy.
	 */
	private Timer playTimer;

	/**
	 * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
	 */
	private float rawX, rawY;
	/**
	 * Less than 5 pixels of horizontal movement between down and up counts as a tap.
	 */
	private final int FLING_MIN_DISTANCE = 5;

	/**
	 * Order matters: index 0 is share, 1 is play and 2 is delete, as checked in imageBtnListener.
	 */
	private int[] imageButtons = { R.id.image_send_btn_layout,
			R.id.image_play_btn_layout, R.id.image_del_btn_layout };

	/**
	 * Filled once by the pager adapter's constructor and shrunk by deleteImage; the pager count is
	 * its size.
	 */
	private ArrayList<ImageNameChannel> imageInfoList = new ArrayList<ImageNameChannel>();
	private Handler mHanlder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.snapshotdisplay);
		imageDIR = ApplicationAttr.getSnapshotImageDir();

		image_name = (TextView) findViewById(R.id.image_name_text);
		image_channel = (TextView) findViewById(R.id.image_channel_text);
		image_devicename = (TextView) findViewById(R.id.image_device_text);
		image_position_text = (TextView) findViewById(R.id.image_position_text);
		snapshotMenuLayout = (RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom = (LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);
		initButtons();
		setHeadListener();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceName = bundle.getString("devicename");
			imageName = bundle.getString("imagename");
			imagePostion = bundle.getInt("position");
			image_devicename.setText(deviceName);
			image_name.setText(imageName);
		}

		mViewPager = (ViewPager) findViewById(R.id.snapshot_viewpager);

		// The adapter constructor queries with deviceName, so the bundle must be read above before
		// this line runs.
		imagePagerAdapter = new ImagePagerAdapter(this);
		// Keeps up to four pages alive on each side of the current one.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(imagePagerAdapter);

		if (imageInfoList.size() > 0) {
			// For example, start position 2 with 7 images shows "3/7".
			image_position_text.setText((imagePostion + 1) + "/"
					+ imageInfoList.size());
		}

		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());

		mViewPager.setCurrentItem(imagePostion);
		// The channel label for the starting page is set directly here; the size check guards a
		// position past the loaded list.
		if (bundle != null) {
			if (imageInfoList.size() > imagePostion) {
				image_channel.setText(getString(R.string.channel)
						+ ((ImageNameChannel) imageInfoList.get(imagePostion)).channel);
			}
		}

		// The handler only receives messages from the slideshow timer, which can't start before a
		// button click, so creating it last is enough.
		mHanlder = new ProcessHandler(this);
	}

	@Override
	protected void onResume() {
		this.application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer task from posting ticks after the activity is gone.
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		this.application.removeActivity(this);
		super.onDestroy();
	}

	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.remoteplayback_head);
		headLayout.setTitle(R.string.undo, R.string.menu_images_title, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnapshotDisplayActivity.this.finish();
			}
		});

	}

	private void initButtons() {
		image_play_btn = (ImageButton) findViewById(R.id.image_play_btn);
		image_send_btn_layout = (LinearLayout) findViewById(R.id.image_send_btn_layout);
		image_play_btn_layout = (LinearLayout) findViewById(R.id.image_play_btn_layout);
		image_del_btn_layout = (LinearLayout) findViewById(R.id.image_del_btn_layout);

		image_send_btn_layout.setOnClickListener(imageBtnListener);
		image_play_btn_layout.setOnClickListener(imageBtnListener);
		image_del_btn_layout.setOnClickListener(imageBtnListener);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.rawX = ev.getX();
			this.rawY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float uprawX = ev.getX();
			// Only the horizontal distance decides: down at x=100 and up at x=103 is a tap, and a
			// mostly vertical drag also counts.
			if (Math.abs(uprawX - rawX) < FLING_MIN_DISTANCE) {
				// A visible menu hides only when the tap began outside the bottom button bar, so
				// pressing a menu button doesn't hide it.
				if (snapshotMenuLayout.isShown()) {
					Rect layoutBottomRect = new Rect();
					snapshotMenuLayoutBottom.getHitRect(layoutBottomRect);
					if (!layoutBottomRect.contains((int) rawX, (int) rawY)) {
						snapshotMenuLayout.setVisibility(View.GONE);
					}
				}  else{
					snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

		// The event is always passed on, so the pager still swipes and the buttons still get
		// clicks.
		return super.dispatchTouchEvent(ev);
	}

	View.OnClickListener imageBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The ids differ, so at most one branch matches even though only share returns early.
			if (v.getId() == imageButtons[0]) {
				shareImage();
				return;
			}

			if (v.getId() == imageButtons[1]) {
				if (isImagePlaying) {
					isImagePlaying = false;
					if (playTimer != null) {
						playTimer.cancel();
						playTimer = null;
					}
					image_play_btn.setBackgroundResource(R.drawable.img_play_1);
				} else {
					isImagePlaying = true;
					image_play_btn.setBackgroundResource(R.drawable.play_pause);
					// TimerTask.run executes on the Timer's own thread, so it posts a message
					// rather than touching the pager.
					TimerTask playTask = new TimerTask() {
						@Override
						public void run() {
							if (mHanlder != null) {
								mHanlder.sendEmptyMessage(701);
							}
						}
					};
					// A fresh Timer is needed each time because stopping cancels it, and a
					// cancelled Timer can't schedule again.
					if (playTimer == null) {
						playTimer = new Timer();
					}
					// First tick after 500 ms, then one every 2500 ms.
					playTimer.schedule(playTask, 500, 2500);
				}

			}
			if (v.getId() == imageButtons[2]) {
				new AlertDialog.Builder(SnapshotDisplayActivity.this)
						.setTitle(getString(R.string.delete_file))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										deleteImage();
									}

								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								}).show();
			}

		}
	};

	private void shareImage() {
		try {
			int index = mViewPager.getCurrentItem();
			// Guards against an empty list, where the pager's current item has no matching entry.
			if (index == -1 || index >= imageInfoList.size()) {
				return;
			}
			File file = new File(imageDIR + imageInfoList.get(index).name);

			Intent intent = new Intent(Intent.ACTION_SEND);

			String subject = getString(R.string.subject);
			String text = "\n" + getString(R.string.device) + " : " + deviceName
					+ "\n\n" + getString(R.string.channel) + " : " + imageInfoList.get(index).channel;

			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
           
			Uri uri ;

        	if (android.os.Build.VERSION.SDK_INT >= 24) {
        		uri = FileProvider.getUriForFile(this, "com.owlhd", file);
        	} else {
        		uri = Uri.fromFile(file);
        	}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			if (android.os.Build.VERSION.SDK_INT >= 24)
	    		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // grant permission
			Intent v = Intent.createChooser(intent,
					getString(R.string.choose_email_sender));
			if (v == null) {
				return;
			} else {
				startActivity(v);
			}

		} catch (Exception e) {
			// Failures here, such as a file path the FileProvider configuration doesn't cover, are
			// only logged.
			e.printStackTrace();
		}
	}

	private void playNextImage() {
		int index = mViewPager.getCurrentItem();
		int nextIndex = 0;
		// Wraps to the first image after the last: with 5 images, index 4 goes to 0; an empty list
		// also yields 0.
		if (index < imageInfoList.size() - 1) {
			nextIndex = index + 1;
		}
		mViewPager.setCurrentItem(nextIndex, true);
	}

	private void deleteImage() {
		int index = mViewPager.getCurrentItem();
		if (index == -1 || index >= imageInfoList.size()) {
			return;
		}
		String file = imageDIR + imageInfoList.get(index).name;
		File f = new File(file);
		// The database row is deleted before the file, and the list entry is removed after both.
		deleteImageDB(deviceName, imageInfoList.get(index).name);
		if (f.exists()) {
			f.delete();
		}
		imageInfoList.remove(index);
		// Removing the only remaining image leaves the screen through the back action.
		if (imagePagerAdapter.getCount() == 0) {
			this.onBackPressed();
		}

		if (imageInfoList.size() > 0) {
			// Clamps to the new last position: deleting index 4 of 5 leaves 4 images, so labels
			// show index 3 as "4/4".
			int current = Math.min(index, imageInfoList.size() - 1);
			image_name.setText(imageInfoList.get(current).name);
			image_channel.setText(getString(R.string.channel) + imageInfoList.get(current).channel);
			image_position_text.setText((current + 1) + "/"
					+ imageInfoList.size());
		}

		// Because getItemPosition returns POSITION_NONE, this recreates every page against the
		// shortened list.
		imagePagerAdapter.notifyDataSetChanged();
	}

	private void deleteImageDB(String deviceName, String imageName) {
		SQLiteDatabase database = DBhelper.getInstance(this).getSqlDB();
		if (database != null) {
			// Both values go through AppUtil.sqliteEscape before being concatenated into the
			// statement.
			database.execSQL("delete from images where devicename='"
					+ AppUtil.sqliteEscape(deviceName)
					+ "' AND imagename='"
					+ AppUtil.sqliteEscape(imageName)
					+ "'");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recreates pages so instantiateItem applies the scale type for the new orientation.
		imagePagerAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	class ImagePagerAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private Context mContext;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public ImagePagerAdapter(Context context) {
			mContext = context;
			getImagesFromDB();
			// The default image shows while loading, for an empty URI and on failure; RGB_565 uses
			// two bytes per pixel, EXACTLY scales to the view size, and images fade in over 300
			// ms.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaultimage)
					.showImageForEmptyUri(R.drawable.defaultimage)
					.showImageOnFail(R.drawable.defaultimage)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return imageInfoList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// Landscape stretches each image to fill the view; portrait keeps the layout's scale
			// type.
			if (isOrientationLand()) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			imageView.setImageResource(R.drawable.defaultimage);
			String uri = "file:///" + imageDIR + imageInfoList.get(position).name;
			imageLoader.displayImage(uri, imageView, options,
					new SimpleImageLoadingListener());
			// The inflated view itself is the page key, which isViewFromObject checks by identity.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		private void getImagesFromDB() {
			DBhelper dBhelper = DBhelper.getInstance(mContext);
			// The device name is escaped before being spliced in; with no ORDER BY, pages follow
			// whatever row order SQLite returns.
			String query = "select imagename,channel from images where devicename='"
					+ AppUtil.sqliteEscape(deviceName) + "'";
			Cursor cursor = dBhelper.getSqlDB().rawQuery(query, null);
			while (cursor.moveToNext()) {
				ImageNameChannel inc = new ImageNameChannel();
				// Column 0 is imagename and column 1 is channel, matching the select list.
				inc.name = cursor.getString(0);
				inc.channel = cursor.getString(1);
				imageInfoList.add(inc);
			}
			cursor.close();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces notifyDataSetChanged to rebuild them all, so
			// pages after a deleted image shift correctly.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Static, holding the activity only weakly, so queued ticks don't keep a finished activity
	 * alive; messages are dropped once it is collected.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<SnapshotDisplayActivity> mWeakReference;

		public ProcessHandler(SnapshotDisplayActivity activity) {
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SnapshotDisplayActivity displayActivity = mWeakReference.get();
			if (displayActivity == null) {
				return;
			}

			switch (msg.what) {
			// 701 is the tick posted by the slideshow timer task.
			case 701:
				displayActivity.playNextImage();
				break;
			}
		}
	}

	/**
	 * One row of the images table for the current device.
	 */
	class ImageNameChannel {
		String name;
		String channel;
	}

	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// The selected index always falls within imageInfoList because the pager's count is
			// its size.
			image_name.setText(imageInfoList.get(index).name);
			image_channel
					.setText(getString(R.string.channel) + imageInfoList.get(index).channel);
			image_position_text.setText((index + 1) + "/"
					+ imageInfoList.size());
		}
	}
}
