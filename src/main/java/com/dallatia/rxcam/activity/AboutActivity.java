/*
 * Shows the help screen: a title bar whose back area closes the activity, and a WebView that loads
 * the bundled English user guide from the app's assets. While the activity exists it is listed
 * with the shared application object: added on each resume and removed on destroy. Broadcast
 * receiver handling comes from the base activity.
 */
package com.dallatia.rxcam.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;

import java.io.IOException;

public class AboutActivity extends AppBaseActivity {
    
    private static final String TAG = "AboutActivity";
    private WebView aboutDescView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        HeadLayout head = (HeadLayout)findViewById(R.id.about_head);
        head.setTitle(R.string.undo, R.string.menu_help_title, 0); 
        // The head layout's back area simply finishes the activity, returning to the previous
        // screen.
        head.undo_layout.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        aboutDescView = (WebView)findViewById(R.id.aboutdesc);
        
        // Checks whether the help assets contain the user guide; the result is not used
        boolean isIdenticalLanuage = false;
        try {
            String temp = null;
            String helpFile = "file:///android_asset/help-phone/help-en/userguide.html";
            // Listing assets can throw IOException; the empty catch then skips the check and the
            // page still loads below.
            String[] helpFileNames = getAssets().list("help-phone");
            for (int i=0; i<helpFileNames.length; i++) {
                temp = helpFile;
                if (temp.contains(helpFileNames[i])) {
                    isIdenticalLanuage = true;
                    break;
                }
            }
        } catch (IOException e) {
        }
        String filePath = "file:///android_asset/help-phone/help-en/userguide.html";
        // The English guide path is loaded unconditionally, whatever the check above found.
        aboutDescView.loadUrl(filePath);
    }
    @Override
    protected void onResume() {
        // Registers with the shared application before the base class registers its broadcast
        // receiver.
        application.addActivity(this);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onResume so the application no longer holds this activity
        // after it is destroyed.
        application.removeActivity(this);
        super.onDestroy();
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
