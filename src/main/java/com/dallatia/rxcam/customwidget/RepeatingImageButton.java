package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image button for held controls such as PTZ. While it is pressed the listener gets
 * onRepeat(view, true) at once and again every REPEAT_INTERVAL ms; on release or cancel it gets
 * onRepeat(view, false) once.
 */
public class RepeatingImageButton extends ImageView {

	private static final long REPEAT_INTERVAL = 500;

	private RepeatListener mListener;
	private boolean isDown = false;

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (isDown) {
				doRepeat(true);
				postDelayed(this, REPEAT_INTERVAL);
			}
		}
	};

	public RepeatingImageButton(Context context) {
		this(context, null);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	public void setRepeatListener(RepeatListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			isDown = true;
			mRepeater.run();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (isDown) {
				isDown = false;
				removeCallbacks(mRepeater);
				doRepeat(false);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isDown) {
			isDown = false;
			removeCallbacks(mRepeater);
			doRepeat(false);
		}
	}

	private void doRepeat(boolean down) {
		if (mListener != null) {
			mListener.onRepeat(this, down);
		}
	}

	public interface RepeatListener {
		/**
		 * down is true while the button is held, false once when it is let go.
		 */
		void onRepeat(ImageView view, boolean down);
	}
}
