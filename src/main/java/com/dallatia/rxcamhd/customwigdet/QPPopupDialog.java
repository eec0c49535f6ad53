/*
 * Shows a popup above an anchor view that holds either three stream-quality buttons or seven
 * split-screen buttons, chosen by the layout resource passed as type, and turns each tap into a
 * Message for the caller's Handler. The window is inflated, sized and wired on the first
 * showWindow call and reused afterwards. Quality taps ask the PlayVideoViewerManager singleton
 * which stream to request and whether it is supported. An AsyncTask started by showAutoHideWindow
 * closes the popup after about three seconds unless it is cancelled first.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.owlhd.R;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

public class QPPopupDialog {
	private static String TAG = "QPPopupDialog";
	private int windowWidth = 0;
	private int windowHeight = 0;
	private int mLeftMargin;
	private int mTopMargin;

	private PopupWindow mPopupWindow;
	private View mView;

	/**
	 * Inflated as the layout and compared with R.layout.quality_dialog; only the matching set of
	 * button fields gets assigned.
	 */
	private int mType = 0;

	private Handler mHandler;

	private TimeAsynTask mTimeAsynTask;
	private final Context mContext;

	private StreamChangeButton mClearButton;
	private StreamChangeButton mBalanceButton;
	private StreamChangeButton mFluentButton;
	
	private ImageButton mMode1Btn;
	private ImageButton mMode4Btn;
	private ImageButton mMode6Btn;
	private ImageButton mMode8Btn;
	private ImageButton mMode9Btn;
	private ImageButton mMode16Btn;
	private ImageButton mMode36Btn;
	
	/**
	 * A quality tap does nothing unless the selected view is in use; then it highlights the button
	 * and sends what 140 with the stream index, or what 166 with arg1 -1 when that stream is
	 * unsupported.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayVideoViewerManager videoViewer = PlayVideoViewerManager.getInstance();
			if (v.getId() == R.id.live_clear_button) {
				if (!videoViewer.checkSelectViewIsUsed()) {
					return;
				}
				// For device type 1 the requested index is one higher, clear asking for stream 1
				// and balance for 2; fluent asks for 2 on every type, and the highlight index
				// stays 0, 1 or 2 by button.
				if (videoViewer.getSelectViewDevType() == 1) {
					if (videoViewer.isSupportStream(1)) {
						setBtnTextColorByStreamType(0);
						sendMessage(1, 140);
					} else {
						sendMessage(-1, 166);
					}
				} else {
					if (videoViewer.isSupportStream(0)) {
						setBtnTextColorByStreamType(0);
						sendMessage(0, 140);
					} else {
						sendMessage(-1, 166);
					}
				}
			} else if (v.getId() == R.id.live_balance_button) {
				if (!videoViewer.checkSelectViewIsUsed()) {
					return;
				}
				if (videoViewer.getSelectViewDevType() == 1) {
					if (videoViewer.isSupportStream(2)) {
						setBtnTextColorByStreamType(1);
						sendMessage(2, 140);
					} else {
						sendMessage(-1, 166);
					}
				} else {
					if (videoViewer.isSupportStream(1)) {
						setBtnTextColorByStreamType(1);
						sendMessage(1, 140);
					} else {
						sendMessage(-1, 166);
					}
				}
			} else if (v.getId() == R.id.live_fluent_button) {
				if (!videoViewer.checkSelectViewIsUsed()) {
					return;
				}
				if (videoViewer.isSupportStream(2)) {
					setBtnTextColorByStreamType(2);
					sendMessage(2, 140);
				} else {
					sendMessage(-1, 166);
				}
			} else if (v.getId() == R.id.live_mode1_button) {
				// Split buttons skip the in-use check and send what 141 with the pane count in
				// arg1.
				sendMessage(1, 141);
			} else if (v.getId() == R.id.live_mode4_button) {
				sendMessage(4, 141);
			} else if (v.getId() == R.id.live_mode6_button) {
				sendMessage(6, 141);
			} else if (v.getId() == R.id.live_mode8_button) {
				sendMessage(8, 141);
			} else if (v.getId() == R.id.live_mode9_button) {
				sendMessage(9, 141);
			} else if (v.getId() == R.id.live_mode16_button) {
				sendMessage(16, 141);
			} else if (v.getId() == R.id.live_mode36_button) {
				sendMessage(36, 141);
			}
		}
	};

	public QPPopupDialog(Context context, Handler handler, int type) {
		mContext = context;
		mHandler = handler;
		mType = type;
	}

	/**
	 * Only the first call builds the window, so its size, fluent visibility and offsets are fixed
	 * then and later calls ignore isDualChannel.
	 */
	public void showWindow(View parent, boolean isDualChannel) {
		if (mPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = layoutInflater.inflate(mType, null);
			findViews();
			if(mType == R.layout.quality_dialog) {
				if (isDualChannel) {
					// Integer division on the static sizes of MainFragmentActivity: a width of
					// 1920 gives 3840/9 = 426 and a height of 1080 gives 1080/8 = 135.
					windowWidth = MainFragmentActivity.width * 2 / 9;
					windowHeight = MainFragmentActivity.height / 8;	
					mFluentButton.setVisibility(View.GONE);
				} else {
					windowWidth = MainFragmentActivity.width / 3;
					windowHeight = MainFragmentActivity.height / 8;
					mFluentButton.setVisibility(View.VISIBLE);
				}
			}
			else {
				windowWidth = MainFragmentActivity.width / 3;
				windowHeight = MainFragmentActivity.height / 12;
			}
			mPopupWindow = new PopupWindow(mView, windowWidth, windowHeight);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// place the popup centered above the anchor view
			mLeftMargin = -(mPopupWindow.getWidth() - parent.getMeasuredWidth()) / 2;
			// showAsDropDown anchors at the view's bottom-left, so lifting by popup plus anchor
			// height puts the popup's bottom edge on the anchor's top; a 426-wide popup over a
			// 100-wide anchor gets a left offset of -(326)/2 = -163. The anchor must already be
			// measured for these offsets to be right.
			mTopMargin = -(mPopupWindow.getHeight() + parent.getMeasuredHeight());
		}
		mPopupWindow.showAsDropDown(parent, mLeftMargin, mTopMargin);
	}

	/**
	 * Cancels any running timer before starting a new one, so only the newest can close the
	 * window.
	 */
	public void showAutoHideWindow(View parent, boolean isDualChannel) {
		showWindow(parent, isDualChannel);

		if (mTimeAsynTask != null) {
			mTimeAsynTask.cancel(true);
		}
		mTimeAsynTask = new TimeAsynTask();
		mTimeAsynTask.execute();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup by any path stops the pending timer.
				mTimeAsynTask.cancel(true);

			}
		});
	}

	private void findViews() {
		if (mType == R.layout.quality_dialog) {
			mClearButton = (StreamChangeButton) mView.findViewById(R.id.live_clear_button);
			mClearButton.setOnClickListener(onClickListener);

			mBalanceButton = (StreamChangeButton) mView.findViewById(R.id.live_balance_button);
			mBalanceButton.setOnClickListener(onClickListener);

			mFluentButton = (StreamChangeButton) mView.findViewById(R.id.live_fluent_button);
			mFluentButton.setOnClickListener(onClickListener);

			mClearButton.setTitleText(R.string.quality_clear_title);
			mBalanceButton.setTitleText(R.string.quality_balance_title);
			mFluentButton.setTitleText(R.string.quality_fluent_title);
			mClearButton.setContentText(R.string.quality_clear);
			mBalanceButton.setContentText(R.string.quality_balance);
			mFluentButton.setContentText(R.string.quality_fluent);
		} else {
			mMode1Btn = (ImageButton) mView.findViewById(R.id.live_mode1_button);
			mMode1Btn.setOnClickListener(onClickListener);

			mMode4Btn = (ImageButton) mView.findViewById(R.id.live_mode4_button);
			mMode4Btn.setOnClickListener(onClickListener);

			mMode6Btn = (ImageButton) mView.findViewById(R.id.live_mode6_button);
			mMode6Btn.setOnClickListener(onClickListener);

			mMode8Btn = (ImageButton) mView.findViewById(R.id.live_mode8_button);
			mMode8Btn.setOnClickListener(onClickListener);

			mMode9Btn = (ImageButton) mView.findViewById(R.id.live_mode9_button);
			mMode9Btn.setOnClickListener(onClickListener);

			mMode16Btn = (ImageButton) mView.findViewById(R.id.live_mode16_button);
			mMode16Btn.setOnClickListener(onClickListener);

			mMode36Btn = (ImageButton) mView.findViewById(R.id.live_mode36_button);
			mMode36Btn.setOnClickListener(onClickListener);
		}
	}

	/**
	 * streamType 0 clear, 1 balance, 2 fluent
	 */
	public void setBtnTextColorByStreamType(int streamType) {
		// All three reset to the default colour first, so a value outside 0 to 2 highlights none;
		// the button fields exist only for the quality layout.
		mClearButton.setContentTextColor(mContext.getResources().getColor(
				R.color.live_type_btn_def));
		mBalanceButton.setContentTextColor(mContext.getResources().getColor(
				R.color.live_type_btn_def));
		mFluentButton.setContentTextColor(mContext.getResources().getColor(
				R.color.live_type_btn_def));
		if (streamType == 0) {
			mClearButton.setContentTextColor(mContext.getResources().getColor(
					R.color.live_type_btn_sel));
		} else if (streamType == 1) {
			mBalanceButton.setContentTextColor(mContext.getResources().getColor(
					R.color.live_type_btn_sel));
		} else if (streamType == 2) {
			mFluentButton.setContentTextColor(mContext.getResources().getColor(
					R.color.live_type_btn_sel));
		}
	}

	/**
	 * Drops the event when no Handler was given.
	 */
	private void sendMessage(int arg1, int what) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * False before the first showWindow, when no window exists yet.
	 */
	public boolean isShowing() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Both steps are null-guarded, so this does nothing before the first show.
	 */
	public void dismiss() {
		if (mTimeAsynTask != null) {
			mTimeAsynTask.cancel(true);
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * cancel(true) interrupts the sleep, and a cancelled AsyncTask runs onCancelled instead of
	 * onPostExecute, so a cancelled timer never dismisses the popup.
	 */
	private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPopupWindow.dismiss();
		}

	}

}
