/*
 * Shows a help menu whose rows carry their title resource id as the view id. Clicks dispatch on
 * that id to forward code 904 to the owner's Handler, run an update check, or export or import the
 * device list through directory and file pickers. The constructor inflates the help layout and
 * calls initView, which creates ProcessHandler, the UpdateManager and the DBhelper before wiring
 * the list. The update check downloads on a background thread and posts its outcome to
 * ProcessHandler, so the UpdateManager follow-up runs on the thread that built this layout.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.customwidget.CallbackBundle;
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

public class HelpLinearLayout extends LinearLayout {
	private Context mContext;
	private Handler mLocalHandler;
	private Handler mHandler;

	private DBhelper mDBhelper;
	/**
	 * Ids passed to the file and directory dialog factories to tell the two dialogs apart.
	 */
	private static int openFileDialogId = 0;
	private static int openDirDialogId = 1;
	private UpdateManager updateManager = null;

	/**
	 * Holds string resource ids, not text. The same id serves as the row title and as the row view
	 * id.
	 */
	private List<Integer> listText = new ArrayList<>();


	public HelpLinearLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.help, this, true);
		this.mContext = context;
		this.mHandler = handler;
		initView();
	}

	public HelpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Static, with only a weak reference to the layout, so a queued message does not keep the
	 * layout alive. Once the layout is collected, messages are ignored.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<HelpLinearLayout> mWeakReference;
		public ProcessHandler(HelpLinearLayout mHelpLayout){
			mWeakReference = new WeakReference<>(mHelpLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			HelpLinearLayout mHelpLayout = mWeakReference.get();
			if(mHelpLayout == null){
				return;
			}
			// 901 arrives after a download that threw nothing and triggers checkUpdate. 902
			// arrives after any exception and shows the update dialog with the connection message.
			switch(msg.what){
			case 901:
				mHelpLayout.updateManager.checkUpdate();
				break;
			case 902:
				mHelpLayout.updateManager.showUpdateDialog(R.string.soft_update_connect);
				break;
			}
		}
	}

	private void initView() {
		// Must exist before any click, because checkUpdateVersion's thread posts its result to
		// this handler.
		mLocalHandler = new ProcessHandler(this);

		updateManager = new UpdateManager(mContext);
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}

		ListView listview = (ListView)findViewById(R.id.helpmenulistview);
		MainMenuAdapter adapter = new MainMenuAdapter(mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// This dispatches on the row's view id rather than its position, so each case
				// matches only a row whose getView set that id.
				switch(view.getId()){
					case R.string.menu_help_title:
						mHandler.sendEmptyMessage(904);
						break;
					case R.string.menu_update_title:
						checkUpdateVersion();
						break;
					case R.string.menu_expdata_title:
						// Dialog icons are keyed by entry name: the root, the parent entry and the
						// current folder.
						Map<String, Integer> exportimages = new HashMap<>();
						exportimages.put("/", R.drawable.filedialog_root);
						exportimages.put("..", R.drawable.filedialog_folder_up);
						exportimages.put(".", R.drawable.filedialog_folder);

						OpenDirDialog.createDialog(openDirDialogId, mContext,
								mContext.getString(R.string.sel_dir_text),
								new CallbackBundle() {
									@Override
									public void callback(Bundle bundle) {
										// The dialog returns the chosen directory under "path",
										// and the export is written there.
										String filepath = bundle.getString("path");
										exportData(filepath);
									}
								}, exportimages).show();
						break;
					case R.string.menu_impdata_title:
						Map<String, Integer> images = new HashMap<>();
						images.put("/", R.drawable.filedialog_root);
						images.put("..", R.drawable.filedialog_folder_up);
						images.put(".", R.drawable.filedialog_folder);
						images.put("txt", R.drawable.filedialog_txtfile);
						// The empty-string key gives entries with no extension the root icon.
						images.put("", R.drawable.filedialog_root);

						// The ".txt;" argument below limits the picker to .txt files, and the
						// chosen file's path arrives under "path".
						OpenFileDialog.createDialog(openFileDialogId, mContext,
								mContext.getString(R.string.open_file_text),
								new CallbackBundle() {
									@Override
									public void callback(Bundle bundle) {
										String filepath = bundle.getString("path");
										importData(filepath);
									}
								},
								".txt;",
								images).show();
						break;
				}
			}
		});
	}

	/**
	 * 导入数据
	 * @param filepath
	 */
	private void importData(String filepath){
		// A null result is the only failure signal. Any non-null list is inserted into the
		// database as a whole.
		List<EyeHomeDevice> ehdlist = AppUtil.importData(filepath);
		if(ehdlist == null){
			Toast.makeText(mContext, R.string.impdata_fail, Toast.LENGTH_SHORT).show();
		}else{
			mDBhelper.insertEyeHomeDevices(ehdlist);
			Toast.makeText(mContext, R.string.impdata_successful, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 导出数据
	 * @param filepath
	 */
	private void exportData(String filepath){
		// The export result decides the toast: 1 means success, 0 means no permission to write,
		// and any other value means failure.
		int result = AppUtil.exportData(mDBhelper.getDeviceList(),filepath);
		if(result == 1){
			Toast.makeText(mContext, R.string.expdata_successful, Toast.LENGTH_SHORT).show();
		}else if(result == 0){
			Toast.makeText(mContext, R.string.msg_no_right_to_access, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, R.string.expdata_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载最新的版本信息
	 */
	private void checkUpdateVersion() {

		// The download runs off the calling thread. Only the 901 or 902 message comes back, and
		// ProcessHandler handles the follow-up.
		new Thread() {
			public void run() {
				try {
					updateManager.versionFileDownload("http://203.0.113.28:8080/myapp/update_version.xml");
					mLocalHandler.sendEmptyMessage(901);
				} catch (Exception e) {
					// Any exception thrown by the download is reduced to message 902, with no
					// detail passed on.
					mLocalHandler.sendEmptyMessage(902);
				}
			};
		}.start();
	}

	class MainMenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
			// Clearing first stops repeated adapter creation from duplicating the entries.
			listText.clear();
			listText.add(R.string.menu_help_title);
		}

		@Override
		public int getCount() {
			return listText.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView)convertView.findViewById(R.id.icon);
				holder.menuText = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// the string resource id doubles as the view id for click dispatch
			convertView.setId(listText.get(position));
			// Reset on every bind, so a recycled row never shows the icon.
			holder.menuIcon.setVisibility(GONE);
			holder.menuText.setText(listText.get(position));

			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}

	}

	/**
	 * Only delegates to the superclass, so a configuration change leaves the menu and its state
	 * untouched.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
