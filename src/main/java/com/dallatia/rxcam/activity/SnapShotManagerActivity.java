/*
 * Lists each device that has stored snapshots, one row per device, with a thumbnail of one of its
 * images and how many images it has, all read from the images table in SQLite. On every resume,
 * imagesDevices rebuilds three parallel arrays (device names, one image file name each, and image
 * counts), all indexed by the same row position. SnapshotInfoAdapter reads those arrays directly.
 * Tapping a row opens AsyncSnapShotGridActivity with that device's name under the "devicename"
 * extra. If a later resume finds no devices while a list is already showing, the screen finishes.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;

public class SnapShotManagerActivity extends AppBaseActivity {
	
	/**
	 * Device names from the grouped query, or null when the table is empty or the query fails;
	 * entry i lines up with imagesName[i] and imagesCount[i].
	 */
	private String[] imagesLocation = null;
	/**
	 * Replaced by imagesDevices with an array sized to the device row count; holds the file name
	 * used for each row's thumbnail.
	 */
	private String[] imagesName = new String[32];
	private int[] imagesCount = new int[32];
	private SnapshotInfoAdapter snapshotInfoAdapter = null;
	private ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordmanager);
		setHeadListener();
		listView = (ListView) findViewById(R.id.recordmainlistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				// The row position indexes imagesLocation directly because the adapter's count is
				// that array's length.
				bundle.putString("devicename", imagesLocation[position]);
				intent.setClass(SnapShotManagerActivity.this, AsyncSnapShotGridActivity.class);
				intent.putExtras(bundle);
				SnapShotManagerActivity.this.startActivity(intent);
			}
		});
	}
	
	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.remoteplayback_head);
		 headLayout.setTitle(R.string.undo, R.string.menu_images_title, 0);
		 headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SnapShotManagerActivity.this.finish();
			}
		});
	}
	
	private String[] imagesDevices(){
        // The database path is set up on demand when the stored directory is null or empty, before
        // the helper is asked for the database.
        if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
            AppUtil.initDBPath(this);
        }
        SQLiteDatabase sqlDB = DBhelper.getInstance(this).getSqlDB();
        if(sqlDB != null){
            Cursor rows = null;
            Cursor c1 = null;
            try {
                // Grouping by devicename yields one row per device; imagename is a bare column, so
                // SQLite takes it from one row of the group, and the thumbnail is just one of that
                // device's images.
                rows = sqlDB.rawQuery("select devicename,imagename from images group by devicename",null);
                if(rows == null){
                    return null;
                }
                // Zero rows returns null, which onResume treats as nothing to show.
                if(rows.getCount() == 0){
                	rows.close();
                	return null;
                }
                String[] container = new String[rows.getCount()];
                // The parallel arrays are reallocated to the row count so the adapter's positions
                // match; three devices give three slots in each array.
                imagesName = new String[container.length];
                imagesCount = new int[container.length];
                int index = 0;
                int index1 = rows.getColumnIndex("devicename");
                int index2 = rows.getColumnIndex("imagename");
                while (index < container.length && rows.moveToNext()) {
                	container[index] = rows.getString(index1);
                    imagesName[index] = rows.getString(index2);
                    // A separate count query runs per device, with the name passed through
                    // AppUtil.sqliteEscape before being spliced into the SQL text.
                    c1 = sqlDB.rawQuery("select count(*) from images where devicename='"+ AppUtil.sqliteEscape(container[index])+"'", null);
                    if(c1 != null && c1.getCount() > 0){
                        c1.moveToNext();
                        int count = c1.getInt(0);
                        // A zero count leaves the slot at the 0 that new int[] already holds.
                        if(count > 0){
                            imagesCount[index] = count;
                        }
                    }else{
                        imagesCount[index] = 0;
                    }
                    // Closed on each pass because c1 is reassigned next time; the finally block
                    // only reaches the last cursor if an exception left it open.
                    if(c1!=null){ c1.close(); }
                    index++;
                }
                rows.close();
                return container;
            } catch (Exception e) {
                // Any exception gives the same null result as an empty table.
                return null;
            } finally {
                if(c1 != null && !c1.isClosed()){ c1.close(); }
                if(rows != null && !rows.isClosed()){ rows.close(); }
            }
        } else {
            return null;
        }
    }
	
	@Override
    protected void onResume() {
        this.application.addActivity(this);
        // Re-queried on every resume so changes to the images table made while another screen was
        // on top show up here.
        imagesLocation = imagesDevices();
        // The adapter is created only once, on the first resume that finds devices; later resumes
        // only refresh it.
        if(snapshotInfoAdapter == null && imagesLocation != null){
        	snapshotInfoAdapter = new SnapshotInfoAdapter(this);
        	listView.setAdapter(snapshotInfoAdapter);
        }
        else{
        	if(snapshotInfoAdapter != null){
        		// Once a list has been shown, an empty result closes this screen.
        		if(imagesLocation == null)
            	{
                	finish();
            	}
        		snapshotInfoAdapter.notifyDataSetChanged();
        	}
        }
        super.onResume();
    }
	
	@Override
    protected void onDestroy() {
         this.application.removeActivity(this);
         super.onDestroy();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Reads the outer arrays directly, so notifyDataSetChanged after onResume reassigns them is
	 * enough to refresh the rows.
	 */
	class SnapshotInfoAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        SnapshotInfoAdapter(Context context) {
        	this.mInflater = LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			if(imagesLocation != null)
			{
				return imagesLocation.length;
			}
			else
			{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Item and id are just the position; the data lives in the activity's arrays.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// ViewHolder tag for reuse.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.image_info, null);
				holder = new ViewHolder();
				holder.infoIMG = (ImageView) convertView.findViewById(R.id.info_img);
				holder.infoNameText = (TextView) convertView.findViewById(R.id.info_name_text);
				holder.infoCountText = (TextView) convertView.findViewById(R.id.info_counts_text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Decodes the full file, then crops and scales it to 80x80; OPTIONS_RECYCLE_INPUT
			// recycles the full-size bitmap once the thumbnail exists.
			Bitmap bitmap = BitmapFactory.decodeFile(ApplicationAttr.SnapshotImageDir+imagesName[position]); 
			if(bitmap != null){
				Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				holder.infoIMG.setImageBitmap(newBitmap);
			}else{
				// Clearing the image keeps a recycled row from showing another device's thumbnail
				// when the file can't be decoded.
				holder.infoIMG.setImageDrawable(null);
			}
			holder.infoNameText.setText(imagesLocation[position]);
			// Shows the count followed by the images string, for example 5 and then the word.
			holder.infoCountText.setText(imagesCount[position]+" "+getString(R.string.images));
			return convertView;
		}
		
		class ViewHolder{
			ImageView infoIMG;
			TextView infoNameText;
			TextView infoCountText;
		}	
	}
}
