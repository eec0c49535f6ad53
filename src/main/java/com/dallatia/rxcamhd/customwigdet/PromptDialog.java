/*
 * A modal two-button confirmation dialog built on the prompt_dialog layout, working in one of two
 * modes chosen by the constructor. The resource-id constructors report OK to a Handler as a
 * Message whose what is cmdType and arg1 is position. The string constructor marks it as an alarm
 * dialog, and OK then broadcasts PLAY_ALARM_VIDEO with the device name, channel and alarm index.
 * Cancel and OK both dismiss the dialog, OK after its action.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.owlhd.R;

public class PromptDialog extends Dialog {

	private TextView mTitleTextView;
	private TextView mMsgTextView;
	private Button mOkBtn;
	private Button mCancelBtn;
	private Handler mHandler;
	/**
	 * Sent as arg1 when OK is pressed. Only the first constructor sets it, so the second
	 * constructor sends 0.
	 */
	private int position;
	/**
	 * Selects what OK does: false sends a Handler message, true broadcasts the alarm intent.
	 */
	private boolean isAlarmDialog = false;
	private String mDeviceName;
	private int mChannel;
	private int mIndex;
	private int cmdType;
	/**
	 * Only the alarm constructor sets this, and only the alarm branch of OK reads it.
	 */
	private Context mContext;

	public PromptDialog(Context context, int position, Handler handler, int titleId, int msgId, int cmdType) {
		super(context, R.style.updatepasswdDialog);
		this.position = position;
		this.cmdType = cmdType;
		isAlarmDialog = false;
		init(context, handler, titleId, msgId);
	}
	
	public PromptDialog(Context context,Handler handler, int titleId, int msgId, int cmdType) {
		super(context, R.style.updatepasswdDialog);
		mHandler = handler;
		this.cmdType = cmdType;
		isAlarmDialog = false;
		init(context, handler, titleId, msgId);
	}
	
	public PromptDialog(Context context, String title, String msg, String deviceName, int channel, int index) {
		super(context, R.style.updatepasswdDialog);
		mDeviceName = deviceName;
		mChannel = channel;
		mIndex = index;
		isAlarmDialog = true;
		mContext = context;
		init(title, msg);
	}

	private void init(String title, String msg) {
		setContentView(R.layout.prompt_dialog);
		initView(title, msg);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	/**
	 * Both Handler constructors pass through here. With a null Handler, OK only dismisses the
	 * dialog.
	 */
	private void init(Context context, Handler mHandler, int titleId, int msgId) {
		this.mHandler = mHandler;

		setContentView(R.layout.prompt_dialog);

		initView(titleId, msgId);
		// Touches outside the window do not dismiss the dialog. It closes through its buttons, or
		// through the back key while the dialog stays cancelable by Dialog's default.
		setCanceledOnTouchOutside(false); // 非触摸失去焦点
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public void show() {
		// Skips super.show when the dialog is already showing, so repeated calls do not show it
		// again.
		if (!isShowing()) {
			super.show();
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param titleId
	 * @param msgId
	 */
	private void initView(int titleId, int msgId) {
		mTitleTextView = (TextView) findViewById(R.id.prompt_dialog_title);
		mTitleTextView.setText(titleId);
		mMsgTextView = (TextView) findViewById(R.id.prompt_dialog_msg);
		mMsgTextView.setText(msgId);
		initBtn();

	}
	
	private void initView(String titleId, String msgId) {
		mTitleTextView = (TextView) findViewById(R.id.prompt_dialog_title);
		mTitleTextView.setText(titleId);
		mMsgTextView = (TextView) findViewById(R.id.prompt_dialog_msg);
		mMsgTextView.setText(msgId);
		initBtn();

	}

	/**
	 * 初始化两个BTN
	 */
	private void initBtn() {
		// Both initView overloads end here, so each constructor wires the same two buttons from
		// the prompt_dialog layout.
		mOkBtn = (Button) findViewById(R.id.delete_device_ok);
		mCancelBtn = (Button) findViewById(R.id.delete_device_cancel);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAlarmDialog) {				
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = cmdType;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				}else {
					// The extras are push, which is always true, plus devicename, channel and
					// alarmindex taken from the alarm constructor.
					Intent intent = new Intent();
					intent.setAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
					Bundle bdl = new Bundle();
					bdl.putBoolean("push", true);
					bdl.putString("devicename", mDeviceName);
					bdl.putInt("channel", mChannel);
					bdl.putInt("alarmindex", mIndex);
					intent.putExtras(bdl);
					mContext.sendBroadcast(intent);
				}
				dismiss();
			}
		});
	}
}
