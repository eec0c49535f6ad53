/*
 * Shows favorite channels in an expandable list and refuses a press whose group's device is known
 * and not logged in; every other touch goes to ExpandableListView unchanged. Only ACTION_DOWN is
 * inspected, and the adapter must be a FavoriteChannelExpandableAdapter for the cast to succeed.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.FavoriteChannelExpandableAdapter;

/**
 * 收藏列表视图，未登录设备的分组不响应按下
 * 
 */
@SuppressWarnings("unused")
public class FavriteExpandableListView extends ExpandableListView {

	private static final String TAG = FavriteExpandableListView.class
			.getSimpleName();

	private DevicesManager mDevicesManager;
	private FavoriteChannelExpandableAdapter mExpandableListAdapter;

	public FavriteExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			if (!onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY())) {
				// A false return on ACTION_DOWN drops the whole gesture, so a press on empty space
				// or a blocked group starts no click, expand or scroll.
				return false;
			}

			break;

		}

		return super.onTouchEvent(ev);
	}

	private FavoriteChannelExpandableAdapter getDragExpandableAdapter() {
		if (mExpandableListAdapter == null) {
			// Cached on first use; a later adapter change is not picked up.
			mExpandableListAdapter = (FavoriteChannelExpandableAdapter) getExpandableListAdapter();
		}
		return mExpandableListAdapter;
	}

	private boolean onClickDown(float x, float y, float rawX, float rawY) {

		int xx = (int) x;
		int yy = (int) y;

		int mDragPosition = pointToPosition(xx, yy);

		if (mDragPosition == AdapterView.INVALID_POSITION) {
			return false;
		}
		long pos = getExpandableListPosition(mDragPosition);
		// Only the group index is used, so a child row is judged by its group's device.
		int mDragListGroupPosition = ExpandableListView.getPackedPositionGroup(pos);

		GroupInfo group = (GroupInfo) getDragExpandableAdapter().getGroup(
				mDragListGroupPosition);

		EyeHomeDevice deviceInfo = mDevicesManager
				.getEyeHomeDeviceByDevName(group.getDeviceName());
		// A device name with no record yields null and the press is allowed.
		if (deviceInfo != null && !deviceInfo.isLogined()) {
			return false;
		}
		return true;
	}
}
