/*
 * Shows the bundled user guide in a WebView inflated from the about layout. The context-only
 * constructor inflates the layout and then chooses the page. It keeps the HD guide path when any
 * name in the asset root appears inside that path, and otherwise loads the plain help-en guide.
 * The constructor that takes an AttributeSet only calls super, so it inflates nothing and loads no
 * page.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.owlhd.R;

import java.io.IOException;

public class AboutLinearLayout extends LinearLayout{
	
	private Context mContext = null;
	private WebView aboutDescView = null;
	
	public AboutLinearLayout(Context context,AttributeSet attr) {
		super(context, attr);
	}
	
	public AboutLinearLayout(Context context) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.about, this, true);
		mContext = context;
		initView();
	}
	
	private void initView()
	{
		aboutDescView = (WebView)findViewById(R.id.aboutdesc);
		String fullUrl = "file:///android_asset/help-hd/help-en/userguide.html";
		
		boolean bExist = false;
		try {
			// An IOException while listing leaves bExist false, so the plain guide is loaded.
			String[] fileNames = mContext.getAssets().list("");
			for (int i = 0; i < fileNames.length; i++) {
				if ("file:///android_asset/help-hd/help-en/userguide.html".contains(fileNames[i])) {
					bExist = true;
					break;
				}
			}
		} catch (IOException e) {
		}

		// Fall back to the non-HD help pages when the HD ones are not packaged
		if (!bExist) {
			fullUrl = "file:///android_asset/help-en/userguide.html";
		}
		
		aboutDescView.loadUrl(fullUrl);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
