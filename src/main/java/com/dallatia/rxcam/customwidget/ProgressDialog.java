/*
 * Builds a title-less dialog whose content is one horizontal row on a dark grey background. The
 * row holds a spinner, then a white message line that stays hidden until setMsgText gets a
 * non-zero resource id.
 */
package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait dialog: a spinner beside an optional message.
 */
public class ProgressDialog extends Dialog {

	private final TextView mMsgText;

	public ProgressDialog(Context context) {
		super(context);
		// The title feature has to be requested before setContentView, which comes last in this
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, e.g. 32 px at density 2.0; the cast truncates any fraction.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		mMsgText = new TextView(context);
		mMsgText.setTextColor(Color.WHITE);
		mMsgText.setPadding(pad, 0, 0, 0);
		mMsgText.setVisibility(View.GONE);
		layout.addView(mMsgText);
		layout.setBackgroundColor(0xFF333333);
		setContentView(layout);
	}

	/**
	 * A string resource id; 0 shows the spinner alone.
	 */
	public void setMsgText(int resId) {
		if (resId == 0) {
			mMsgText.setVisibility(View.GONE);
		} else {
			mMsgText.setText(resId);
			mMsgText.setVisibility(View.VISIBLE);
		}
	}
}
