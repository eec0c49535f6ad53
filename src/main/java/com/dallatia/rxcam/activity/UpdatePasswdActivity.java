/*
 * Takes a new password typed twice, capped at six characters, and either returns it straight to
 * the caller or first sends it to the device through SCDevice.resetUserPassword on a worker
 * thread. The path depends on whether the "source" extra equals CONF_USER_EDIT (107). Results come
 * back as handler messages: 301 for success and 302 for failure. Each shows a notice and starts a
 * 2-second timer that posts 303, which dismisses the notice and, only after success, returns the
 * password in the result Intent and finishes. onProcessing blocks save, cancel and Back while a
 * request is in flight, and the handler clears it on every message.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.network.SCDevice;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePasswdActivity extends AppBaseActivity {

    private static final String TAG = "UpdatePasswdActivity";
    private EditText mPasswdEditText, mCheckPasswordEditText;
    private AlertDialog noticeDialog;
    private AlertDialog.Builder noticeBuilder;
    private Handler mHandler;
    private TextView mShowErrorTextView;
    /**
     * Both are written on the UI thread, by the save listener and the handler; isChangeSuccess
     * decides on message 303 whether a result is returned.
     */
    private boolean onProcessing, isChangeSuccess;
    private int dvrId = 0;
    /**
     * Taken from the "source" extra; when it equals CONF_USER_EDIT the device is never contacted
     * and the result code is RESULT_OK.
     */
    private int preActivity = -1;
    /**
     * For callers other than CONF_USER_EDIT this value is used as the result code in place of
     * RESULT_OK.
     */
    private int pwdRequestCode;
    private int playRequestCode;
    private String password;
    private String deviceName;
    private int channel;
    private final int CONF_USER_EDIT = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.updatepasswd);
        // getExtras is used without a null check, so the caller must start this screen with
        // extras; a missing int key reads as 0.
        Bundle b = getIntent().getExtras();
        preActivity = b.getInt("source");
        dvrId = b.getInt("dvrId");
        pwdRequestCode = b.getInt("pwdReqCode");
        playRequestCode = b.getInt("playReqCode");
        deviceName = b.getString("devicename");
        channel = b.getInt("channel");
        initView();
        initHeadListener();
        mHandler = new ProcessHandler(this);
    }

    private void initView() {
        mPasswdEditText = (EditText) findViewById(R.id.update_password);
        mCheckPasswordEditText = (EditText) findViewById(R.id.update_check_password);
        // Both fields are capped at six characters, the same length as the "000000" value rejected
        // on save.
        mCheckPasswordEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6),
        });
        mPasswdEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6),
        });
        mShowErrorTextView = (TextView) findViewById(R.id.show_error);
        noticeBuilder = new AlertDialog.Builder(this).setTitle(R.string.notice);
    }

    private void showDoneNotice() {
        noticeBuilder.setMessage(getResources().getString(R.string.reset_password_success) + "\n\n");
        noticeDialog = noticeBuilder.show();
        // The timer posts 303 after 2000 ms from its own thread and cancels itself, so each notice
        // gets one dismiss message.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(303);
                }
                // Cancelling lets the Timer's thread end once its single task has run.
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * Same as showDoneNotice apart from the message; isChangeSuccess is false here, so the 303
     * that follows only closes the dialog.
     */
    private void showFailNotice() {
        noticeBuilder.setMessage(getResources().getString(R.string.reset_password_fail) + "\n\n");
        noticeDialog = noticeBuilder.show();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(303);
                }
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }

    private void hideNotice() {
        // Message 303 is posted only by the two notice timers, so a dialog has always been shown
        // before this runs.
        noticeDialog.dismiss();
    }

    private void processUpdataPasswd() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("passwd", UpdatePasswdActivity.this.password);
        intent.putExtras(bundle);
        // A CONF_USER_EDIT caller gets RESULT_OK with just "passwd"; any other caller also gets
        // playReqCode, devicename and channel echoed back from its own extras.
        if (this.preActivity == CONF_USER_EDIT) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            bundle.putInt("playReqCode", this.playRequestCode);
            bundle.putString("devicename", this.deviceName);
            bundle.putInt("channel", this.channel);
            // putExtras is called again because Intent.putExtras copies the bundle's contents at
            // call time, so the keys added after the first call would otherwise be missing.
            intent.putExtras(bundle);
            setResult(this.pwdRequestCode, intent);
        }
        finish();
    }

    static class ProcessHandler extends Handler {
        WeakReference<UpdatePasswdActivity> mWeakReference;

        public ProcessHandler(UpdatePasswdActivity mUpdatePasswdActivity) {
            mWeakReference = new WeakReference<>(mUpdatePasswdActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdatePasswdActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            // Clearing the flag on every message, 303 included, re-enables save, cancel and Back
            // once a result arrives.
            activity.onProcessing = false;
            switch (msg.what) {
                case 301:
                    activity.isChangeSuccess = true;
                    activity.showDoneNotice();
                    break;

                case 302:
                    activity.isChangeSuccess = false;
                    activity.showFailNotice();
                    break;

                case 303:
                    activity.hideNotice();
                    if (activity.isChangeSuccess) {
                        activity.processUpdataPasswd();
                    }
                    break;
            }
        }

    }

    private void initHeadListener() {
        HeadLayout mLayot = (HeadLayout) this.findViewById(R.id.change_password_head);
        mLayot.setTitle(R.string.undo, R.string.reset_password, R.string.save);
        mLayot.undo_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!onProcessing) {
                    finish();
                }
            }
        });
        mLayot.next_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (onProcessing) {
                    return;
                }

                String tempPassword = UpdatePasswdActivity.this.mPasswdEditText.getText().toString();
                String tempCheckPassword = UpdatePasswdActivity.this.mCheckPasswordEditText.getText().toString();
                // This check runs before the empty and mismatch checks; on digits equalsIgnoreCase
                // behaves like equals.
                if (tempPassword.equalsIgnoreCase("000000")) {
                    UpdatePasswdActivity.this.mShowErrorTextView.setText(R.string.password_is_default);
                    return;
                }
                if (tempPassword == null || tempPassword.equals("") || tempCheckPassword == null
                        || tempCheckPassword.equals("")) {
                    UpdatePasswdActivity.this.mShowErrorTextView.setText(R.string.device_password_null);
                } else if (!tempPassword.equals(tempCheckPassword)) {
                    UpdatePasswdActivity.this.mShowErrorTextView.setText(R.string.password_not_match);
                } else {
                    onProcessing = true;
                    // Both entries match at this point, so either one could be stored.
                    password = tempCheckPassword;
                    if (preActivity == CONF_USER_EDIT) {
                        // For CONF_USER_EDIT no device call is made; the password is only handed
                        // back to the caller.
                        mHandler.sendEmptyMessage(301);
                    } else {
                        Runnable requestThread = new Runnable() {

                            public void run() {
                                // This runs off the UI thread; a positive return is success and
                                // posts 301, while 0 or a negative value posts 302.
                                int res = SCDevice.getInstance().resetUserPassword(dvrId, password);
                                if (res > 0) {
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(301);
                                    }
                                } else {
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(302);
                                    }
                                }
                            }
                        };
                        new Thread(requestThread).start();
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a reset is in flight, so the screen cannot close before the result
        // message arrives.
        if (onProcessing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // application comes from AppBaseActivity; this screen is added each time it resumes and
        // removed only in onDestroy.
        application.addActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }
}
