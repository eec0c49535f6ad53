package com.dallatia.rxcam.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {

	private LinearLayout recordLayoutTwo;
	private LinearLayout recordLayoutThree;
	private LinearLayout recordLayoutFour;
	
	private ImageView record_view1;
	private LinearLayout record_view1_layout;
	private ImageView record_view2;
	private LinearLayout record_view2_layout;
	private ImageView record_view3;
	private LinearLayout record_view3_layout;
	private ImageView record_view4;
	private LinearLayout record_view4_layout;
	private ImageView record_view5;
	private LinearLayout record_view5_layout;
	private ImageView record_view6;
	private LinearLayout record_view6_layout;
	private ImageView record_view7;
	private LinearLayout record_view7_layout;
	private ImageView record_view8;
	private LinearLayout record_view8_layout;
	private ImageView record_view9;
	private LinearLayout record_view9_layout;
	private ImageView record_view10;
	private LinearLayout record_view10_layout;
	private ImageView record_view11;
	private LinearLayout record_view11_layout;
	private ImageView record_view12;
	private LinearLayout record_view12_layout;
	private ImageView record_view13;
	private LinearLayout record_view13_layout;
	private ImageView record_view14;
	private LinearLayout record_view14_layout;
	private ImageView record_view15;
	private LinearLayout record_view15_layout;
	private ImageView record_view16;
	private LinearLayout record_view16_layout;
	
	private List<LinearLayout> recordList;
	private List<RecordData> recordBtnList;
	private List<MultiViewLayout> pageViews;
	private DragGridViewAdapter dragGridViewAdapter;
	private Button liveRecordHideBtnButton;
	private VideoViewPager liveViewPager;
	private int pages;
	private int showViews;
	private int currPageIndex;
	private int oldPage;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private ProcessHandler mLiveHandler;	
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;
	
	class RecordData {
		public ImageView imageView;
		/**
		 * -1 until a slot is assigned.
		 */
		public int position = -1;
		
		public RecordData(ImageView imageView) {
			this.imageView = imageView;
		}
	}

	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();
		
		/**
		 * liveViewPager, pageViews, dragGridViewAdapter and mPlayVideoDataList must be set before
		 * construction. Each page view is appended to both pageViews and list, so the two hold the
		 * same instances in the same order.
		 */
		public LiveViewPageAdapter(LiveActivity liveActivity) {
			// Keeping every page offscreen-alive stops the pager from destroying page views during
			// swipes.
			liveViewPager.setOffscreenPageLimit(pages);
			for (int i = 0; i < pages; i++) {
				MultiViewLayout multiViewLayout = new MultiViewLayout(LiveActivity.this, i, showViews, mPlayVideoDataList);
				multiViewLayout.setAdapter(dragGridViewAdapter);
				multiViewLayout.setOnDragMultiViewListener(onDragMultiViewListener);
				multiViewLayout.setmHandler(mLiveHandler);
				pageViews.add(multiViewLayout);
				list.add(multiViewLayout);
			}
		}

		/**
		 * The existing page views are reused and resized to maxShow rather than recreated.
		 * pageViews must hold at least pages entries.
		 */
		public void resetViewPage(int maxShow) {
			removeAllViewsInMultiViewLayout();
			list.clear();
			for (int i = 0; i < pages; i++) {
				pageViews.get(i).resizeDragItem(maxShow);
				list.add(pageViews.get(i));
			}

			liveViewPager.setAdapter(this);
			this.notifyDataSetChanged();
			liveViewPager.setOffscreenPageLimit(pages);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// getCount() reads the pages field, which setCount can change without touching list.
			// Positions past the end of list are ignored here.
			if (position < list.size()) {
				((VideoViewPager) container).removeView((MultiViewLayout) list.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MultiViewLayout multiViewLayout = list.get(position);
			((VideoViewPager) container).addView(multiViewLayout);
			return multiViewLayout;
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == (MultiViewLayout) object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page.
			// resetViewPage depends on this to rebuild the pager.
			return POSITION_NONE;
		}

		public void setCount(int num) {
			pages = num;
		}

		public final int[] ICONS = new int[] { 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page,
				R.drawable.perm_view_page };

		@Override
		public int getIconResId(int index) {
			// The modulo wraps any page index onto the eight entries, e.g. index 9 -> entry 1.
			return ICONS[index % ICONS.length];
		}
	}

	class LivePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int index = liveViewPager.getCurrentItem();
			// The current item can fall outside pageViews while the adapter is being rebuilt, so
			// return instead of indexing past the list.
			if (index < 0 || pageViews.size() <= index) {
				return;
			}
			
			MultiViewLayout multiViewLayout = pageViews.get(index);
			multiViewLayout.setViewPageScrolling(true);
			if (ViewPager.SCROLL_STATE_SETTLING == state) {
			    multiViewLayout.requestLayout();
			}

			// State 0 is ViewPager.SCROLL_STATE_IDLE. The page-switch work runs only once the
			// swipe has fully settled, not while it is dragging or settling.
			if (state == 0) {
				multiViewLayout.setViewPageScrolling(false);
				currPageIndex = multiViewLayout.getCurrPageIndex();
				// oldPage changes only at the end of this block. Until then it still names the
				// page shown before the swipe, even after onPageSelected has fired for the new
				// one.
				if (oldPage != index) {
					
					MultiViewLayout oldView = pageViews.get(oldPage);
					oldView.setViewPageScrolling(false);
					
					// onPageSelected sets the newly selected page's mNextView to 1. This reads the
					// page that was left, so a page that was never selected keeps whatever value
					// it had.
					if (oldView.mNextView != 1) {
						if (multiViewLayout.isScaledToFull) {
							int oldClickPos = 0;
							// If the old page's mNextView is 0, the last slot (showViews - 1) is
							// selected on the new full-size page. Any other value selects slot 0.
							if (oldView.mNextView == 0) {
								oldClickPos = showViews - 1;
							} else {
								oldClickPos = 0;
							}
							
							multiViewLayout.videoViewClick(oldClickPos);
							multiViewLayout.setViewPagerCurrentItem(oldClickPos);
						}
					}

					// stop everything still playing on the page that was left
					for (int i = 0; i < showViews; i++) {
						// Slots are numbered across all pages. With showViews = 4 and oldPage = 2,
						// this covers entries 8..11 of mPlayVideoDataList.
						int pos = oldPage * showViews + i;
						PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(pos);
						VideoViewerLayout videoViewerLayout = oldView.obtainView(pos);
						if (playVideoData.isPlayed()) {
							stopLivePlay(pos, false);
						}
						
						videoViewerLayout.hidePTZArrowTool();
					}
					
					// restart the views of the new page that were playing before
					for (int i = 0; i < showViews; i++) {
						// currPageIndex is added as is, not multiplied by showViews. The value
						// from getCurrPageIndex() is used directly as the index of the page's
						// first slot.
						int pos = currPageIndex + i;
						PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(pos);
						if (!playVideoData.isStop() && playVideoData.isPlayed()) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("devicename", playVideoData.getDeviceName());
							bundle.putInt("channel", playVideoData.getChannel());
							bundle.putInt("playtype", playVideoData.getStreamType());
							// "view" is the slot within the page (0..showViews-1), not the
							// absolute index used above.
							bundle.putInt("view", i);
							intent.putExtras(bundle);
							
							// Playback restarts through the same handling as a returned activity
							// result, using the bundle built above.
							onActivityResult(3, 2, intent);
						}
					}
				}
				
				oldPage = index;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			MultiViewLayout multiViewLayout = pageViews.get(arg0);
			multiViewLayout.mNextView = 1;
			// currPageIndex is updated here before the idle state arrives. A record button pressed
			// during the settle already uses the new page's offset.
			currPageIndex = multiViewLayout.getCurrPageIndex();
			if (oldPage != arg0) {
				// This runs only for a real page change. Reselecting the page that is already
				// shown does not click an item.
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}
	}
	
	/**
	 * Popup with one record toggle per slot of the current page (up to 16) and a hide button.
	 * Building it fills the activity's record fields and lists.
	 */
	class PlayRecordPopupWindow {
		
		private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
		
		private final Context mContext;
		private PopupWindow popupWindow;
		private View recordToolView;
		private LinearLayout mViewRecordLayout;
		
		private int leftMargin;
		private int topMargin;

		public PlayRecordPopupWindow(Context context) {
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recordToolView = inflater.inflate(R.layout.live_record_tool, null);
			initViews();
			popupWindow = new PopupWindow(recordToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not focusable, so the activity keeps key and touch focus while the toolbar is shown.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		
		public void showWindow(View parent) {
			// UNSPECIFIED specs measure the layout at its natural size, since it is not attached
			// to a window yet.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewRecordLayout.measure(widthMeasureSpec, heightMeasureSpec);
			
			leftMargin = 0;
			topMargin = -mViewRecordLayout.getMeasuredHeight();
			
		    // The popup is pinned to the bottom-left corner of the parent's window.
		    popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
		}
		
		public void hideWindow() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		
		/**
		 * recordBtnList and recordList must exist before the popup is built, because this runs
		 * from the constructor. Entry i of both lists and tag i all refer to slot i of the page.
		 */
		private void initViews() {
			mViewRecordLayout = (LinearLayout)recordToolView.findViewById(R.id.play_record_popupwindow);
		    recordLayoutTwo = (LinearLayout)recordToolView.findViewById(R.id.record_layout_two);
			recordLayoutThree = (LinearLayout)recordToolView.findViewById(R.id.record_layout_three);
		    recordLayoutFour = (LinearLayout)recordToolView.findViewById(R.id.record_layout_four);
        		
			record_view1 = (ImageView)recordToolView.findViewById(R.id.live_record_view1_btn);
			record_view1.setTag(0);
			record_view1.setOnClickListener(recordOnClickListener);
			record_view1_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view1_btn_layout);
			recordBtnList.add(new RecordData(record_view1));
			recordList.add(record_view1_layout);
		    
			record_view2 = (ImageView)recordToolView.findViewById(R.id.live_record_view2_btn);
			record_view2.setTag(1);
			record_view2.setOnClickListener(recordOnClickListener);
			record_view2_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view2_btn_layout);
			recordBtnList.add(new RecordData(record_view2));
			recordList.add(record_view2_layout);
		    
			record_view3 = (ImageView)recordToolView.findViewById(R.id.live_record_view3_btn);
			record_view3.setTag(2);
			record_view3.setOnClickListener(recordOnClickListener);
			record_view3_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view3_btn_layout);
			recordBtnList.add(new RecordData(record_view3));
			recordList.add(record_view3_layout);
		    
			record_view4 = (ImageView)recordToolView.findViewById(R.id.live_record_view4_btn);
			record_view4.setTag(3);
			record_view4.setOnClickListener(recordOnClickListener);
			record_view4_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view4_btn_layout);
			recordBtnList.add(new RecordData(record_view4));
			recordList.add(record_view4_layout);
		    
			record_view5 = (ImageView)recordToolView.findViewById(R.id.live_record_view5_btn);
			record_view5.setTag(4);
			record_view5.setOnClickListener(recordOnClickListener);
			record_view5_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view5_btn_layout);
			recordBtnList.add(new RecordData(record_view5));
			recordList.add(record_view5_layout);
		    
			record_view6 = (ImageView)recordToolView.findViewById(R.id.live_record_view6_btn);
			record_view6.setTag(5);
			record_view6.setOnClickListener(recordOnClickListener);
			record_view6_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view6_btn_layout);
			recordBtnList.add(new RecordData(record_view6));
			recordList.add(record_view6_layout);
		    
			record_view7 = (ImageView)recordToolView.findViewById(R.id.live_record_view7_btn);
			record_view7.setTag(6);
			record_view7.setOnClickListener(recordOnClickListener);
			record_view7_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view7_btn_layout);
			recordBtnList.add(new RecordData(record_view7));
			recordList.add(record_view7_layout);
		    
			record_view8 = (ImageView)recordToolView.findViewById(R.id.live_record_view8_btn);
			record_view8.setTag(7);
			record_view8.setOnClickListener(recordOnClickListener);
			record_view8_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view8_btn_layout);
			recordBtnList.add(new RecordData(record_view8));
			recordList.add(record_view8_layout);
			
			record_view9 = (ImageView)recordToolView.findViewById(R.id.live_record_view9_btn);
			record_view9.setTag(8);
			record_view9.setOnClickListener(recordOnClickListener);
			record_view9_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view9_btn_layout);
			recordBtnList.add(new RecordData(record_view9));
			recordList.add(record_view9_layout);
			
			record_view10 = (ImageView)recordToolView.findViewById(R.id.live_record_view10_btn);
			record_view10.setTag(9);
			record_view10.setOnClickListener(recordOnClickListener);
			record_view10_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view10_btn_layout);
			recordBtnList.add(new RecordData(record_view10));
			recordList.add(record_view10_layout);
			
			record_view11 = (ImageView)recordToolView.findViewById(R.id.live_record_view11_btn);
			record_view11.setTag(10);
			record_view11.setOnClickListener(recordOnClickListener);
			record_view11_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view11_btn_layout);
			recordBtnList.add(new RecordData(record_view11));
			recordList.add(record_view11_layout);
			
			record_view12 = (ImageView)recordToolView.findViewById(R.id.live_record_view12_btn);
			record_view12.setTag(11);
			record_view12.setOnClickListener(recordOnClickListener);
			record_view12_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view12_btn_layout);
			recordBtnList.add(new RecordData(record_view12));
			recordList.add(record_view12_layout);
			
			record_view13 = (ImageView)recordToolView.findViewById(R.id.live_record_view13_btn);
			record_view13.setTag(12);
			record_view13.setOnClickListener(recordOnClickListener);
			record_view13_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view13_btn_layout);
			recordBtnList.add(new RecordData(record_view13));
			recordList.add(record_view13_layout);
			
			record_view14 = (ImageView)recordToolView.findViewById(R.id.live_record_view14_btn);
			record_view14.setTag(13);
			record_view14.setOnClickListener(recordOnClickListener);
			record_view14_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view14_btn_layout);
			recordBtnList.add(new RecordData(record_view14));
			recordList.add(record_view14_layout);
			
			record_view15 = (ImageView)recordToolView.findViewById(R.id.live_record_view15_btn);
			record_view15.setTag(14);
			record_view15.setOnClickListener(recordOnClickListener);
			record_view15_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view15_btn_layout);
			recordBtnList.add(new RecordData(record_view15));
			recordList.add(record_view15_layout);
			
			record_view16 = (ImageView)recordToolView.findViewById(R.id.live_record_view16_btn);
			record_view16.setTag(15);
			record_view16.setOnClickListener(recordOnClickListener);
			record_view16_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view16_btn_layout);
			recordBtnList.add(new RecordData(record_view16));
			recordList.add(record_view16_layout);
			
			liveRecordHideBtnButton = (Button)recordToolView.findViewById(R.id.live_record_hide_btn);
			liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
		}
		
		View.OnClickListener recordOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hide button has no tag. It must be handled before the tag is read, or the
				// Integer cast would fail on null.
				if (v.getId() == R.id.live_record_hide_btn) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					return;
				}
				
				// The tag is the slot within the page; adding currPageIndex gives the absolute
				// slot. With currPageIndex 4 and tag 2, slot 6 is toggled.
				changeRecordState(((Integer) v.getTag()).intValue() + currPageIndex);
			}
		};
		
		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	}
}
