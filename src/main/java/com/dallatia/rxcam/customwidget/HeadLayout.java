package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a back ("undo") area on the left, the title in the middle and a "next" area on the
 * right. Its views are built here, so a layout only names the class.
 */
public class HeadLayout extends RelativeLayout {

	public LinearLayout undo_layout;
	public LinearLayout next_layout;
	public TextView next_tv;
	private TextView undo_tv;
	private TextView title_tv;

	public HeadLayout(Context context) {
		this(context, null);
	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(0xFF2B2B2B);
		}
		int pad = dp(10);
		setMinimumHeight(dp(48));

		undo_tv = newText(15);
		undo_layout = newArea(undo_tv, pad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(undo_layout, lp);

		title_tv = newText(18);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(title_tv, lp);

		next_tv = newText(15);
		next_layout = newArea(next_tv, pad);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(next_layout, lp);
	}

	/**
	 * String resource ids for the back text, the title and the next text; 0 hides that part.
	 */
	public void setTitle(int left, int title, int right) {
		setTitle(left == 0 ? null : getContext().getString(left),
				title == 0 ? null : getContext().getString(title),
				right == 0 ? null : getContext().getString(right));
	}

	/**
	 * null hides that part.
	 */
	public void setTitle(String left, String title, String right) {
		show(undo_layout, undo_tv, left);
		show(title_tv, title_tv, title);
		show(next_layout, next_tv, right);
	}

	/**
	 * Changes the title only.
	 */
	public void setTitle(String title) {
		show(title_tv, title_tv, title);
	}

	private void show(View area, TextView tv, String text) {
		tv.setText(text == null ? "" : text);
		area.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	private TextView newText(int sp) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private LinearLayout newArea(TextView tv, int pad) {
		LinearLayout area = new LinearLayout(getContext());
		area.setGravity(Gravity.CENTER);
		area.setPadding(pad, 0, pad, 0);
		area.setClickable(true);
		area.addView(tv);
		area.setVisibility(View.GONE);
		return area;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
