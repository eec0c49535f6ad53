/*
 * Shows devices and their channels as an expandable list whose rows can be long-pressed and
 * dragged onto the current multi-view layout of a PlayVideoViewerManager. On ACTION_DOWN,
 * onClickDown resolves the row to group, child, device name and channel, highlights it and
 * attaches a hidden snapshot of the row to the window. A long click sets isOnLongClick; after
 * that, moves show the snapshot, move it and report the position, and release calls onDrop. In
 * play mode 1, a child click updates the adapter's sync child list and the month data.
 * setLiveVideoViewerManager must be called before any touch, because these paths dereference the
 * manager without a check.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

public class DragExpandableListView extends ExpandableListView {

	private static final String TAG = DragExpandableListView.class
			.getSimpleName();
	/**
	 * Set only by the long-click listener and cleared on every ACTION_UP and ACTION_CANCEL; it
	 * gates drag updates and the drop.
	 */
	private boolean isOnLongClick = false;
	private Context mContext;

	private DevicesManager mDevicesManager;

	private ExpandableListAdapter mExpandableListAdapter;

	/**
	 * Flat list position from the last press; the group and child fields below come from its
	 * packed position, and a child of -1 marks a group row.
	 */
	private int mDragPosition;
	private int mDragListGroupPosition;
	private int mDragListChildPosition;
	/**
	 * Gap between raw screen coordinates and view-local ones, added to local touch points to place
	 * the floating image on screen.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	/**
	 * Set on each press: -1 for a group row, otherwise the child position, or for a favorite group
	 * the child's own channel.
	 */
	private int channel;

	private WindowManager.LayoutParams mWindowParams;
	private WindowManager mWindowManager;
	private ImageView mDdragImageView;
	/**
	 * Half the pressed row's size, subtracted so the snapshot is centred on the finger.
	 */
	private int mItemHalfWidth;
	private int mItemhalfHeight;
	/**
	 * The list's right edge at capture time; drag and drop x values are passed relative to it,
	 * e.g. touch x 450 with right 300 gives 150.
	 */
	private int mViewGetRight;

	private PlayVideoViewerManager mPlayVideoViewerManager;

	private String mSelDeviceName;

	public DragExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mWindowParams = new WindowManager.LayoutParams();
		// Top-left gravity makes mWindowParams.x and y absolute screen offsets for the floating
		// snapshot.
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		mWindowParams.alpha = 1f;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		this.setOnItemLongClickListener(onItemLongClickListener);
		this.setOnChildClickListener(onChildClickListener);

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}

	}

	/**
	 * 设置
	 * 
	 * @param mPlayVideoViewerManager
	 */
	public void setLiveVideoViewerManager(
			PlayVideoViewerManager mPlayVideoViewerManager) {
		this.mPlayVideoViewerManager = mPlayVideoViewerManager;
	}

	/**
	 * Delegates to the adapter, so an adapter must already be set.
	 */
	public void setSync(boolean isSync) {
		getDragExpandableAdapter().setSync(isSync);
	}

	/**
	 * Only marks that a drag may start; returning false leaves the long click unconsumed.
	 */
	OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			isOnLongClick = true;

			return false;
		}
	};

	OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The device and channel used here come from onClickDown, which ran on ACTION_DOWN
			// before this click and also cached mExpandableListAdapter, so that field is set by
			// now.
			if (mPlayVideoViewerManager.getmPlayMode() == 1) {

				if (groupPosition != -1 && childPosition != -1) {

					mExpandableListAdapter.progressSyncListChild(groupPosition,
							childPosition);

					// A non-empty sync list triggers a day search for the pressed device and
					// channel; an empty one falls back to setMonthData.
					if (mExpandableListAdapter.getmSyncListChildList().size() != 0) {

						mPlayVideoViewerManager.searchDaysInMonth(
								mSelDeviceName, channel);
					} else {
						mPlayVideoViewerManager.setMonthData();
					}
					if (mExpandableListAdapter.getPlayChannelStatus()) {
						Toast.makeText(mContext,
								R.string.full_playback_channel,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
			// Returning false lets ExpandableListView do its default child-click handling.
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Returning false on ACTION_DOWN means this view receives no later events of the
			// gesture, so no click, scroll or drag begins on empty space or on a non-favorite
			// device that is not logged in.
			if (!onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY())) {
				return false;
			}

			break;

		case MotionEvent.ACTION_UP:

			if (isOnLongClick && mDdragImageView != null
					&& mDragPosition != AdapterView.INVALID_POSITION) {

				// The snapshot is removed before the drop is reported; the second stopDrag below
				// is then a no-op.
				stopDrag();
				onDrop(x, y);

				isOnLongClick = false;

			}
			// An ordinary press also attached a hidden image, which is removed here.
			stopDrag();
			isOnLongClick = false;
			break;

		case MotionEvent.ACTION_CANCEL:

			stopDrag();
			isOnLongClick = false;
			break;

		case MotionEvent.ACTION_MOVE:

			if (isOnLongClick && mDdragImageView != null
					&& mDragPosition != AdapterView.INVALID_POSITION) {

				onDrag(x, y);

			}

			// While a long-press drag is active, moves are not passed to super, so the list does
			// not scroll under the finger.
			if (isOnLongClick) {

				return false;
			}

			break;

		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Removes any earlier snapshot first, so at most one floating view is attached; e.g. touch x
	 * 100, offset 20 and half width 150 place it at screen x -30.
	 */
	private void captureDragView(Bitmap bitmap, int x, int y) {

		stopDrag();

		mWindowParams.x = x + mDragOffsetX - mItemHalfWidth;
		mWindowParams.y = y + mDragOffsetY - mItemhalfHeight;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);

		mDdragImageView = imageView;

		// Kept invisible until the first drag move, because every press attaches it, including
		// presses that never become long clicks.
		mDdragImageView.setVisibility(INVISIBLE);

		mWindowManager.addView(mDdragImageView, mWindowParams);

		mViewGetRight = getRight();
	}

	private void onDrag(int x, int y) {

		ExpandableListAdapter adapter = getDragExpandableAdapter();

		// A group row drags all of its channels (child count); a child row drags exactly one.
		boolean isMutilCha = true;
		int chaCount = 1;
		if (mDragListChildPosition == -1) {

			isMutilCha = true;
			chaCount = adapter.getChildrenCount(mDragListGroupPosition);
		} else {

			isMutilCha = false;
			chaCount = 1;
		}

		mPlayVideoViewerManager.getCurrMultiViewLayout().draggingToPosition(
				x - mViewGetRight, y, isMutilCha, chaCount);

		if (mDdragImageView != null) {

			mDdragImageView.setVisibility(VISIBLE);

			mWindowParams.x = x + mDragOffsetX - mItemHalfWidth;
			mWindowParams.y = y + mDragOffsetY - mItemhalfHeight;

			mWindowManager.updateViewLayout(mDdragImageView, mWindowParams);
		}

	}

	/**
	 * The cast adapter is cached on first use and is not re-read after that.
	 */
	private ExpandableListAdapter getDragExpandableAdapter() {
		if (mExpandableListAdapter == null) {
			mExpandableListAdapter = (ExpandableListAdapter) getExpandableListAdapter();
		}
		return mExpandableListAdapter;
	}

	private boolean onClickDown(float x, float y, float rawX, float rawY) {

		int xx = (int) x;
		int yy = (int) y;

		mDragPosition = pointToPosition(xx, yy);

		if (mDragPosition == AdapterView.INVALID_POSITION) {
			return false;
		}

		// getPackedPositionChild yields -1 for a group row, which the rest of the class treats as
		// "whole device".
		long pos = getExpandableListPosition(mDragPosition);
		mDragListGroupPosition = ExpandableListView
				.getPackedPositionGroup(pos);
		mDragListChildPosition = ExpandableListView
				.getPackedPositionChild(pos);

		GroupInfo group = (GroupInfo) getDragExpandableAdapter().getGroup(
				mDragListGroupPosition);
		// For a group row, channel stays -1. For a favorite child it is the child's own channel,
		// otherwise the child position.
		channel = mDragListChildPosition;
		if (mDragListChildPosition != -1) {
			ChildInfo cha = (ChildInfo) getExpandableListAdapter().getChild(
					mDragListGroupPosition, mDragListChildPosition);
			mSelDeviceName = cha.getDeviceName();

			if (group.isFavorite()) {
				channel = cha.getChannel();
			}

		} else {
			mSelDeviceName = group.getDeviceName();
		}
		// Favorite groups skip the login check, and a device name with no record also passes; only
		// a known, logged-out device in a normal group is refused.
		EyeHomeDevice deviceInfo = mDevicesManager
				.getEyeHomeDeviceByDevName(mSelDeviceName);
		if (!group.isFavorite() && deviceInfo != null
				&& !deviceInfo.isLogined()) {
			return false;
		}

		mPlayVideoViewerManager.selectDeviceItemBGColor(mSelDeviceName, channel);

		// getChildAt indexes visible children only, so the flat position is shifted, e.g. position
		// 12 with first visible 10 gives child 2.
		View view = getChildAt(mDragPosition - getFirstVisiblePosition());

		if (view != null) {
			mDragOffsetX = (int) (rawX - x);
			mDragOffsetY = (int) (rawY - y);

			mItemHalfWidth = view.getWidth() / 2;
			mItemhalfHeight = view.getHeight() / 2;

			// Clearing and re-enabling the drawing cache makes the snapshot reflect the row's
			// current look, including the highlight just applied.
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

			captureDragView(bitmap, xx, yy);
		}

		return true;
	}

	/**
	 * Four cases: a favorite group passes its whole child list; a normal group passes the device
	 * from channel 0 over its child count; a child passes one channel, mapped through the favorite
	 * child's own device and channel when needed. Only group drops reset the current view page.
	 */
	private void onDrop(int x, int y) {

		ExpandableListAdapter adapter = getDragExpandableAdapter();

		GroupInfo group = (GroupInfo) adapter.getGroup(mDragListGroupPosition);

		int dragChildPosition = mDragListChildPosition;
		if (dragChildPosition == -1) {

			if (group.isFavorite()) {

				mPlayVideoViewerManager.resetCurrViewPage();
				mPlayVideoViewerManager.getCurrMultiViewLayout()
						.draggedToPosition(x - mViewGetRight, y,
								group.getListChilds());
			} else {

				int channelCount = adapter
						.getChildrenCount(mDragListGroupPosition);

				mPlayVideoViewerManager.resetCurrViewPage();
				mPlayVideoViewerManager.getCurrMultiViewLayout()
						.draggedToPosition(x - mViewGetRight, y,
								mSelDeviceName, 0, channelCount, false);
			}
		} else {

			if (group.isFavorite()) {
				ChildInfo cha = (ChildInfo) adapter.getChild(
						mDragListGroupPosition, mDragListChildPosition);
				dragChildPosition = cha.getChannel();
				mSelDeviceName = cha.getDeviceName();
			}

			// Both branches differ only in the last argument, which equals the adapter's sync
			// flag.
			if (mExpandableListAdapter.isSync()) {
				mPlayVideoViewerManager.getCurrMultiViewLayout()
						.draggedToPosition(x - mViewGetRight, y,
								mSelDeviceName, dragChildPosition, 1, true);
			} else {
				mPlayVideoViewerManager.getCurrMultiViewLayout()
						.draggedToPosition(x - mViewGetRight, y,
								mSelDeviceName, dragChildPosition, 1,
								false);
			}
		}
	}

	/**
	 * Safe to call repeatedly: it removes the window view only while one is attached and then
	 * clears the reference.
	 */
	private void stopDrag() {

		if (mDdragImageView != null) {
			mWindowManager.removeView(mDdragImageView);
			mDdragImageView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching while a snapshot is shown would otherwise leave it attached to the window
		// manager.
		stopDrag();
		super.onDetachedFromWindow();
	}

	/**
	 * 拖动位置监听器
	 * 
	 */
	public interface DragPositionListener {

		/**
		 * 当拖动到在视图内
		 * 
		 * @param x
		 * @param y
		 * @param isMultiChannel
		 * @param channelCount
		 */
		void draggingToPosition(int x, int y, boolean isMultiChannel,
				int channelCount);

		/**
		 * 拖动到视图内
		 * 
		 * @param x
		 * @param y
		 * @param devName
		 * @param channel
		 * @param mulChannels
		 * @param isAfterLostScreen
		 */
		void draggedToPosition(int x, int y, String devName, int channel,
				int mulChannels, boolean isAfterLostScreen);
	}
}
