/*
 * Hosts a settings screen with a menu list on the left and one content view at a time in the
 * right-hand container. Menu clicks, head-bar button clicks and messages posted to a shared
 * handler all call show methods; each one sets the head-bar title, clears the container and adds
 * its view. The back and action buttons decide what to do from the current title id alone, so each
 * show method's title is what later routes them. A broadcast receiver, registered between resume
 * and stop, refreshes whichever device or favorites list is on screen.
 */
package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.owlhd.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customadapter.DeviceDataAdapter;
import com.dallatia.rxcamhd.customadapter.FavoriteChannelExpandableAdapter;
import com.dallatia.rxcamhd.customadapter.SettingItemInfoAdapter;
import com.dallatia.rxcamhd.customwigdet.FavriteExpandableListView;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached content views are created lazily and reused, so a view keeps its state between visits
 * unless it has to be rebuilt.
 */
public class SettingFragment extends Fragment {
	private static final String TAG = "SettingFragment";

	private ListView mItemList;
	private ListView mItemDetailList;
	private LinearLayout mSettingContentLayout;
	private SettingHeadLayout mSettingHeadbar;

	private SettingItemInfoAdapter mSettingItemInfoAdapter;

	/* Content views shown on the right side */
	private DeviceDataAdapter mDeviceDataAdapter;
	private SettingDeviceLinearLayout mSettingDeviceLinearLayout;// add or edit device
	private LinearLayout mAboutLinearLayout;// about
	private LinearLayout mHelpLinearLayout;// help
	private FavriteExpandableListView mFavoriteListView;// favorite channels
	private AlarmManagerLayout mAlarmManagerLayout;// alarm management

	private ConfSelDeviceLayout mConfSelDeviceLayout;
	private ConfigurationLayout mConfigurationLayout;

	private ConfInfoLayout mConfInfoLayout;
	private ConfLiveLayout mConfLiveLayout;

	private ConfCopyChannelLayout mConfCopyChannelLayout;
	private ConfSubStreamLayout mConfSubStreamLayout;
	private ConfMainStreamLayout mConfMainStreamLayout;
	private ConfScheduleLayout mConfScheduleLayout;
	private ConfNetworkLayout mConfNetworkLayout;
	private ConfUserLayout mConfUserLayout;
	private ConfUserEditLayout mConfUserEditLayout;

	// ///////////////////////////////////////////////
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private SCDevice mScDevice;

	/**
	 * Passed to each configuration layout it creates, so those layouts can ask the fragment to
	 * switch views by posting message codes that ProcessHandler dispatches.
	 */
	private ProcessHandler mHandler;

	/**
	 * Name of the device whose configuration is open; the back button uses it to reopen that
	 * device's views. Only the selection, configuration, info and live show methods set it; the
	 * selection view resets it to an empty string.
	 */
	private String mCurrDevName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Looks its views up through the activity, not a fragment-inflated root, so the setting_view
	 * layout must already be attached to the activity. That is why it is called from
	 * onActivityCreated.
	 */
	private void initView() {
		mHandler = new ProcessHandler(this);
		mItemList = (ListView) getActivity().findViewById(R.id.setting_itemlist);
		mSettingContentLayout = (LinearLayout) getActivity().findViewById(R.id.setting_items_content);
		mSettingHeadbar = (SettingHeadLayout) getActivity().findViewById(R.id.setting_head_bar);
		mSettingHeadbar.setHeadTitle(R.string.menu_device_title);
		mSettingItemInfoAdapter = new SettingItemInfoAdapter(getActivity());
		mItemList.setAdapter(mSettingItemInfoAdapter);

		mItemList.setOnItemClickListener(mItemListListener);

		mDeviceDataAdapter = new DeviceDataAdapter(getActivity());
		// The device list is built in code rather than inflated, so showDevices can rebuild it the
		// same way when the old instance cannot be reused.
		mItemDetailList = new ListView(getActivity());
		mItemDetailList.setAdapter(mDeviceDataAdapter);
		mItemDetailList.setOnItemClickListener(mItemDetailListListener);

		// Each head-bar button has one listener whose behaviour depends on the title currently
		// shown.
		mSettingHeadbar.actionBtn.setOnClickListener(actionBtnOnClickListener);
		mSettingHeadbar.gobackDeviceBtn.setOnClickListener(gobackDeviceBtnOnClickListener);

	}

	/****
	 * Shows the view for adding a device by hand.
	 */
	private void showDeviceInfo() {
		mSettingHeadbar.setHeadTitle(R.string.login_headTitle);
		// A view can have only one parent, and addView fails on a view that still has one. So the
		// container is cleared first. Any other parent of the cached view is also cleared, and a
		// new instance is made only if the view is still attached after that.
		mSettingContentLayout.removeAllViews();

		if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null)
			((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();

		// After the clearing above getParent() is normally null, so this mostly creates the layout
		// only on first use and otherwise reuses it.
		if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null)
			mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());

		mSettingDeviceLinearLayout.setAddDevHandler();
		// A null device opens the form empty for a new device; the list-click listener passes the
		// clicked device instead to edit it.
		mSettingDeviceLinearLayout.initDeviceInfo(null);
		mSettingContentLayout.addView(mSettingDeviceLinearLayout);
	}

	/*****************************************************
	 * Shows the about view.
	 */
	private void showAboutView() {

		// Every show method except the add and edit ones clears the device layout's add handler,
		// so that handler is set only while that form is showing.
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		mSettingHeadbar.setHeadTitle(R.string.menu_about_title);
		mSettingContentLayout.removeAllViews();

		if (mAboutLinearLayout != null && mAboutLinearLayout.getParent() != null)
			((ViewGroup) mAboutLinearLayout.getParent()).removeAllViews();

		if (mAboutLinearLayout == null || mAboutLinearLayout.getParent() != null)
			mAboutLinearLayout = new AboutLinearLayout(getActivity());

		mSettingContentLayout.addView(mAboutLinearLayout);
	}

	/*****************************************************
	 * Shows the help view.
	 */
	private void showHelpView() {

		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		mSettingHeadbar.setHeadTitle(R.string.menu_about_title);
		mSettingContentLayout.removeAllViews();

		if (mHelpLinearLayout != null && mHelpLinearLayout.getParent() != null)
			((ViewGroup) mHelpLinearLayout.getParent()).removeAllViews();

		if (mHelpLinearLayout == null || mHelpLinearLayout.getParent() != null)
			mHelpLinearLayout = new HelpLinearLayout(getActivity(), mHandler);

		mSettingContentLayout.addView(mHelpLinearLayout);
	}

	/**
	 * Closes the soft keyboard for whatever view has focus; nothing happens when no view is
	 * focused or the view has no window token.
	 */
	public void hideIME() {
		InputMethodManager inputmanger = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputmanger.isActive()) {
			View v = getActivity().getCurrentFocus();
			if (v != null) {
				IBinder tokenId = v.getApplicationWindowToken();
				if (tokenId != null) // 2: HIDE_NOT_ALWAYS
					inputmanger.hideSoftInputFromWindow(tokenId, 2);

			}
		}
	}

	/*****************************************************
	 * Shows the device list.
	 */
	private void showDevices() {
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		mSettingHeadbar.setHeadTitle(R.string.menu_device_title);
		mSettingContentLayout.removeAllViews();
		// Same detach-then-reuse steps as the other show methods, but a replacement list must be
		// given the adapter and click listener again.
		if (mItemDetailList != null && mItemDetailList.getParent() != null)
			((ViewGroup) mItemDetailList.getParent()).removeAllViews();
		if (mItemDetailList == null || mItemDetailList.getParent() != null) {
			mItemDetailList = new ListView(getActivity());
			mItemDetailList.setAdapter(mDeviceDataAdapter);
			mItemDetailList.setOnItemClickListener(mItemDetailListListener);
		}
		mSettingContentLayout.addView(mItemDetailList);
		// Reloads the device data after the list is attached, so a return from editing shows
		// current entries.
		mDeviceDataAdapter.refreshList();
	}

	/*******************************************************
	 * Shows the favorite channels.
	 */
	private FavoriteChannelExpandableAdapter mChannelListAdapter;
	/**
	 * Root of the inflated favorites layout; mFavoriteListView is taken from inside it and both
	 * are replaced together.
	 */
	private View mFavoriteListViewLayout;

	private void showFavoriteChannels() {
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		// Favorites are reloaded from the database on every visit and a new adapter is built for
		// them, so the view never shows stale groups.
		List<GroupInfo> listGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
		mChannelListAdapter = new FavoriteChannelExpandableAdapter(getActivity(), listGroups);
		mSettingContentLayout.removeAllViews();
		if (mFavoriteListViewLayout != null && mFavoriteListViewLayout.getParent() != null)
			((ViewGroup) mFavoriteListViewLayout.getParent()).removeAllViews();

		if (mFavoriteListViewLayout == null || mFavoriteListViewLayout.getParent() != null) {
			// With a null root the attach flag has no effect and inflate returns the layout's own
			// root view.
			mFavoriteListViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_channels, null,
					true);
			mFavoriteListView = (FavriteExpandableListView) mFavoriteListViewLayout
					.findViewById(R.id.favorite_channel_listview);
		}

		mFavoriteListView.setAdapter(mChannelListAdapter);
		// The listener is set again on each visit so it refers to the adapter just created.
		mFavoriteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// The checkbox state is read from the clicked row, not from the ChildInfo, and
				// drives the toggle.
				ChildInfo citem = (ChildInfo) mChannelListAdapter.getChild(groupPosition, childPosition);
				CheckBox favoriteCheckBox = (CheckBox) v.findViewById(R.id.favorite_channel_check);

				int _Favorite = 1;
				// A checked row is removed from favorites in the database and unchecked; an
				// unchecked row is saved and checked. The flag written to the item is 0 for
				// removed and 1 for saved.
				if (favoriteCheckBox.isChecked()) {
					mDBhelper.deleteFavorite(citem.getDeviceName(), citem.getChannel());
					favoriteCheckBox.setChecked(false);
					_Favorite = 0;
				} else {
					mDBhelper.saveFavorite(citem.getDeviceName(), citem.getChannel());
					favoriteCheckBox.setChecked(true);
					_Favorite = 1;
				}
				citem.setFavoriteFlag(_Favorite);
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
		mSettingHeadbar.setHeadTitle(R.string.setting_favorites);
		mSettingContentLayout.addView(mFavoriteListViewLayout);
	}

	private void showAlarmManagerView() {
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		mSettingHeadbar.setHeadTitle(R.string.menu_alarm_title);
		mSettingContentLayout.removeAllViews();
		if (mAlarmManagerLayout != null && mAlarmManagerLayout.getParent() != null)
			((ViewGroup) mAlarmManagerLayout.getParent()).removeAllViews();
		if (mAlarmManagerLayout == null || mAlarmManagerLayout.getParent() != null)
			mAlarmManagerLayout = new AlarmManagerLayout(getActivity());

		mSettingContentLayout.addView(mAlarmManagerLayout);
		// Started only after it is in the container; the menu listener stops it again when another
		// menu item is chosen.
		mAlarmManagerLayout.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before initDevice and before onResume, which uses the menu adapter and
		// the device list built here.
		initView();
		initDevice();
	}

	/**
	 * Each helper is fetched once per fragment instance; SCDevice.init() runs only when this
	 * fragment first obtains the instance.
	 */
	private void initDevice() {
		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(getActivity());
		if (mDBhelper == null)
			mDBhelper = DBhelper.getInstance(getActivity());
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
	}

	/**
	 * Assumes the add or edit device layout has already been created; it re-enables that layout's
	 * handler before passing the id on.
	 */
	public void setDDNSID(String id) {
		mSettingDeviceLinearLayout.setAddDevHandler();
		mSettingDeviceLinearLayout.setDDNSID(id);
	}

	/**
	 * isRegist tracks the resume and stop cycle, while isRegistBroadcastReceiver tracks the
	 * receiver itself, so unregistering happens only after a real registration.
	 */
	private boolean isRegistBroadcastReceiver = false;
	private boolean isRegist = false;

	@Override
	public void onResume() {
		// While still registered (no onStop since the last resume) the view is left exactly as it
		// is and only the superclass runs.
		if (isRegist) {
			super.onResume();
			return;
		}
		if (!isRegist) {
			registerBroadcastReceiver();
			isRegist = true;
		}
		// When the static isOpenCamera flag is set, the current content is kept and the flag is
		// consumed; otherwise the screen returns to the device list.
		if (!SettingDeviceLinearLayout.isOpenCamera) {
			showDevices();
		} else {
			SettingDeviceLinearLayout.isOpenCamera = false;
		}

		// The menu highlight is reset to the device entry, even when the content is kept because
		// of the camera flag.
		mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_device_title);
		mSettingItemInfoAdapter.notifyDataSetChanged();

		super.onResume();
	}

	@Override
	public void onStop() {
		// Undoes onResume's registration and clears isRegist, so the next onResume registers again
		// and rebuilds the content.
		if (isRegist) {
			unregisterBroadcastReceiver();
			isRegist = false;
		}
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		// Content is removed on stop unless the camera flag is set, matching onResume, which then
		// keeps it.
		if (!SettingDeviceLinearLayout.isOpenCamera)
			mSettingContentLayout.removeAllViews();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops the favorites adapter and its loaded groups with the fragment.
		mChannelListAdapter = null;
		super.onDestroy();
	}

	/*********************************** device update broadcast *****************************************/
	private void registerBroadcastReceiver() {
		// The receiver listens for one custom action on the activity, so it only gets broadcasts
		// while the activity is alive and registered.
		IntentFilter intentFilter = new IntentFilter("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		isRegistBroadcastReceiver = true;
	}

	private void unregisterBroadcastReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// this flag prevents.
		if (isRegistBroadcastReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegistBroadcastReceiver = false;
		}
	}

	private void showConfSelDeviceLayout() {
		// Entering device selection forgets the previous device, so a later back press from a
		// deeper view cannot reuse it.
		mCurrDevName = "";
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		mSettingHeadbar.setHeadTitle(R.string.menu_sel_deivce_title);
		mSettingContentLayout.removeAllViews();

		if (mConfSelDeviceLayout != null && mConfSelDeviceLayout.getParent() != null)
			((ViewGroup) mConfSelDeviceLayout.getParent()).removeAllViews();

		if (mConfSelDeviceLayout == null || mConfSelDeviceLayout.getParent() != null)
			mConfSelDeviceLayout = new ConfSelDeviceLayout(getActivity(), mHandler);
		// Resumed before it is added; showConfigurationLayout calls its onStop when the user moves
		// on.
		mConfSelDeviceLayout.onResume();
		mSettingContentLayout.addView(mConfSelDeviceLayout);
	}

	private void showConfigurationLayout(String devName) {
		// Records the device so the back button on any sub-view can return to this device's
		// configuration.
		mCurrDevName = devName;
		if (mSettingDeviceLinearLayout != null)
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		// The selection layout is stopped whenever configuration opens, whether it was shown or
		// not, as long as it exists.
		if (mConfSelDeviceLayout != null)
			mConfSelDeviceLayout.onStop();
		mSettingHeadbar.setHeadTitle(R.string.menu_config_title);
		mSettingContentLayout.removeAllViews();

		if (mConfigurationLayout != null && mConfigurationLayout.getParent() != null)
			((ViewGroup) mConfigurationLayout.getParent()).removeAllViews();

		if (mConfigurationLayout == null || (mConfigurationLayout.getParent() != null))
			mConfigurationLayout = new ConfigurationLayout(getActivity(), mHandler);
		// The layout is given the device name before being attached, so a reused instance reloads
		// data for the newly chosen device.
		mConfigurationLayout.onResume(devName);
		mSettingContentLayout.addView(mConfigurationLayout);
	}

	private void showConfInfoLayout(String devName) {
		mCurrDevName = devName;
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_info);
		mSettingContentLayout.removeAllViews();

		if (mConfInfoLayout != null && mConfInfoLayout.getParent() != null)
			((ViewGroup) mConfInfoLayout.getParent()).removeAllViews();

		if (mConfInfoLayout == null || (mConfInfoLayout.getParent() != null))
			mConfInfoLayout = new ConfInfoLayout(getActivity(), mHandler);
		mConfInfoLayout.onResume(devName);
		mSettingContentLayout.addView(mConfInfoLayout);
	}

	private void showConfLiveLayout(String devName) {
		mCurrDevName = devName;
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_live);
		mSettingContentLayout.removeAllViews();

		if (mConfLiveLayout != null && mConfLiveLayout.getParent() != null)
			((ViewGroup) mConfLiveLayout.getParent()).removeAllViews();

		if (mConfLiveLayout == null || (mConfLiveLayout.getParent() != null))
			mConfLiveLayout = new ConfLiveLayout(getActivity(), mHandler);
		mConfLiveLayout.onResume(devName);
		mSettingContentLayout.addView(mConfLiveLayout);
	}

	/**
	 * Arguments come straight from message 911: arg1, arg2, the bundle's flag and the list in obj.
	 * The flag names the view that opened the copy screen, and the back button uses it to return
	 * there.
	 */
	private void showConfCopyChannelLayout(int spinnerIndex, int arraysType, int flag, ArrayList<Integer> selItems) {
		mSettingHeadbar.setHeadTitle(R.string.menu_copy_title);
		mSettingContentLayout.removeAllViews();

		if (mConfCopyChannelLayout != null && mConfCopyChannelLayout.getParent() != null)
			((ViewGroup) mConfCopyChannelLayout.getParent()).removeAllViews();

		if (mConfCopyChannelLayout == null || (mConfCopyChannelLayout.getParent() != null))
			mConfCopyChannelLayout = new ConfCopyChannelLayout(getActivity(), mHandler);
		mConfCopyChannelLayout.onResume(spinnerIndex, arraysType, flag, selItems);
		mSettingContentLayout.addView(mConfCopyChannelLayout);
	}

	/**
	 * Returns from the copy screen to the view named by flag, reusing the existing instance
	 * without calling its onResume, so the values already entered there are kept. If that view was
	 * never created, nothing changes.
	 */
	private void progressConfCopyChannelLayoutResult(int recode, int flag, ArrayList<Integer> selItems) {
		if (flag == R.string.conf_menu_live) {
			if (mConfLiveLayout == null)
				return;
			mSettingHeadbar.setHeadTitle(R.string.conf_menu_live);
			mSettingContentLayout.removeAllViews();
			// The result is applied before the view is re-added; the container was cleared just
			// before, so the parent check below only matters if the view sits in another parent.
			mConfLiveLayout.setResult(recode, selItems);

			if (mConfLiveLayout.getParent() != null)
				((ViewGroup) mConfLiveLayout.getParent()).removeAllViews();
			mSettingContentLayout.addView(mConfLiveLayout);

		} else if (flag == R.string.conf_menu_substream) {
			if (mConfSubStreamLayout == null)
				return;
			mSettingHeadbar.setHeadTitle(R.string.conf_menu_substream);
			mSettingContentLayout.removeAllViews();
			mConfSubStreamLayout.setResult(recode, selItems);

			if (mConfSubStreamLayout.getParent() != null)
				((ViewGroup) mConfSubStreamLayout.getParent()).removeAllViews();
			mSettingContentLayout.addView(mConfSubStreamLayout);

		} else if (flag == R.string.conf_menu_mainstream) {
			if (mConfMainStreamLayout == null)
				return;
			mSettingHeadbar.setHeadTitle(R.string.conf_menu_mainstream);
			mSettingContentLayout.removeAllViews();
			mConfMainStreamLayout.setResult(recode, selItems);

			if (mConfMainStreamLayout.getParent() != null)
				((ViewGroup) mConfMainStreamLayout.getParent()).removeAllViews();
			mSettingContentLayout.addView(mConfMainStreamLayout);

		} else if (flag == R.string.conf_menu_schedule) {
			if (mConfScheduleLayout == null)
				return;
			mSettingHeadbar.setHeadTitle(R.string.conf_menu_schedule);
			mSettingContentLayout.removeAllViews();
			mConfScheduleLayout.setResult(recode, selItems);

			if (mConfScheduleLayout.getParent() != null)
				((ViewGroup) mConfScheduleLayout.getParent()).removeAllViews();
			mSettingContentLayout.addView(mConfScheduleLayout);

		}
	}

	private void showConfSubStreamLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_substream);
		mSettingContentLayout.removeAllViews();

		if (mConfSubStreamLayout != null && mConfSubStreamLayout.getParent() != null)
			((ViewGroup) mConfSubStreamLayout.getParent()).removeAllViews();

		if (mConfSubStreamLayout == null || (mConfSubStreamLayout.getParent() != null))
			mConfSubStreamLayout = new ConfSubStreamLayout(getActivity(), mHandler);
		mConfSubStreamLayout.onResume(devName);
		mSettingContentLayout.addView(mConfSubStreamLayout);
	}

	private void showConfMainStreamLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_mainstream);
		mSettingContentLayout.removeAllViews();

		if (mConfMainStreamLayout != null && mConfMainStreamLayout.getParent() != null)
			((ViewGroup) mConfMainStreamLayout.getParent()).removeAllViews();

		if (mConfMainStreamLayout == null || (mConfMainStreamLayout.getParent() != null))
			mConfMainStreamLayout = new ConfMainStreamLayout(getActivity(), mHandler);
		mConfMainStreamLayout.onResume(devName);
		mSettingContentLayout.addView(mConfMainStreamLayout);
	}

	private void showConfScheduleLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_schedule);
		mSettingContentLayout.removeAllViews();

		if (mConfScheduleLayout != null && mConfScheduleLayout.getParent() != null)
			((ViewGroup) mConfScheduleLayout.getParent()).removeAllViews();

		if (mConfScheduleLayout == null || (mConfScheduleLayout.getParent() != null))
			mConfScheduleLayout = new ConfScheduleLayout(getActivity(), mHandler);
		mConfScheduleLayout.onResume(devName);
		mSettingContentLayout.addView(mConfScheduleLayout);
	}

	private void showConfNetworkLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_network);
		mSettingContentLayout.removeAllViews();

		if (mConfNetworkLayout != null && mConfNetworkLayout.getParent() != null)
			((ViewGroup) mConfNetworkLayout.getParent()).removeAllViews();

		if (mConfNetworkLayout == null || (mConfNetworkLayout.getParent() != null))
			mConfNetworkLayout = new ConfNetworkLayout(getActivity(), mHandler);
		mConfNetworkLayout.onResume(devName);
		mSettingContentLayout.addView(mConfNetworkLayout);
	}

	private void showConfUserLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_user);
		mSettingContentLayout.removeAllViews();

		if (mConfUserLayout != null && mConfUserLayout.getParent() != null)
			((ViewGroup) mConfUserLayout.getParent()).removeAllViews();

		if (mConfUserLayout == null || (mConfUserLayout.getParent() != null))
			mConfUserLayout = new ConfUserLayout(getActivity(), mHandler);
		mConfUserLayout.onResume(devName);
		mSettingContentLayout.addView(mConfUserLayout);
	}

	/**
	 * The bundle must hold an int position and a serializable user_list; position must index a
	 * user in that list or get() throws.
	 */
	private void showConfUserEditLayout(Bundle data) {
		int position = data.getInt("position");
		@SuppressWarnings("unchecked")
		ArrayList<ConfUserData> userList = (ArrayList<ConfUserData>) data.getSerializable("user_list");
		// User names are kept as bytes and decoded as UTF-8 to fill the title.
		String username = AppUtil.byteToUTF8Str(userList.get(position).getUserName());
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_user_edit, username);

		mSettingContentLayout.removeAllViews();
		if (mConfUserEditLayout != null && mConfUserEditLayout.getParent() != null)
			((ViewGroup) mConfUserEditLayout.getParent()).removeAllViews();

		if (mConfUserEditLayout == null || (mConfUserEditLayout.getParent() != null))
			mConfUserEditLayout = new ConfUserEditLayout(getActivity(), mHandler);

		mConfUserEditLayout.onResume(data);
		mSettingContentLayout.addView(mConfUserEditLayout);
	}

	private void changePasswordInConfUserEditLayout(String passwd) {
		// The same password is passed for both parameters.
		if (mConfUserEditLayout != null)
			mConfUserEditLayout.changePassword(passwd, passwd);
	}

	/*******************************************************************************
	 * listener
	 *******************************************************************************/

	View.OnClickListener actionBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title resource id is the only record of which view is showing, so every show
			// method's title choice controls this button.
			int currTitle = mSettingHeadbar.getHeadTitleId();
			if (currTitle == R.string.login_headTitle || currTitle == R.string.edit_device
					|| currTitle == R.string.menu_device_title) {
				String action = mSettingHeadbar.actionBtn.getText().toString();
				// The button's action is chosen by its visible text, compared case-insensitively
				// with the localized add and save strings.
				if (getString(R.string.login_add).equalsIgnoreCase(action)) {
					// add a device by hand
					showDeviceInfo();
				} else if (getString(R.string.save).equalsIgnoreCase(action)) {
					// save the added or edited device
					if (mSettingDeviceLinearLayout != null)
						mSettingDeviceLinearLayout.saveDeviceDBInfo();
				}
			} else if (currTitle == R.string.menu_copy_title) {
				// On the copy screen the button runs the copy; for any other title only the
				// keyboard is hidden.
				if (mConfCopyChannelLayout != null) {
					mConfCopyChannelLayout.doCopyAction();
				}
			}
			hideIME();
		}
	};

	View.OnClickListener gobackDeviceBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps each title to its parent view: the add and edit forms return to the device
			// list, configuration to device selection, each configuration sub-view to the
			// configuration list, the copy screen to its source view and user edit to the user
			// list.
			int currTitle = mSettingHeadbar.getHeadTitleId();
			if (currTitle == R.string.login_headTitle || currTitle == R.string.edit_device) {
				// back to the device list
				if (mSettingDeviceLinearLayout != null)
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				showDevices();
			} else if (currTitle == R.string.favorites_channel) {
				showFavoriteChannels();
			} else if (currTitle == R.string.menu_help_title) {
				// nothing to go back to
			} else if (currTitle == R.string.menu_config_title) {
				showConfSelDeviceLayout();
			} else if (currTitle == R.string.menu_copy_title) {
				if (mConfCopyChannelLayout != null) {
					// The copy layout's flag holds the title id of the view that opened it, so the
					// return always reaches that view type for mCurrDevName.
					int flag = mConfCopyChannelLayout.getmFlag();
					if (flag == R.string.conf_menu_live) {
						showConfLiveLayout(mCurrDevName);
					} else if (flag == R.string.conf_menu_substream) {
						showConfSubStreamLayout(mCurrDevName);
					} else if (flag == R.string.conf_menu_mainstream) {
						showConfMainStreamLayout(mCurrDevName);
					} else if (flag == R.string.conf_menu_schedule) {
						showConfScheduleLayout(mCurrDevName);
					}
				}
			} else if (currTitle == R.string.conf_menu_info || currTitle == R.string.conf_menu_live
					|| currTitle == R.string.conf_menu_substream || currTitle == R.string.conf_menu_mainstream
					|| currTitle == R.string.conf_menu_schedule || currTitle == R.string.conf_menu_network
					|| currTitle == R.string.conf_menu_user) {
				// Returns to the configuration list for mCurrDevName, which the views under this
				// branch either set themselves or inherit from the configuration view.
				showConfigurationLayout(mCurrDevName);
			} else if (currTitle == R.string.conf_menu_user_edit) {
				showConfUserLayout(mCurrDevName);
			}
			hideIME();
		}
	};

	/**
	 * Holds the id of the last menu row clicked, starting with the device entry; it lets a click
	 * know whether the alarm view is being left.
	 */
	private int currIndex = R.drawable.setting_devicemanage;

	AdapterView.OnItemClickListener mItemListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The alarm layout is stopped on any menu click while the alarm entry was current,
			// including a click on the alarm entry itself, which showAlarmManagerView then
			// resumes.
			if (currIndex == R.drawable.menu_alarm) {
				// leaving the alarm view: stop it
				if (mAlarmManagerLayout != null) {
					mAlarmManagerLayout.onStop();
				}
			}
			// Row view ids are compared against drawable resource ids, so each menu row's id must
			// be set to its icon's drawable; unmatched ids only hide the keyboard.
			currIndex = view.getId();
			switch (view.getId()) {
			case R.drawable.setting_devicemanage:
				showDevices();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_device_title);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			case R.drawable.setting_help:
				showAboutView();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_about_title);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			case R.drawable.setting_myfavorites:
				showFavoriteChannels();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.setting_favorites);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			case R.drawable.menu_alarm:
				showAlarmManagerView();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_alarm_title);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			case R.drawable.menu_channel:
				showConfSelDeviceLayout();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_config_title);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			hideIME();
		}
	};

	AdapterView.OnItemClickListener mItemDetailListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the same add or edit form as showDeviceInfo, but under the edit title and
			// filled with the clicked device.
			mSettingHeadbar.setHeadTitle(R.string.edit_device);
			mSettingContentLayout.removeAllViews();
			if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null)
				((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();
			if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null)
				mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
			mSettingDeviceLinearLayout.setAddDevHandler();
			// The adapter item at the clicked position is cast to EyeHomeDevice, so the adapter
			// must hold only that type.
			mSettingDeviceLinearLayout.initDeviceInfo((EyeHomeDevice) mDeviceDataAdapter.getItem(position));
			mSettingContentLayout.addView(mSettingDeviceLinearLayout);
		}
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only lists visible on screen are refreshed; hidden ones are reloaded on their next
			// show anyway.
			if (action.equals("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE")) {
				// refresh the lists that are shown
				if (mItemDetailList != null && mItemDetailList.isShown()) {
					mDeviceDataAdapter.notifyDataSetChanged();
				}
				if (mFavoriteListView != null && mFavoriteListView.isShown()) {
					// Favorites are reread from the database and handed to the existing adapter,
					// so the list view keeps its expansion and scroll state.
					List<GroupInfo> listGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
					mChannelListAdapter.setmListGroups(listGroups);
					mChannelListAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/********************************* handle *****************************************/

	static class ProcessHandler extends Handler {
		/**
		 * Holds the fragment weakly so a queued message does not keep it alive; messages that
		 * arrive after it is collected are dropped.
		 */
		WeakReference<SettingFragment> mWeakReference;

		public ProcessHandler(SettingFragment act) {
			mWeakReference = new WeakReference<SettingFragment>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case calls fragment methods that touch views, so a missing fragment ends
			// handling here.
			SettingFragment act = mWeakReference.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			// Code 907 shows device selection and then falls through. If the message also carries
			// a device name, that device's configuration opens at once; without one the selection
			// view stays.
			case 907:
				act.showConfSelDeviceLayout();
				// falls through: a given device name also opens its configuration
			case 908:
				// Messages without a device name, or with an empty one, are ignored; the same
				// check guards each device-specific case below.
				String devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfigurationLayout(devName);
				break;
			case 909:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfInfoLayout(devName);
				break;
			case 910:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfLiveLayout(devName);
				break;
			case 911:
				int flag = msg.getData().getInt("flag");
				// The unchecked cast requires the sender to put an ArrayList of Integer in obj, or
				// a later read of the list fails.
				act.showConfCopyChannelLayout(msg.arg1, msg.arg2, flag, (ArrayList<Integer>) msg.obj);
				break;
			case 912:
				// Here arg1 carries the result code and arg2 the title id of the view to return
				// to, as progressConfCopyChannelLayoutResult expects.
				act.progressConfCopyChannelLayoutResult(msg.arg1, msg.arg2, (ArrayList<Integer>) msg.obj);
				break;
			case 913:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfSubStreamLayout(devName);
				break;
			case 914:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfMainStreamLayout(devName);
				break;
			case 915:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfScheduleLayout(devName);
				break;
			case 916:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfNetworkLayout(devName);
				break;
			case 917:
				devName = msg.getData().getString("devicename");
				if (devName == null || devName.equals(""))
					return;
				act.showConfUserLayout(devName);
				break;
			case 918:
				Bundle b = msg.getData();
				// The bundle must carry position and user_list for showConfUserEditLayout; only a
				// null bundle is rejected here.
				if (b == null)
					return;
				act.showConfUserEditLayout(b);
				break;
			case 136:
				// new password for the user being edited
				String passwd = msg.getData().getString("passwd");
				// An empty or missing password is ignored, so the edit layout's current password
				// stays unchanged.
				if (passwd == null || passwd.equals(""))
					return;
				act.changePasswordInConfUserEditLayout(passwd);
				break;
			case 904:
				// Shows the about view and also moves the menu highlight, as the about menu click
				// does.
				act.showAboutView();
				act.mSettingItemInfoAdapter.setmSelectedTag(R.string.menu_about_title);
				act.mSettingItemInfoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}
