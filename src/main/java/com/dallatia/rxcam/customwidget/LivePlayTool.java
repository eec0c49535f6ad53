/*
 * A LinearLayout that, when built from XML with attributes, inflates the livetool layout into
 * itself and creates an empty array with one slot for each ID in liveId.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

public class LivePlayTool extends LinearLayout {

	public LinearLayout[] mToolLayout;

	public int[] liveId = new int[] {R.id.liveplaystop, R.id.liveplaystopall, R.id.liveplaysnapshot,
									R.id.liveplaysrecord, R.id.liveplaycloud, R.id.viewsmode};

	public LivePlayTool(Context context)
	{
		// This constructor inflates nothing and leaves mToolLayout null.
		super(context);
	}

	public LivePlayTool(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.livetool, this, true);
		mToolLayout = new LinearLayout[liveId.length];

	}
}
