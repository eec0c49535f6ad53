/*
 * Inflates the delete-bar layout into itself, keeps its delete button and measures that button
 * once with no size limits, so callers can read its natural width through getmWidth and reach the
 * button through getmLiveDelBtn.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.owlhd.R;

public class DeleteBtnViewBar extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String TAG = DeleteBtnViewBar.class.getSimpleName();
	private Context context = null;
	private Button mLiveDelBtn;
	private int mWidth;

	public DeleteBtnViewBar(Context context) {
		this(context, null);
	}

	public DeleteBtnViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.delete_bar_framelayout,
				this, true);

		this.context = context;
		mLiveDelBtn = (Button) this.findViewById(R.id.live_delete_button);
		// Both specs are UNSPECIFIED with size 0, so the button reports the width its content asks
		// for before any parent layout; this happens only in the constructor, so mWidth does not
		// follow later changes to the button.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mLiveDelBtn.measure(w, h);
		mWidth = mLiveDelBtn.getMeasuredWidth();
	}

	public int getmWidth() {
		return mWidth;
	}

	
	public Button getmLiveDelBtn() {
		return mLiveDelBtn;
	}

}
