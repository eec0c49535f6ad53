/*
 * Shows and edits one user account of a device: the user name, the password and active flags,
 * seven rights packed into one integer, and four per-channel right groups. onResume(Bundle) loads
 * the user list, the index of the user and the device, and refreshView copies that user into the
 * switches and channel grids. Toggling switches only shows or hides sections. Saving writes the
 * widgets back into that same user object and sends the whole list to the device through SCDevice.
 * onResume must run before saving or refreshing, since the list, the current user and the device
 * come from its bundle.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcamhd.customwigdet.UpdatePasswdDialog;

import java.util.ArrayList;

public class ConfUserEditLayout extends LinearLayout {

	private static final String TAG="ConfUserEditLayout";

	private Handler mHandler;

	private EditText mUserNameEditText;
	private RelativeLayout mPasswdLayout;
	private Switch mPasswdSwitch;
	private Switch mActiveSwitch;
	private Switch mLogSearchSwitch;
	private Switch mParameterSwitch;
	private Switch mMaintainSwitch;
	private Switch mDiskManageSwitch;
	private Switch mRemoteLoginSwitch;
	private Switch mSEQControlSwitch;
	private Switch mManualRecordSwitch;
	private Switch mBackupSwitch;
	private Switch mLiveSwitch;
	private Switch mPlaybackSwitch;
	private Switch mPTZControlSwitch;
	private LinearLayout mUserActiveContentLayout;
	private LinearLayout mBackupContentLayout;
	private LinearLayout mLiveContentLayout;
	private LinearLayout mPlaybackContentLayout;
	private LinearLayout mPTZControlContentLayout;
	private ChannelLayout mBackupLayout;
	private ChannelLayout mLiveLayout;
	private ChannelLayout mPlaybackLayout;
	private ChannelLayout mPTZControlLayout;
	private Button mSaveBtn;
	private Button mRefreshBtn;
	private ArrayList<ConfUserData> mConfUserDatas;
	/**
	 * The element of mConfUserDatas at mCurrPosition, not a copy, so edits made through it are
	 * part of the list that doSave sends.
	 */
	private ConfUserData mConfUserData;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * Index into mConfUserDatas, taken from the "position" bundle key; for example 2 selects the
	 * third user.
	 */
	private int mCurrPosition = 0;
	/**
	 * Channel count passed to each ChannelLayout when it is first built; it has no effect on grids
	 * that already exist.
	 */
	private int mChannelNum=0;
	private DevicesManager mDevManager;
	private Context mContext;
	public SCDevice mScDevice;

	/**
	 * The only constructor that inflates the layout, fetches the singletons and binds the widgets.
	 */
	public ConfUserEditLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_user_edit, this,
				true);
		mContext = context;
		mHandler = handler;

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		initView();

	}

	/**
	 * Inflates nothing and sets no fields, so every method that touches a widget would fail on a
	 * view built this way.
	 */
	public ConfUserEditLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Only the password switch, the active switch and the four channel-group switches get a
	 * listener, because those are the ones that show or hide content; the seven rights switches
	 * are only read in doSave.
	 */
	private void initView() {
		mUserNameEditText = (EditText) findViewById(R.id.user_user_name_edittext);
		mPasswdLayout = (RelativeLayout) findViewById(R.id.user_password_layout);
		mPasswdSwitch = (Switch) findViewById(R.id.user_password_switch);
		mActiveSwitch = (Switch) findViewById(R.id.user_active_switch);
		mLogSearchSwitch = (Switch) findViewById(R.id.user_log_search_switch);
		mParameterSwitch = (Switch) findViewById(R.id.user_parameter_switch);
		mMaintainSwitch = (Switch) findViewById(R.id.user_maintain_switch);
		mDiskManageSwitch = (Switch) findViewById(R.id.user_disk_manage_switch);
		mRemoteLoginSwitch = (Switch) findViewById(R.id.user_remote_login_switch);
		mSEQControlSwitch = (Switch) findViewById(R.id.user_seq_control_switch);
		mManualRecordSwitch = (Switch) findViewById(R.id.user_manual_record_switch);
		mBackupSwitch = (Switch) findViewById(R.id.user_backup_switch);
		mLiveSwitch = (Switch) findViewById(R.id.user_live_switch);
		mPlaybackSwitch = (Switch) findViewById(R.id.user_playback_switch);
		mPTZControlSwitch = (Switch) findViewById(R.id.user_ptz_control_switch);
		mUserActiveContentLayout = (LinearLayout) findViewById(R.id.user_active_content_layout);
		mBackupContentLayout = (LinearLayout) findViewById(R.id.user_backup_content_layout);
		mLiveContentLayout = (LinearLayout) findViewById(R.id.user_live_content_layout);
		mPlaybackContentLayout = (LinearLayout) findViewById(R.id.user_playback_content_layout);
		mPTZControlContentLayout = (LinearLayout) findViewById(R.id.user_ptz_control_content_layout);
		mSaveBtn = (Button) findViewById(R.id.user_edit_save_user_info);
		mRefreshBtn = (Button) findViewById(R.id.user_edit_ref_user_info);
		
		mPasswdLayout.setOnClickListener(onClickListener);
		mPasswdSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mActiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mBackupSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mLiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPlaybackSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPTZControlSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);

	}

	/**
	 * Copies mConfUserData into the widgets and does nothing if no user is loaded. The channel
	 * grids are created here on the first call with non-null rights, and doSave relies on them
	 * existing.
	 */
	public void refreshView() {

		
		if (mConfUserData != null) {
			String userName = AppUtil.byteToUTF8Str(mConfUserData.getUserName());
			mUserNameEditText.setText(userName);

			if (mConfUserData.getHaveSwitch() == 1) {
				mPasswdSwitch.setChecked(true);
			} else {
				mPasswdSwitch.setChecked(false);
			}

			if (mConfUserData.getHaveUser() == 1) {
				mActiveSwitch.setChecked(true);
				mUserActiveContentLayout.setVisibility(View.VISIBLE);
			} else {
				mActiveSwitch.setChecked(false);
				mUserActiveContentLayout.setVisibility(View.GONE);
			}

			UserRightParam urp = mConfUserData.getUserRights();
			if (urp != null) {

				// The seven rights come from one integer. The code reads the int2Bytes result as
				// 32 character flags '1' or '0' and uses indexes 31 down to 25; any other length
				// skips all seven switches and leaves them as they were.
				int userSetRight = (int) mConfUserData.getUserRights().UserSetRight;
				byte[] usBytes = AppUtil.int2Bytes(userSetRight);
				if (usBytes != null && usBytes.length == 32) {
					if (usBytes[31] == '1') {
						mLogSearchSwitch.setChecked(true);
					} else {
						mLogSearchSwitch.setChecked(false);
					}
					if (usBytes[30] == '1') {
						mParameterSwitch.setChecked(true);
					} else {
						mParameterSwitch.setChecked(false);
					}
					if (usBytes[29] == '1') {
						mMaintainSwitch.setChecked(true);
					} else {
						mMaintainSwitch.setChecked(false);
					}
					if (usBytes[28] == '1') {
						mDiskManageSwitch.setChecked(true);
					} else {
						mDiskManageSwitch.setChecked(false);
					}
					if (usBytes[27] == '1') {
						mRemoteLoginSwitch.setChecked(true);
					} else {
						mRemoteLoginSwitch.setChecked(false);
					}
					if (usBytes[26] == '1') {
						mSEQControlSwitch.setChecked(true);
					} else {
						mSEQControlSwitch.setChecked(false);
					}
					if (usBytes[25] == '1') {
						mManualRecordSwitch.setChecked(true);
					} else {
						mManualRecordSwitch.setChecked(false);
					}
				}
				// Each group flag counts as enabled only when it equals exactly 1, and it sets
				// both the switch and the visibility of its channel grid.
				if (urp.UserBackup == 1) {
					mBackupSwitch.setChecked(true);
					mBackupContentLayout.setVisibility(View.VISIBLE);
				} else {
					mBackupSwitch.setChecked(false);
					mBackupContentLayout.setVisibility(View.GONE);
				}

				if (urp.UserPreview == 1) {
					mLiveSwitch.setChecked(true);
					mLiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mLiveSwitch.setChecked(false);
					mLiveContentLayout.setVisibility(View.GONE);
				}

				if (urp.UserPlayBack == 1) {
					mPlaybackSwitch.setChecked(true);
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPlaybackSwitch.setChecked(false);
					mPlaybackContentLayout.setVisibility(View.GONE);
				}

				if (urp.UserPtzControl == 1) {
					mPTZControlSwitch.setChecked(true);
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPTZControlSwitch.setChecked(false);
					mPTZControlContentLayout.setVisibility(View.GONE);
				}

				// Built once and then reused, so that later refreshes do not add a second grid to
				// the container.
				if(mBackupLayout==null){
					mBackupLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mBackupContentLayout.addView(mBackupLayout);
				}
				
				byte[] bytes = null;
				// Each channel mask goes through the same int2Bytes conversion as the rights
				// integer, and the grid redraws its cells from that array.
				int value = (int) urp.BackupChannel;
				bytes = AppUtil.int2Bytes(value);
				mBackupLayout.getMainView().setChannelCellDataAndRefreshUI(bytes);
				
				if(mLiveLayout==null){
					mLiveLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mLiveContentLayout.addView(mLiveLayout);
				}
				value = (int) urp.PreviewChannel;
				bytes = AppUtil.int2Bytes(value);
				mLiveLayout.getMainView().setChannelCellDataAndRefreshUI(bytes);
				
				if(mPlaybackLayout==null){
					mPlaybackLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mPlaybackContentLayout.addView(mPlaybackLayout);
				}
				value = (int) urp.PlayBackChannel;
				bytes = AppUtil.int2Bytes(value);
				mPlaybackLayout.getMainView().setChannelCellDataAndRefreshUI(bytes);
				
				if(mPTZControlLayout==null){
					mPTZControlLayout = new ChannelLayout(mContext, 1, mChannelNum);
					mPTZControlContentLayout.addView(mPTZControlLayout);
				}
				value = (int) urp.PtzControlChannel;
				bytes = AppUtil.int2Bytes(value);
				mPTZControlLayout.getMainView().setChannelCellDataAndRefreshUI(bytes);
			}
		}

	}

	OnClickListener onClickListener = new OnClickListener(){
		public void onClick(View v) {
			int id = v.getId();
			// The password row opens the password dialog with the outer handler, so the result
			// goes to whoever owns that handler. Save writes back and sends, and refresh reloads
			// from the device.
			switch(id){
			case R.id.user_password_layout:
				UpdatePasswdDialog updatePasswdDlg = new UpdatePasswdDialog(mContext, true,mHandler);
				updatePasswdDlg.show();
				break;
			case R.id.user_edit_save_user_info:
				 doSave();
				break;	
			case R.id.user_edit_ref_user_info:
				// Its 0 result on failure is ignored here, so a failed reload leaves the widgets
				// unchanged and shows no message.
				initConfUserDatas();
				break;		
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			// The password row can be clicked only while the password switch is on.
			case R.id.user_password_switch:
				if(isChecked == true){
					mPasswdLayout.setClickable(true);
				}else{
					mPasswdLayout.setClickable(false);
				}
				break;
			case R.id.user_active_switch:
				if(isChecked == true){
					mUserActiveContentLayout.setVisibility(View.VISIBLE);
				}else{
					mUserActiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_backup_switch:
				if(isChecked == true){
					mBackupContentLayout.setVisibility(View.VISIBLE);
				}else{
					mBackupContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_live_switch:
				if(isChecked == true){
					mLiveContentLayout.setVisibility(View.VISIBLE);
				}else{
					mLiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_playback_switch:
				if(isChecked == true){
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				}else{
					mPlaybackContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_ptz_control_switch:
				if(isChecked == true){
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				}else{
					mPTZControlContentLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Fetches the user list for the current device again and shows the entry at mCurrPosition. It
	 * returns 0 if the device call is negative or the list is null and 1 otherwise, including when
	 * mScDevice is null. mCurrEyeHomeDevice must already be set by onResume.
	 */
	private int initConfUserDatas(){
		if(mScDevice!=null){
			if(mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId())<0){
				return 0;
			}
			int dvrId=mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas=mScDevice.getUserParameter(dvrId);
			if(mConfUserDatas==null){
				return 0;
			}
			// The saved position is reused, so it must still fit within the newly fetched list.
			mConfUserData=mConfUserDatas.get(mCurrPosition);
			refreshView();
		}
		
		return 1;
	}
	
	/**
	 * Writes every widget back into mConfUserData and then sends the whole list, so the other
	 * users go back to the device unchanged.
	 */
	private void doSave() {

		if (mConfUserData != null) {
			String newUserName = mUserNameEditText.getText().toString().trim();

			// If the name is blank, the toast is shown but saving goes on with the previous name
			// still in the object.
			if (!"".equals(newUserName)) {
				mConfUserData.setUserName(newUserName.getBytes());
			}else{
				Toast.makeText(mContext, R.string.user_name_not_null, Toast.LENGTH_SHORT).show();
			}
		
			

			if (mPasswdSwitch.isChecked()) {
				mConfUserData.setHaveSwitch(1);
			} else {
				mConfUserData.setHaveSwitch(0);
			}

			if (mActiveSwitch.isChecked()) {
				mConfUserData.setHaveUser(1);
			} else {
				mConfUserData.setHaveUser(0);
			}

			UserRightParam urp = mConfUserData.getUserRights();
			if (urp != null) {
				int userSetRight = (int) mConfUserData.getUserRights().UserSetRight;
				byte[] usBytes = AppUtil.int2Bytes(userSetRight);
				// This is the reverse of refreshView: it sets characters 31 to 25 from the
				// switches, keeps the other 25 positions as read, and packs them back with
				// bytes2Int.
				if (usBytes != null && usBytes.length == 32) {
					if (mLogSearchSwitch.isChecked()) {
						usBytes[31]='1';
					} else {
						usBytes[31]='0';
					}
					if (mParameterSwitch.isChecked()) {
						usBytes[30]='1';
					} else {
						usBytes[30]='0';
					}
					if (mMaintainSwitch.isChecked()) {
						usBytes[29]='1';
					} else {
						usBytes[29]='0';
					}
					if (mDiskManageSwitch.isChecked()) {
						usBytes[28]='1';
					} else {
						usBytes[28]='0';
					}
					if (mRemoteLoginSwitch.isChecked()) {
						usBytes[27]='1';
					} else {
						usBytes[27]='0';
					}
					if (mSEQControlSwitch.isChecked()) {
						usBytes[26]='1';
					} else {
						usBytes[26]='0';
					}
					if (mManualRecordSwitch.isChecked()) {
						usBytes[25]='1';
					} else {
						usBytes[25]='0';
					}
					int value=AppUtil.bytes2Int(usBytes);
					urp.UserSetRight=value;
				}

				if (mBackupSwitch.isChecked()) {
					urp.UserBackup=1;
				} else {
					urp.UserBackup=0;
				}

				if (mLiveSwitch.isChecked()) {
					urp.UserPreview=1;
				} else {
					urp.UserPreview=0;
				}

				if (mPlaybackSwitch.isChecked()) {
					urp.UserPlayBack=1;
				} else {
					urp.UserPlayBack=0;
				}

				if (mPTZControlSwitch.isChecked()) {
					urp.UserPtzControl=1;
				} else {
					urp.UserPtzControl=0;
				}

				// The masks are rebuilt from the grids' current cells. This needs all four grids,
				// which refreshView creates.
				int value=0;
				byte[] chnlBytes = mBackupLayout.getMainView().getChannelBytes();
				value=AppUtil.bytes2Int(chnlBytes);
				urp.BackupChannel=value;			
				chnlBytes=mLiveLayout.getMainView().getChannelBytes();
				value=AppUtil.bytes2Int(chnlBytes);
				urp.PreviewChannel=value;
				chnlBytes=mPlaybackLayout.getMainView().getChannelBytes();
				value=AppUtil.bytes2Int(chnlBytes);
				urp.PlayBackChannel=value;
				chnlBytes= mPTZControlLayout.getMainView().getChannelBytes();
				value=AppUtil.bytes2Int(chnlBytes);
				urp.PtzControlChannel=value;
				
			}
			// A result above 0 counts as success, and 0 or below shows the failure toast.
			if (mScDevice.setUserParameter(mCurrEyeHomeDevice.getDvrId() , mConfUserDatas)>0) {
				Toast.makeText(mContext, R.string.save_user_data_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.save_user_data_fail,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Only changes the current user in memory; nothing reaches the device until doSave sends the
	 * list.
	 */
	public void changePassword(String passwd, String passwd2) {
		mConfUserData.setPassword(passwd.getBytes());
		mConfUserData.setPassword2(passwd2.getBytes());
	}

	
	/**
	 * A null bundle keeps the earlier state and just redraws. The keys must match the ones
	 * ConfUserLayout puts in its item-click message.
	 */
	public void onResume(Bundle bundle) {
		if (null != bundle){
			mCurrPosition = bundle.getInt("position");
			mChannelNum=bundle.getInt("channel_num");
			mConfUserDatas = (ArrayList<ConfUserData>) bundle
					.getSerializable("user_list");
			// The current user is taken from the deserialized list, so doSave sends that list and
			// not the one held by the list page.
			mConfUserData = mConfUserDatas.get(mCurrPosition);
			String name =bundle.getString("devicename");
			if(name!=null){
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(name);
			}
		}
		
		// Makes sure the password row cannot be clicked when the switch starts off, because the
		// listener only reacts to later changes.
		if(mPasswdSwitch.isChecked()==false){
			mPasswdLayout.setClickable(false);
		}
		refreshView();
		
	}
	

}
