/*
 * Shows the help menu and runs its actions: opening the about screen, exporting the device list to
 * a chosen folder, importing devices from a chosen .txt file, and checking for an app update. Menu
 * rows carry string resource ids as their view ids, so the click listener dispatches on the id.
 * Export and import go through dialogs built in onCreateDialog, whose callbacks call exportData or
 * importData against DBhelper. The update check downloads a version file on a background thread
 * and reports the result to the main thread through ProcessHandler as message 901 or 902.
 */
package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CallbackBundle;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.OpenDirDialog;
import com.dallatia.rxcam.customwidget.OpenFileDialog;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.updateversion.UpdateManager;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppBaseActivity {
    private static final String TAG = "HelpActivity";

    // SQLite
    private DBhelper mDBhelper;
    private Handler mHandler = null;
    
    // Update Version
    private UpdateManager updateManager = null;


    /**
     * Dialog ids passed to showDialog; onCreateDialog compares against these to decide which
     * dialog to build.
     */
    private int openFileDialogId = 0;
    private int openDirDialogId  = 1;
    private List<Integer> listText = new ArrayList<Integer>();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.help);
        
        // Created on the main thread so the update thread's messages are handled there and can
        // show dialogs.
        mHandler = new ProcessHandler(this);
        updateManager = new UpdateManager(this);
        
        if(mDBhelper == null) 
        	mDBhelper = DBhelper.getInstance(this);
        
        ListView listView = (ListView) this.findViewById(R.id.helpmenulistview);
        listView.setAdapter(new MainMenuAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Dispatches on the row's view id, which getView set to that row's string resource
				// id.
				switch(view.getId()){
		    	case R.string.menu_about_title:
		    		startActivity(new Intent(HelpActivity.this, AboutActivity.class));
		    		break;
		    	case R.string.menu_expdata_title:
		    		showDialog(openDirDialogId);
		    		break;
		    	case R.string.menu_impdata_title:
		    		showDialog(openFileDialogId);
		    		break;
		    	case R.string.menu_update_title:
		    		checkUpdateVersion();
		    		break;
		    	}
			}
        });
        
        /** 头处理 */
        HeadLayout Head = (HeadLayout) this.findViewById(R.id.help_head);
        Head.setTitle(R.string.undo, R.string.menu_help_title, 0);
        Head.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
        
        
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

		if(id == openFileDialogId) {
			// Maps path markers and the txt extension to icons shown in the file picker.
			Map < String, Integer > images = new HashMap < String, Integer > ();
			images.put("/", R.drawable.filedialog_root);
			images.put("..", R.drawable.filedialog_folder_up);
			images.put(".", R.drawable.filedialog_folder);
			images.put("txt", R.drawable.filedialog_txtfile);
	        images.put("", R.drawable.filedialog_root);  
	        
			dialog = OpenFileDialog.createDialog(id, this, getString(R.string.open_file_text), new CallbackBundle() {
					public void callback(Bundle bundle) {
						// The picked file's path arrives in the bundle under the key "path".
						String filepath = bundle.getString("path");
						importData(filepath);						
					}
				}, 
				".txt;",
				images);
		} else if(id == openDirDialogId) {
			Map < String, Integer > images = new HashMap < String, Integer > ();
			images.put("/", R.drawable.filedialog_root);
			images.put("..", R.drawable.filedialog_folder_up);
			images.put(".", R.drawable.filedialog_folder);
			
			dialog = OpenDirDialog.createDialog(id, this, getString(R.string.sel_dir_text), new CallbackBundle() {
				public void callback(Bundle bundle) {
					String filepath = bundle.getString("path");
					exportData(filepath);						
				}
			}, 
			images);
		} 
		return dialog;
	}
    
    private void importData(String filepath) {
    	// A null list means the import failed; otherwise every returned device is inserted before
    	// success is shown.
    	List<EyeHomeDevice> list = AppUtil.importData(filepath);
		if(list == null)
			Toast.makeText(getApplicationContext(), R.string.impdata_fail, Toast.LENGTH_SHORT).show();
		else {
			mDBhelper.insertEyeHomeDevices(list);
			Toast.makeText(getApplicationContext(), R.string.impdata_successful, Toast.LENGTH_SHORT).show();
		}
    }
    
    private void exportData(String filepath) {		
		// Result codes from exportData: 1 shows success, 0 shows the no-access message, and any
		// other value shows failure.
		int result = AppUtil.exportData(mDBhelper.getDeviceList(), filepath);
		if(result == 1)
			Toast.makeText(getApplicationContext(), R.string.expdata_successful, Toast.LENGTH_SHORT).show();
		else if(result == 0)
			Toast.makeText(getApplicationContext(), R.string.msg_no_right_to_access, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(), R.string.expdata_fail, Toast.LENGTH_SHORT).show();
    }
    
    private void checkUpdateVersion(){
    	// The download is network I/O, so it runs off the main thread. The result goes back as 901
    	// on success or 902 on any exception.
    	new Thread(){
    		public void run(){ 
    			try{
    				updateManager.versionFileDownload("http://203.0.113.28:8080/myapp/update_version.xml");
    				mHandler.sendEmptyMessage(901);
    			}catch(Exception e){
    				mHandler.sendEmptyMessage(902);
    			}
    		}
    	}.start();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Imports from the returned Uri's path only when the result is RESULT_OK; other results
		// are passed straight to the superclass.
		if(RESULT_OK == resultCode)
			importData(data.getData().getPath());
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onResume() {
    	application.addActivity(this);
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	application.removeActivity(this);
    	super.onDestroy();
    }
    
    class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Clearing first stops listText from gaining duplicates if the adapter is built again.
			listText.clear();
			listText.add(R.string.menu_about_title);
		}

		public int getCount() {
			return listText.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The id is reset on every bind because a recycled row may still hold another entry's
			// id.
			convertView.setId((Integer) listText.get(position));
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText((Integer) listText.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
    
	/**
	 * Holds the activity weakly so that a late result from the update thread does not keep a
	 * closed activity alive; such messages are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<HelpActivity> mWeakReference;

		public ProcessHandler(HelpActivity activity) {
			mWeakReference = new WeakReference<HelpActivity>(activity);
		}

		public void handleMessage(final Message msg) {
			HelpActivity activity = mWeakReference.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case 901:
				// 901 hands off to checkUpdate after a successful download; 902 shows the update
				// dialog with the soft_update_connect message.
				activity.updateManager.checkUpdate();
				break;
			case 902:
				activity.updateManager.showUpdateDialog(R.string.soft_update_connect);
				break;
			}
		}

	}
}
