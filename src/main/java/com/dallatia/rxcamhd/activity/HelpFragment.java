/*
 * Shows the about panel inside the settings screen of the host activity. onCreateView inflates
 * setting_view. onActivityCreated then looks up the activity's menu list, content area and head
 * bar, and hides the list and head bar. Each onResume empties the content area and adds one
 * AboutLinearLayout, created on the first resume and reused afterwards. onStop empties the area
 * again.
 */
package com.dallatia.rxcamhd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.owlhd.R;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;

public class HelpFragment extends Fragment{
	private static final String TAG = "HelpFragment";
	private SettingHeadLayout mSettingHeadbar;

	private ListView mItemList;//设置页面菜单列表
	private LinearLayout mSettingContentLayout;//设置页面内容

	private LinearLayout mAboutLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView(){
        // The views are found through the activity rather than this fragment's own view. They must
        // therefore exist in the activity's hierarchy by the time onActivityCreated runs.
        mItemList = (ListView)getActivity().findViewById(R.id.setting_itemlist);
		mItemList.setVisibility(View.GONE);
		mSettingContentLayout = (LinearLayout)getActivity().findViewById(R.id.setting_items_content);
		mSettingHeadbar = (SettingHeadLayout)getActivity().findViewById(R.id.setting_head_bar);
		mSettingHeadbar.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume() {
		// Clearing first leaves the about panel as the only content. Together with the clear in
		// onStop, it also keeps the reused panel free of a parent before addView.
		mSettingContentLayout.removeAllViews();

		if(mAboutLinearLayout == null){
			mAboutLinearLayout = new AboutLinearLayout(getActivity());
		}
		mSettingContentLayout.addView(mAboutLinearLayout);

		super.onResume();
	}

	@Override
	public void onStop() {
		// Detaching here lets the same panel be added again on the next resume.
		mSettingContentLayout.removeAllViews();
		super.onStop();
	}

}
