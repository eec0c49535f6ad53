/*
 * Gives a clicked control a pressed look and posts message 10004, carrying the view, to the
 * activity handler half a second later. For a LinearLayout control, the first child icon is hidden
 * and clicks are disabled. For a bare ImageView, the image is cleared, and for the four focus
 * buttons only, the drawable to put back is stored in arg2. arg1 tells the receiver which case
 * applied: 0 for a layout, 1 for an image. init must run first, since both paths use the stored
 * handler.
 */
package com.dallatia.rxcam.layouteffect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

public class LayoutEffectManager
{
	Context mContext;
	Handler mActicityHandler;

	public void init(Handler handler, Context context) {
		mActicityHandler = handler;
		mContext = context;
	}

	/**
	 * clicked view icon,then send handler message and change layout icon to click status
	 * 
	 * @param view onclick event view
	 */
	public void delayTimeAndHideIcon(View view) {
		LinearLayout icoLayout = null;
		// The message is built before the cast so that the catch branch can fill in and send the
		// same message.
		Message message = mActicityHandler.obtainMessage(10004, view);
		try {
			icoLayout = new LinearLayout(mContext);
			icoLayout = (LinearLayout) view;
			icoLayout.getChildAt(0);
			ImageView icon = (ImageView) icoLayout.getChildAt(0);
			view.setBackgroundResource(R.drawable.layoutborder);
			icon.setVisibility(View.INVISIBLE);
			message = mActicityHandler.obtainMessage(10004, view);
			message.arg1 = 0;

			view.setClickable(false);
			mActicityHandler.sendMessageDelayed(message, 500);

		} catch (ClassCastException e) {
			// not a layout: the view itself is the icon
			ImageView icon = (ImageView) view;
			switch (view.getId()) {
			case R.id.cloudfocus_far_btn:
				message.arg2 = R.drawable.live_focus_far;
				break;
			case R.id.cloudfocus_near_btn:
				message.arg2 = R.drawable.live_focus_near;
				break;

			case R.id.cloudscalefocus_far_btn:
				message.arg2 = R.drawable.live_scalefocus_far;
				break;
			case R.id.cloudscalefocus_near_btn:
				message.arg2 = R.drawable.live_scalefocus_near;
				break;
			default:
				return;
			}
			view.setBackgroundResource(R.drawable.layoutborder);
			icon.setImageResource(R.color.transparent);
			message.arg1 = 1;
			mActicityHandler.sendMessageDelayed(message, 500);
		}

	}
}
