/*
 * Shows a list of media entries, each with a thumbnail loaded asynchronously from the snapshot
 * directory, plus a name and a highlight for selected entries. The constructor builds one set of
 * loader options, and the type argument chooses the placeholder used while loading, for an empty
 * URI and on failure. The image loader is the shared library instance, so clearCache empties
 * caches used beyond this adapter.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.owlhd.R;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.List;

public class ImgVideoAdapter extends BaseAdapter {
	
	private static final String TAG = "ImgVideoAdapter";
	
	private Context mContext = null;
	private List<MediaInfo> mMediaInfoList = null;
	/**
	 * Shared across getView calls; it holds whichever row was bound most recently.
	 */
	private ViewHolder mViewHolder;

	/**
	 * 0 selects the default-image placeholder; any other value selects the record-file
	 * placeholder.
	 */
	private int mType = 0;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public ImgVideoAdapter(Context mContext, List<MediaInfo> mMediaInfoList, int type) {
		this.mContext = mContext;
		this.mMediaInfoList = mMediaInfoList;
		this.mType = type;

		  DisplayImageOptions.Builder imagebuilder = new DisplayImageOptions.Builder();
		  if (this.mType == 0) {
			  imagebuilder.showImageOnLoading(R.drawable.defaultimage);
			  imagebuilder.showImageForEmptyUri(R.drawable.defaultimage);
			  imagebuilder.showImageOnFail(R.drawable.defaultimage);
		  } else {
			  imagebuilder.showImageOnLoading(R.drawable.recordfile);
			  imagebuilder.showImageForEmptyUri(R.drawable.recordfile);
			  imagebuilder.showImageOnFail(R.drawable.recordfile);
		  }
          // Clearing the view before each load keeps a recycled row from showing its previous
          // thumbnail. RGB_565 uses two bytes per pixel against four for ARGB_8888. EXIF
          // orientation is applied, and images fade in over 300 ms.
          imagebuilder.resetViewBeforeLoading(true);
          imagebuilder.cacheOnDisk(true);
          imagebuilder.imageScaleType(ImageScaleType.EXACTLY);
          imagebuilder.bitmapConfig(Bitmap.Config.RGB_565);
          imagebuilder.considerExifParams(true);
          imagebuilder.displayer(new FadeInBitmapDisplayer(300));
          options = imagebuilder.build();
         
	}
	
	@Override
	public int getCount() {
		if (mMediaInfoList != null) {
			return mMediaInfoList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mMediaInfoList != null) {
			return mMediaInfoList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.picture_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.picture_item_img);	
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.picture_item_name);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The placeholder is set straight away so the row shows something before the asynchronous
		// load finishes.
		if (this.mType == 0) {
			mViewHolder.mItemImg.setImageResource(R.drawable.defaultimage);
		} else {
			mViewHolder.mItemImg.setImageResource(R.drawable.recordfile);
		}

		MediaInfo info = (MediaInfo)getItem(position);
		// Directory and file name are joined with no separator, so the directory value has to
		// supply its own trailing one.
		String fileUri = "file:///" + ApplicationAttr.getSnapshotImageDir() + info.getImageName();

		// The progress callback does nothing, so no progress is shown.
		imageLoader.displayImage(fileUri, mViewHolder.mItemImg, options, new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
                 @Override
                 public void onProgressUpdate(String imageUri, View view, int current, int total) {
                 }
         });

		// Both branches set a background because recycled rows would otherwise keep the previous
		// selection colour.
		if(info.isSelect()) {
			convertView.setBackgroundResource(R.color.sel_picture_color);
		}else {
			convertView.setBackgroundResource(R.color.white);
		}
		
		mViewHolder.mName.setText(info.getName());
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView mItemImg;
		public TextView mName;
	}

	/**
	 * Clears both the memory and disk caches of the shared loader, so every screen using it
	 * reloads from file afterwards.
	 */
	public void clearCache() {
	          imageLoader.clearMemoryCache();
		    imageLoader.clearDiscCache();
	}


}
