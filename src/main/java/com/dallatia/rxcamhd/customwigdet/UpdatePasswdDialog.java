/*
 * Asks for a new password twice, validates the pair and reports the result to a caller's Handler.
 * One constructor carries device details and applies the password through SCDevice on a worker
 * thread; the other, for user editing, only hands the password back. A private Handler on the
 * constructing thread receives the worker's result, so the error text and dismissal happen on that
 * thread rather than the worker.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.network.SCDevice;

import java.lang.ref.WeakReference;

public class UpdatePasswdDialog extends Dialog {
	private static final String TAG = "UpdatePasswdDialog";
	private Context mContext;
	private Handler mHandler;
	private Handler localHandler;
	private EditText mPasswdEditText, mCheckPasswordEditText;
	private TextView mShowErrorTextView;
	private Button mOkBtn, mCancelBtn;
	private int deviceId;
	private String deviceName;
	private int channel, count, position;
	private boolean isNotOnlyShowTime;
	private boolean isUserEdit = false;

	/**
	 * The stored channel, count, position and flag are only echoed back in the success Bundle,
	 * while count and position also steer the cancel message.
	 */
	public UpdatePasswdDialog(Context context, int id, String name, int chn, int num, int pos,
			boolean val, Handler handler) {
		super(context, R.style.updatepasswdDialog);
		this.mContext = context;
		this.deviceId = id;
		this.deviceName = name;
		this.channel = chn;
		this.position = pos;
		this.count = num;
		this.isNotOnlyShowTime = val;
		mHandler = handler;
		setContentView(R.layout.update_passwd_dialog);
		// Handler() binds to the current thread's Looper, so the dialog must be built on a looper
		// thread, where the worker's messages later land.
		localHandler = new ProcessHandler(this);
		initView();
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Requires an Activity context; the dialog takes 60% of the default display width, so a
		// 1280-pixel display gives 768.
		lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.6);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Leaves the device fields at their defaults, so count is 0 and cancel sends what 134.
	 */
	public UpdatePasswdDialog(Context context, boolean isUserEdit, Handler handler) {
		super(context, R.style.updatepasswdDialog);
		this.mContext = context;
		mHandler = handler;
		this.isUserEdit = isUserEdit;
		setContentView(R.layout.update_passwd_dialog);
		localHandler = new ProcessHandler(this);
		initView();
		setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.6);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();
	}

	private void initView() {
		mPasswdEditText = (EditText) findViewById(R.id.update_password);
		mCheckPasswordEditText = (EditText) findViewById(R.id.update_check_password);
		mShowErrorTextView = (TextView) findViewById(R.id.show_error);
		mShowErrorTextView.setVisibility(View.GONE);
		mOkBtn = (Button) findViewById(R.id.updatepasswd_ok);
		mCancelBtn = (Button) findViewById(R.id.updatepasswd_cancel);

		// Cancel reports what 135 with the stored position when count is exactly 1, otherwise what
		// 134, and closes in both cases.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					if (count == 1) {
						Message msg = mHandler.obtainMessage();
						msg.what = 135;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(134);
					}
				}
				dismiss();
			}
		});

		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String passwd = mPasswdEditText.getText().toString();
				final String checkPasswd = mCheckPasswordEditText.getText().toString();
				// An empty first field, a first field of "000000" or an empty second field all
				// show the same error, and only then is the match checked.
				if (passwd == null || passwd.equals("") || passwd.equalsIgnoreCase("000000")
						|| checkPasswd == null || checkPasswd.equals("")) {
					mShowErrorTextView.setText(R.string.device_password_null);
					mShowErrorTextView.setVisibility(View.VISIBLE);
				} else if (!passwd.equals(checkPasswd)) {
					mShowErrorTextView.setText(R.string.password_not_match);
					mShowErrorTextView.setVisibility(View.VISIBLE);
				} else {
					// User-edit mode skips the device call, returns only the password under key
					// "passwd", then closes through localHandler.
					if(isUserEdit) {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 136;
							Bundle b = new Bundle();

							b.putString("passwd", passwd);
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
						if (localHandler != null) {
							localHandler.sendEmptyMessage(304);
						}
					}
					else {
						new Thread() {
							@Override
							public void run() {
								// Runs off the UI thread, and a return above 0 counts as success. The
								// receiver reads the values below by these bundle keys.
								if (SCDevice.getInstance().resetUserPassword(deviceId, checkPasswd) > 0) {
									if (mHandler != null) {
										Message msg = mHandler.obtainMessage();
										msg.what = 136;
										Bundle b = new Bundle();
	
										b.putString("passwd", passwd);
										b.putString("deviceName", deviceName);
										b.putInt("channel", channel);
										b.putInt("count", count);
										b.putInt("position", position);
										b.putBoolean("isNotOnlyShowTime", isNotOnlyShowTime);
										msg.setData(b);
										mHandler.sendMessage(msg);
									}
									if (localHandler != null) {
										localHandler.sendEmptyMessage(304);
									}
								} else {
									if (localHandler != null) {
										// A failed reset keeps the dialog open and shows the
										// reset-failed text.
										localHandler.sendEmptyMessage(302);
									}
								}
							}
						}.start();
					}
				}
			}
		});

	}

	/**
	 * Static nested with a weak reference, so a pending message does not keep a closed dialog
	 * reachable; messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<UpdatePasswdDialog> mWeakReference;

		public ProcessHandler(UpdatePasswdDialog activity) {
			mWeakReference = new WeakReference<UpdatePasswdDialog>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdatePasswdDialog dialog = mWeakReference.get();
			if (dialog == null) {
				return;
			}
			switch (msg.what) {
			case 302:
				dialog.mShowErrorTextView.setText(R.string.reset_password_fail);
				dialog.mShowErrorTextView.setVisibility(View.VISIBLE);
				break;
			case 304:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}

	}

}
