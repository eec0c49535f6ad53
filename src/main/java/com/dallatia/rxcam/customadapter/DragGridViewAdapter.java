/*
 * Adapts the fixed set of VideoViewerLayout windows from the VideoViewerModule singleton to a
 * grid, keeping the display order in the adapter's own list. Both constructors copy the module's
 * layouts into that list and set their background. The second constructor also gives each layout a
 * handler and puts a touch listener on its live plus button. Dragging reorders windows through
 * exchange, while push and pop forward to the layout at a list index.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;

import java.util.ArrayList;
import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {
	private final static String TAG = "DragGridViewAdapter";
	private Context context = null;

	private ArrayList<VideoViewerLayout> videoViewerLayoutList = null;
	public VideoViewerModule videoViewerModule = null;
	private VideoViewerLayout[] videoViewsLayout = null;

	public DragGridViewAdapter(Context context) {
		this.context = context;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();

		this.videoViewerModule = VideoViewerModule.getInstance(this.context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		// The list holds the same layout objects as the module's array, in the array's order at
		// construction.
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	public DragGridViewAdapter(Context context,View.OnTouchListener touchListener,Handler handler) {
		this.context = context;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();

		this.videoViewerModule = VideoViewerModule.getInstance(this.context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setmHandler(handler);
			videoViewsLayout[i].setBgColor(true);
			videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn().setOnTouchListener(touchListener);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoViewerLayoutList.size();
	}

	@Override
	public View getItem(int position) {
		if(position >= videoViewerLayoutList.size()){
			return null;
		}		
		return videoViewerLayoutList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the stored layout itself and ignores convertView, so each position is always
		// shown by its own window.
		return videoViewerLayoutList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	/**
	 * 
	 *  交换List中两个位置的元素
	 * @param first  拖动前项的索引
	 * @param second 拖动后项的索引
	 */
	public void exchange(int first, int second) {
		
		int maxMin  = videoViewerLayoutList.size();
		
		// Out-of-range or equal indices leave the order unchanged and skip the redraw.
		if (first >= maxMin|| second >= maxMin ||first == second ) {
			return;
		}
		
		// set returns the element it replaced, so temp holds the old first item and the second set
		// completes the swap. Example: [A, B, C] with exchange(0, 2) becomes [C, B, A].
		VideoViewerLayout temp = videoViewerLayoutList.set(first, videoViewerLayoutList.get(second));
		videoViewerLayoutList.set(second, temp);
		
		
		notifyDataSetChanged();
	}
	
	public List<VideoViewerLayout> getVideoViewerLayoutList(){
		// Returns the adapter's own list, not a copy, so changes made through it alter the grid
		// order.
		return videoViewerLayoutList;
	}
	
	public void layoutPushVideoViewer(int windowIndex,boolean isPlayBack){
		// Indices outside the list are ignored.
		if(windowIndex<0||windowIndex>=videoViewerLayoutList.size())
			return;
		videoViewerLayoutList.get(windowIndex).pushVideoViewer();
	}
	public void layoutPopVideoViewer(int windowIndex){
		if(windowIndex<0||windowIndex>=videoViewerLayoutList.size())
			return;
		VideoViewerLayout videoViewerLayout=videoViewerLayoutList.get(windowIndex);
		// Hands the layout its current width and height before popping the viewer.
		videoViewerLayout.setPopVideoViewer(videoViewerLayout.getWidth(),videoViewerLayout.getHeight());
		videoViewerLayout.popVideoViewer();
	}
}
