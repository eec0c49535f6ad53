package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File picker. It lists a folder, starting at external storage: "/" (the root) and ".." (the
 * parent) first, then its folders, then the files whose names end with one of the suffixes. A
 * folder opens on click; a file closes the dialog and is passed to the callback under "path".
 * images maps "/", ".." and "." (any folder) and file extensions to icons; "" is the icon of a
 * file with another extension.
 */
public class OpenFileDialog {

	/**
	 * suffixes is a ';'-separated list such as ".txt;"; null or empty lists every file.
	 */
	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffixes, Map<String, Integer> images) {
		FileListDialog list = new FileListDialog(context, title, callback, suffixes, images, false);
		list.dialog.setContentView(list.newListView());
		return list.dialog;
	}

	/**
	 * One entry of the list: its shown name and the file it opens.
	 */
	static class Entry {
		final String name;
		final File file;

		Entry(String name, File file) {
			this.name = name;
			this.file = file;
		}
	}

	/**
	 * The list shared by the file and the folder dialog; dirOnly hides the files.
	 */
	static class FileListDialog extends BaseAdapter implements AdapterView.OnItemClickListener {

		final Dialog dialog;
		final Context context;
		final String title;
		final CallbackBundle callback;
		final List<String> suffixList = new ArrayList<String>();
		final Map<String, Integer> images;
		final boolean dirOnly;
		final List<Entry> entries = new ArrayList<Entry>();
		File currDir;

		FileListDialog(Context context, String title, CallbackBundle callback, String suffixes,
				Map<String, Integer> images, boolean dirOnly) {
			this.context = context;
			this.title = title;
			this.callback = callback;
			this.images = images;
			this.dirOnly = dirOnly;
			if (suffixes != null) {
				for (String s : suffixes.split(";")) {
					if (s.length() > 0) {
						suffixList.add(s.toLowerCase(Locale.US));
					}
				}
			}
			dialog = new Dialog(context);
			File start = Environment.getExternalStorageDirectory();
			if (start == null || !start.isDirectory()) {
				start = new File("/");
			}
			openDir(start);
		}

		ListView newListView() {
			ListView listView = new ListView(context);
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			return listView;
		}

		void openDir(File dir) {
			currDir = dir;
			entries.clear();
			entries.add(new Entry("/", new File("/")));
			if (dir.getParentFile() != null) {
				entries.add(new Entry("..", dir.getParentFile()));
			}
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					if (f.isDirectory()) {
						entries.add(new Entry(f.getName(), f));
					}
				}
				if (!dirOnly) {
					for (File f : files) {
						if (f.isFile() && matches(f.getName())) {
							entries.add(new Entry(f.getName(), f));
						}
					}
				}
			}
			dialog.setTitle(title + ": " + dir.getAbsolutePath());
			notifyDataSetChanged();
		}

		boolean matches(String name) {
			if (suffixList.isEmpty()) {
				return true;
			}
			String lower = name.toLowerCase(Locale.US);
			for (String s : suffixList) {
				if (lower.endsWith(s)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Entry entry = entries.get(position);
			if (entry.file.isDirectory()) {
				openDir(entry.file);
			} else {
				choose(entry.file);
			}
		}

		void choose(File file) {
			Bundle bundle = new Bundle();
			bundle.putString("path", file.getAbsolutePath());
			dialog.dismiss();
			callback.callback(bundle);
		}

		Integer iconOf(Entry entry) {
			if (images == null) {
				return null;
			}
			if (entry.name.equals("/") || entry.name.equals("..")) {
				return images.get(entry.name);
			}
			if (entry.file.isDirectory()) {
				return images.get(".");
			}
			int dot = entry.name.lastIndexOf('.');
			String ext = dot < 0 ? "" : entry.name.substring(dot + 1).toLowerCase(Locale.US);
			Integer icon = images.get(ext);
			return icon != null ? icon : images.get("");
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView icon = new ImageView(context);
				row.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
				TextView name = new TextView(context);
				name.setPadding(pad, 0, 0, 0);
				row.addView(name);
			}
			Entry entry = entries.get(position);
			Integer icon = iconOf(entry);
			ImageView iconView = (ImageView) row.getChildAt(0);
			if (icon != null) {
				iconView.setImageResource(icon);
			} else {
				iconView.setImageDrawable(null);
			}
			((TextView) row.getChildAt(1)).setText(entry.name);
			return row;
		}
	}
}
