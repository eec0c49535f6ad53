package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

import java.util.Map;

/**
 * Folder picker: the list of OpenFileDialog without files, under a confirm button that closes the
 * dialog and passes the folder shown to the callback under "path".
 */
public class OpenDirDialog {

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			Map<String, Integer> images) {
		final OpenFileDialog.FileListDialog list = new OpenFileDialog.FileListDialog(context, title,
				callback, null, images, true);
		Button okBtn = new Button(context);
		okBtn.setText(R.string.confirm);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.choose(list.currDir);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(okBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(list.newListView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1));
		list.dialog.setContentView(layout);
		return list.dialog;
	}
}
