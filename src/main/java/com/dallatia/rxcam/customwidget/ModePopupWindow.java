package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup over the "views mode" button offering 1, 4, 9 or 16 windows per page. A choice sends
 * message 101 with the window count in arg1 and closes the popup.
 */
public class ModePopupWindow {

	private static final int[] MODES = {1, 4, 9, 16};

	private final Context mContext;
	private final Handler mHandler;
	private final int mWindowWidth;
	private final int mWindowHeight;
	private PopupWindow mPopupWindow;

	/**
	 * width and height are the screen size; the popup is three quarters of the shorter side wide
	 * and a tenth of the longer side high.
	 */
	public ModePopupWindow(Context context, Handler handler, int width, int height) {
		mContext = context;
		mHandler = handler;
		mWindowWidth = Math.min(width, height) * 3 / 4;
		mWindowHeight = Math.max(width, height) / 10;
	}

	private void build() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0xE0333333);
		for (final int mode : MODES) {
			Button btn = new Button(mContext);
			btn.setText(String.valueOf(mode));
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage(101, mode, 0);
						mHandler.sendMessage(msg);
					}
					dismiss();
				}
			});
			layout.addView(btn, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		mPopupWindow = new PopupWindow(layout, mWindowWidth, mWindowHeight);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Shows the popup centred above the anchor.
	 */
	public void showWindow(View anchor) {
		if (mPopupWindow == null) {
			build();
		}
		int x = (anchor.getWidth() - mWindowWidth) / 2;
		int y = -(mWindowHeight + anchor.getHeight());
		mPopupWindow.showAsDropDown(anchor, x, y);
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
