/*
 * Supplies a new empty View for whatever tab tag a TabHost requests, giving every tab blank
 * placeholder content.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory
{
	private Context mContext;
	public DummyTabContent(Context context)
	{
		mContext = context;
	}

	@Override
	public View createTabContent(String tag)
	{
		View v = new View(mContext);
		return v;
	}

}
