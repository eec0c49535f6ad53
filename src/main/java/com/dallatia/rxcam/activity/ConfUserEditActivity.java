/*
 * Shows and edits one user account of a recorder device: name, password flag, active flag, seven
 * operation rights packed into one integer, and four rights that each carry a per-channel mask.
 * The user list, the user's index, the channel count and the device name arrive in the launching
 * intent. refreshView copies the selected entry into switches and channel grids, and doSave copies
 * them back into that same entry and sends the whole list through SCDevice. The refresh button
 * reloads the list from SCDevice at the same index, and the password row opens
 * UpdatePasswdActivity, whose returned password is stored on the entry until the next save. Switch
 * changes only toggle the visibility or clickability of sections; nothing reaches the device until
 * save.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.customwidget.BottomLineEditText;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;

import java.util.ArrayList;

/**
 * 用户编辑界面
 */
public class ConfUserEditActivity extends AppBaseActivity {

    private static final String TAG = "ConfUserEditActivity";
    /**
     * Request code for the password screen; onActivityResult reacts only to results carrying this
     * code.
     */
    private final int UPDATE_PASSWORD = 200;
    /**
     * Sent as the "source" extra so the password screen can tell it was opened from this screen.
     */
    private final int CONF_USER_EDIT = 107;

    /** 头部 */
    private HeadLayout mHeadLayout;

    /** 用户名 */
    private BottomLineEditText mUserNameEditText;
    /** 密码布局 */
    private RelativeLayout mPasswdLayout;
    /** 启动密码开关*/
    private Switch mPasswdSwitch;
    /** 激活用户开关 */
    private Switch mActiveSwitch;
    /**日志查询*/
    private Switch mLogSearchSwitch;
    /**参数设置*/
    private Switch mParameterSwitch;
    /**维护升级*/
    private Switch mMaintainSwitch;
    /**磁盘管理*/
    private Switch mDiskManageSwitch;
    /**远程登录*/
    private Switch mRemoteLoginSwitch;
    /**序列控制*/
    private Switch mSEQControlSwitch;
    /**手动录像*/
    private Switch mManualRecordSwitch;
    /** 备份权限开关 */
    private Switch mBackupSwitch;
    /** 实时权限开关 */
    private Switch mLiveSwitch;
    /** 回放权限开关*/
    private Switch mPlaybackSwitch;
    /** 远程摄像头控制 */
    private Switch mPTZControlSwitch;

    /**激活用户内容布局*/
    private LinearLayout mUserActiveContentLayout;
    /**备份权限内容布局*/
    private LinearLayout mBackupContentLayout;
    /**实时权限内容布局*/
    private LinearLayout mLiveContentLayout;
    /**回放权限内容布局*/
    private LinearLayout mPlaybackContentLayout;
    /**远程摄像头布局*/
    private LinearLayout mPTZControlContentLayout;

    /**保存按钮*/
    private Button mSaveBtn;
    /**刷新按钮*/
    private Button mRefreshBtn;

    /**
     * One channel grid per channel-based right: backup, live, playback and PTZ. refreshView
     * creates each grid on first display and reuses it afterwards, and doSave reads their masks,
     * so saving relies on refreshView having built them.
     */
    private ChannelLayout mBackupLayout;
    private ChannelLayout mLiveLayout;
    private ChannelLayout mPlaybackLayout;
    private ChannelLayout mPTZControlLayout;

    /**用户参数列表*/
    private ArrayList<ConfUserData> mConfUserDatas;
    /**当前请用户*/
    private ConfUserData mConfUserData;

    /** --------自定义权限 start ----------*/
    /** 配置数据 */
    public SCDevice mScDevice;
    /**设备管理*/
    private DevicesManager mDevManager;
    /**设备*/
    private EyeHomeDevice mCurrEyeHomeDevice;

    /** 通道组件数据 */
    private int mCurrPosition = 0;
    /**
     * mCurrPosition indexes the user inside the list from the intent and is reused by the refresh
     * action; mChannelNum, also from the intent, sizes each channel grid. Both stay 0 when the
     * extra is absent, as Bundle.getInt returns 0 for missing keys.
     */
    private int mChannelNum = 0;
    /** -----------自定义权限 end----------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_user_edit);

        // Both collaborators are shared singletons obtained once. Refresh and save go through
        // mScDevice, and the device lookup by name goes through mDevManager.
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }

        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(ConfUserEditActivity.this);
        }

        // Order matters: the head and the views must exist before refreshView writes the title and
        // switch states into them, and initData must fill mConfUserData first or refreshView shows
        // nothing.
        setHeadListener();

        initView();

        // 获取该用户权限信息
        initData();

        refreshView();
    }

    /** 设置头部监听 */
    private void setHeadListener() {
        mHeadLayout = (HeadLayout) findViewById(R.id.conf_user_edit_head);
        mHeadLayout.setTitle(R.string.undo, R.string.conf_menu_user, 0);

        mHeadLayout.undo_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back only closes the screen, so any edits not yet saved are discarded.
                ConfUserEditActivity.this.finish();
            }
        });

    }

    /** 初始化 View */
    private void initView() {
        mUserNameEditText = (BottomLineEditText) findViewById(R.id.user_user_name_edittext);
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

        // 初始化监听事件
        mPasswdLayout.setOnClickListener(onClickListener);

        // Only switches that show or hide a section, or gate the password row, get the change
        // listener; the seven operation switches are read directly at save time.
        mPasswdSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        mActiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        mBackupSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        mLiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        mPlaybackSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        mPTZControlSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        mSaveBtn.setOnClickListener(onClickListener);
        mRefreshBtn.setOnClickListener(onClickListener);
    }

    /** 数据处理 */
    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The caller must supply "user_list" and a "position" inside its bounds, because
                // the entry is fetched without checks. mConfUserData is the list element itself,
                // so later edits land in the list that doSave sends.
                mCurrPosition = bundle.getInt("position");
                mChannelNum = bundle.getInt("channel_num");
                mConfUserDatas = (ArrayList<ConfUserData>) bundle.getSerializable("user_list");
                mConfUserData = mConfUserDatas.get(mCurrPosition);
                // 当前设备
                String devName = bundle.getString("devicename");
                // Without a device name, mCurrEyeHomeDevice stays null, yet both refresh and save
                // need it for the device id.
                if (devName!=null) {
                    mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
                }

            }
        }
    }

    /** 显示数据 */
    public void refreshView() {
        // Called from onCreate and again after each reload. For that reason both branches of every
        // flag set the widget explicitly instead of relying on the layout's initial state.
        if (mConfUserData != null) {
            // 用户名
            String username = AppUtil.byteToUTF8Str(mConfUserData.getUserName());
            // The name bytes are decoded as UTF-8 and also become the head title, replacing the
            // menu title set in setHeadListener.
            mUserNameEditText.setText(username);
            mHeadLayout.setTitle(username);
            // 密码开关
            if (mConfUserData.getHaveSwitch() == 1) {
                mPasswdSwitch.setChecked(true);
            } else {
                mPasswdSwitch.setChecked(false);
            }
            // 激活用户
            if (mConfUserData.getHaveUser() == 1) {
                mActiveSwitch.setChecked(true);
                mUserActiveContentLayout.setVisibility(View.VISIBLE);
            } else {
                mActiveSwitch.setChecked(false);
                mUserActiveContentLayout.setVisibility(View.GONE);
            }
            // 权限
            UserRightParam userRightParam = mConfUserData.getUserRights();
            if (userRightParam != null) {
                // The seven operation rights live in UserSetRight, which is expanded into a byte
                // array. Entry 31 maps to log search and each lower index maps to the next right,
                // down to 25 for manual record; an entry of 49 checks the switch and anything else
                // unchecks it. For example, 49 at 31 and 30 with 48 elsewhere checks only log
                // search and parameter setting.
                byte[] setRight = AppUtil.int2Bytes((int) mConfUserData.getUserRights().UserSetRight); // 从低位到高位表示日志查询，参数设置，维护升级，磁盘管理，远程登录，序列控制，手动录像
                // If the array is null or not 32 long, the seven operation switches keep whatever
                // state they had.
                if (setRight!=null&&setRight.length == 32) {
                    if (setRight[31] == 49) {
                        mLogSearchSwitch.setChecked(true);
                    } else {
                        mLogSearchSwitch.setChecked(false);
                    }
                    if (setRight[30] == 49) {
                        mParameterSwitch.setChecked(true);
                    } else {
                        mParameterSwitch.setChecked(false);
                    }
                    if (setRight[29] == 49) {
                        mMaintainSwitch.setChecked(true);
                    } else {
                        mMaintainSwitch.setChecked(false);
                    }
                    if (setRight[28] == 49) {
                        mDiskManageSwitch.setChecked(true);
                    } else {
                        mDiskManageSwitch.setChecked(false);
                    }
                    if (setRight[27] == 49) {
                        mRemoteLoginSwitch.setChecked(true);
                    } else {
                        mRemoteLoginSwitch.setChecked(false);
                    }
                    if (setRight[26] == 49) {
                        mSEQControlSwitch.setChecked(true);
                    } else {
                        mSEQControlSwitch.setChecked(false);
                    }
                    if (setRight[25] == 49) {
                        mManualRecordSwitch.setChecked(true);
                    } else {
                        mManualRecordSwitch.setChecked(false);
                    }

                }
                //备份权限
                if (userRightParam.UserBackup==1) {
                    mBackupSwitch.setChecked(true);
                    mBackupContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mBackupSwitch.setChecked(false);
                    mBackupContentLayout.setVisibility(View.GONE);
                }
                //实时权限
                if (userRightParam.UserPreview==1) {
                    mLiveSwitch.setChecked(true);
                    mLiveContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mLiveSwitch.setChecked(false);
                    mLiveContentLayout.setVisibility(View.GONE);
                }

                //回放权限
                if (userRightParam.UserPlayBack==1) {
                    mPlaybackSwitch.setChecked(true);
                    mPlaybackContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mPlaybackSwitch.setChecked(false);
                    mPlaybackContentLayout.setVisibility(View.GONE);
                }
                //云台控制
                if (userRightParam.UserPtzControl == 1) {
                    mPTZControlSwitch.setChecked(true);
                    mPTZControlContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mPTZControlSwitch.setChecked(false);
                    mPTZControlContentLayout.setVisibility(View.GONE);
                }

                // 动态创建通道view
                if (mBackupLayout==null) {
                    mBackupLayout = new ChannelLayout(ConfUserEditActivity.this, 1 , mChannelNum);
                    mBackupContentLayout.addView(mBackupLayout);
                }
                // Each channel mask is expanded to bytes and handed to its grid, which redraws its
                // cells; doSave reverses this with getChannelBytes and bytes2Int.
                byte[] backupChannelBytes = AppUtil.int2Bytes((int)userRightParam.BackupChannel);
                mBackupLayout.getMainView().setChannelCellDataAndRefreshUI(backupChannelBytes);

                if (mLiveLayout==null) {
                    mLiveLayout = new ChannelLayout(ConfUserEditActivity.this, 1 , mChannelNum);
                    mLiveContentLayout.addView(mLiveLayout);
                }
                byte[] livechannelBytes = AppUtil.int2Bytes((int)userRightParam.PreviewChannel);
                mLiveLayout.getMainView().setChannelCellDataAndRefreshUI(livechannelBytes);

                if (mPlaybackLayout==null) {
                    mPlaybackLayout = new ChannelLayout(ConfUserEditActivity.this, 1 , mChannelNum);
                    mPlaybackContentLayout.addView(mPlaybackLayout);
                }
                byte[] playbackchannelBytes = AppUtil.int2Bytes((int)userRightParam.PlayBackChannel);
                mPlaybackLayout.getMainView().setChannelCellDataAndRefreshUI(playbackchannelBytes);

                if (mPTZControlLayout==null) {
                    mPTZControlLayout = new ChannelLayout(ConfUserEditActivity.this, 1 , mChannelNum);
                    mPTZControlContentLayout.addView(mPTZControlLayout);
                }
                byte[] ptzControlChannelBytes = AppUtil.int2Bytes((int)userRightParam.PtzControlChannel);
                mPTZControlLayout.getMainView().setChannelCellDataAndRefreshUI(ptzControlChannelBytes);

            }
        }
    }

    /** 初始化数据 */
    private int initConfUserDatas() {
        // Reloads the user list from the device and redisplays the same position. It returns 0
        // when initUserParameter reports a negative result or no list comes back, and 1 otherwise,
        // including when mScDevice is null; the click handler ignores the value. On either failure
        // the widgets are not redrawn.
        if (mScDevice != null) {
            if (mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId()) < 0) {
                return 0;
            }
            int mCurrDeviceNumber = mCurrEyeHomeDevice.getDvrId();
            mConfUserDatas = mScDevice.getUserParameter(mCurrDeviceNumber);
            if (mConfUserDatas==null) {
                return 0;
            }
            // The reloaded list must still contain mCurrPosition. The fresh entry replaces the old
            // one, so later saves edit and send the reloaded data.
            mConfUserData = mConfUserDatas.get(mCurrPosition);
            refreshView();
        }

        return 1;
    }

    /**保存用户信息*/
    private void doSave() {
        // Writes the widgets back into mConfUserData, which sits inside mConfUserDatas, then sends
        // the whole list for the device. Nothing happens when no user was loaded.
        if (mConfUserData!=null) {
            //用户名
            String userName = mUserNameEditText.getText().toString().trim();
            // An empty or blank name only shows a toast: the entry keeps its previous name and the
            // save still goes ahead. getBytes uses the platform default charset, while refreshView
            // decodes as UTF-8.
            if (!"".equals(userName)) {
                mConfUserData.setUserName(userName.getBytes());
            }else {
                Toast.makeText(ConfUserEditActivity.this, R.string.user_name_not_null, Toast.LENGTH_SHORT).show();
            }
            //启动密码
            if (mPasswdSwitch.isChecked()) {
                mConfUserData.setHaveSwitch(1);
            }else {
                mConfUserData.setHaveSwitch(0);
            }
            //激活用户
            if (mActiveSwitch.isChecked()) {
                mConfUserData.setHaveUser(1);
            }else {
                mConfUserData.setHaveUser(0);
            }
            //权限
            UserRightParam userRightParam = mConfUserData.getUserRights();
            if (userRightParam!=null) {
                //日志查询 参数设置 维护升级 磁盘管理 远程登录 序列控制 手动录像
                byte[] setRight = AppUtil.int2Bytes((int) userRightParam.UserSetRight); // 从低位到高位表示日志查询，参数设置，维护升级，磁盘管理，远程登录，序列控制，手动录像
                // If the array is null or not 32 long, UserSetRight is left unchanged.
                if (setRight != null&&setRight.length == 32 ) {
                    if (mLogSearchSwitch.isChecked()) {
                        setRight[31] = 49;
                    }else {
                        setRight[31] = 48;
                    }
                    if (mParameterSwitch.isChecked()) {
                        setRight[30] = 49;
                    }else {
                        setRight[30] = 48;
                    }
                    if (mMaintainSwitch.isChecked()) {
                        setRight[29] = 49;
                    }else {
                        setRight[29] = 48;
                    }
                    if (mDiskManageSwitch.isChecked()) {
                        setRight[28] = 49;
                    }else {
                        setRight[28] = 48;
                    }
                    if (mRemoteLoginSwitch.isChecked()) {
                        setRight[27] = 49;
                    }else {
                        setRight[27] = 48;
                    }
                    if (mSEQControlSwitch.isChecked()) {
                        setRight[26] = 49;
                    }else {
                        setRight[26] = 48;
                    }
                    if (mManualRecordSwitch.isChecked()) {
                        setRight[25] = 49;
                    }else {
                        setRight[25] = 48;
                    }

                    userRightParam.UserSetRight = AppUtil.bytes2Int(setRight);
                }
                //备份权限 实时权限 回放权限 云台控制
                if (mBackupSwitch.isChecked()) {
                    userRightParam.UserBackup= 1;
                }else {
                    userRightParam.UserBackup = 0;
                }
                if (mLiveSwitch.isChecked()) {
                    userRightParam.UserPreview = 1;
                }else {
                    userRightParam.UserPreview = 0;
                }
                if (mPlaybackSwitch.isChecked()) {
                    userRightParam.UserPlayBack = 1;
                }else {
                    userRightParam.UserPlayBack = 0;
                }
                if (mPTZControlSwitch.isChecked()) {
                    userRightParam.UserPtzControl = 1;
                }else {
                    userRightParam.UserPtzControl = 0;
                }
                //备份通道
                byte [] backupBytes = mBackupLayout.getMainView().getChannelBytes();
                userRightParam.BackupChannel = AppUtil.bytes2Int(backupBytes);

                //实时通道
                byte[] liveBytes = mLiveLayout.getMainView().getChannelBytes();
                userRightParam.PreviewChannel = AppUtil.bytes2Int(liveBytes);

                //回放通道
                byte[] playbackBytes = mPlaybackLayout.getMainView().getChannelBytes();
                userRightParam.PlayBackChannel = AppUtil.bytes2Int(playbackBytes);

                //云台控制通道
                byte[] controlBytes = mPTZControlLayout.getMainView().getChannelBytes();
                userRightParam.PtzControlChannel = AppUtil.bytes2Int(controlBytes);

            }
            // The whole list goes out in one call, which also carries any password set through
            // changePassword. Only a result above 0 counts as success, and the toast is the only
            // feedback.
            if (mScDevice.setUserParameter(mCurrEyeHomeDevice.getDvrId(), mConfUserDatas)>0) {
                Toast.makeText(ConfUserEditActivity.this, R.string.save_user_data_success, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(ConfUserEditActivity.this, R.string.save_user_data_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**修改密码*/
    private void changePassword(String oldPasswd,String newpasswd) {
        // Only updates the in-memory entry; the device receives the password on the next doSave.
        // Both strings are encoded with the platform default charset.
        mConfUserData.setPassword(oldPasswd.getBytes());
        mConfUserData.setPassword2(newpasswd.getBytes());
    }

    /**监听事件*/
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 密码 
            case R.id.user_password_layout:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("source", CONF_USER_EDIT);
                intent.putExtras(bundle);
                intent.setClass(ConfUserEditActivity.this, UpdatePasswdActivity.class);
                // The result comes back through onActivityResult under UPDATE_PASSWORD.
                startActivityForResult(intent, UPDATE_PASSWORD);
                break;
            //刷新
            case R.id.user_edit_ref_user_info:
                // Any unsaved edits are lost: the list is reloaded from the device and the widgets
                // redrawn.
                initConfUserDatas();
                break;
            //保存用户信息
            case R.id.user_edit_save_user_info:
                doSave();
                break;
            default:
                break;
            }
        }
    };

    /**监听事件*/
    CompoundButton.OnCheckedChangeListener  onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // These handlers only change visibility or clickability. The rights themselves are
            // read from the switches in doSave, so hiding a section does not clear its channel
            // selection.
            switch (buttonView.getId()) {
            //密码
            case R.id.user_password_switch:
                if (isChecked) {
                    // While the password switch is off, the password row cannot be clicked, so the
                    // password screen opens only with the password enabled.
                    mPasswdLayout.setClickable(true);
                }else {
                    mPasswdLayout.setClickable(false);
                }
                break;
            // 激活
            case R.id.user_active_switch:
                if (isChecked) {
                    mUserActiveContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mUserActiveContentLayout.setVisibility(View.GONE);
                }
                break;
            // 备份权限
            case R.id.user_backup_switch:
                if (isChecked) {
                    mBackupContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mBackupContentLayout.setVisibility(View.GONE);
                }
                break;
            // 实时权限
            case R.id.user_live_switch:
                if (isChecked) {
                    mLiveContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mLiveContentLayout.setVisibility(View.GONE);
                }
                break;
            // 回放权限
            case R.id.user_playback_switch:
                if (isChecked) {
                    mPlaybackContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mPlaybackContentLayout.setVisibility(View.GONE);
                }
                
                break;
            // 远程摄像头控制权限
            case R.id.user_ptz_control_switch:
                if (isChecked) {
                    mPTZControlContentLayout.setVisibility(View.VISIBLE);
                }else {
                    mPTZControlContentLayout.setVisibility(View.GONE);
                }
                
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Registers with the application's activity list; onDestroy removes the same instance.
        application.addActivity(ConfUserEditActivity.this);
        // setOnClickListener in initView makes the row clickable, and the change listener runs
        // only when the checked state changes. This step therefore applies the off state directly
        // when the switch is unchecked; the checked branch leaves clickability as it is.
        if (mPasswdSwitch.isChecked()) {
            
        }else {
            mPasswdLayout.setClickable(false);
        }
        
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(ConfUserEditActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as an intent comes back. The returned password is
        // used as both the old and the new password, and only a non-null "passwd" changes the
        // entry.
        if (UPDATE_PASSWORD==requestCode ) {
            if (data!=null) {
                Intent intent = data;
                Bundle bundle = intent.getExtras();
                String passwd = bundle.getString("passwd");
                if (passwd!=null) {
                    changePassword(passwd, passwd);
                }
            }
 
        }
    }

    /**
     * Only the base behavior runs. Android calls this just for configuration changes the activity
     * is declared to handle itself, and in that case the activity is not recreated, so the current
     * edits stay on screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
    
    
}
