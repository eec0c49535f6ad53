/*
 * Shows the snapshot pictures saved for each device in three views: an expandable list of groups
 * and children loaded from the database, a grid of the chosen child's media, and a full-screen
 * ViewPager gallery. Picking a child copies its MediaInfo list into mMediaInfoList, which backs
 * both the grid adapter and the pager adapter. mCurrGroupPos and mCurrChildPos record which child
 * that copy came from. Long-pressing the grid shows a tool bar whose taps select items to share or
 * delete, while a plain tap opens the gallery at that item. Deletes remove database rows and
 * files, then prune the same items from mMediaInfoList and from the group and child lists.
 */
package com.dallatia.rxcamhd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.owlhd.R;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcamhd.customadapter.CustomExpandableAdapter;
import com.dallatia.rxcamhd.customadapter.ImgVideoAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment{
	private static final String TAG = "PictureFragment";
	private DBhelper mDBhelper;
	/**
	 * Filled by getAllPictures and shared by reference with the expandable adapter, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<GroupInfo> listGroups = new ArrayList<GroupInfo>(); //存放所有的设备数据
	private ExpandableListView mPictureExpandableListView = null; //照片和视频设备列表
	private CustomExpandableAdapter mPictureExpandableAdapter = null;
	private PictureViewPageAdapter mPictureViewPageAdapter = null;
	private FrameLayout mDeviceListLayout;
	private SCDevice mScDevice;
	private DevicesManager mDevicesManager;
	private View mPicturesView;
	private GridView mPictureGridView;
	private ImgVideoAdapter mImageAdapter;
	/**
	 * Copy of the opened child's media list, shared with both the grid adapter and the pager
	 * adapter. Deletes rely on it matching the child's own list index for index.
	 */
	private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>(); //存放已选择设备的所有图片和视频数据
	private RelativeLayout mPictureTool;
	private ImageButton picture_SendBtn;
	private Button mDeleteBtn;
	private Button mClearBtn;
	private Button mCancelBtn;
	private RelativeLayout mPictureGalleryTitle;
	private ImageView mGobackImageView;
	private TextView mShowPictureInfoTextView;
	private LinearLayout mPictureContentLayout;
	private View mPicturesGalleryView;
	private ViewPager mViewPager;
	/**
	 * -1 means no child has been opened; reShowPictureView resets both positions to -1 when they
	 * no longer point into listGroups.
	 */
	private int mCurrGroupPos = -1;
	private int mCurrChildPos = -1;
	private LinearLayout mDeleteToolLayout;
	private Button mDeletePageViewerBtn;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.picture_view, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDevice must run before initPictureListView, since the child-click handler and
		// onResume use mDBhelper.
		initDevice();
		initPictureListView();
	}
	
	/**
	 * Set at the end of the first onResume and cleared in onStop, so views and data are rebuilt
	 * only after the fragment was stopped, not on every resume.
	 */
	private boolean isResume = false;
	@Override
	public void onResume() {
		if (isResume) {
			super.onResume();
			return;
		}
		// Order matters: showPicturesViews creates mImageAdapter, which reShowPictureView needs
		// through showSelectPictureView, and getAllPictures must refill listGroups before the
		// expandable adapter is notified.
		showPicturesViews();
		showPictureGalleryView();
		getAllPictures();
		mPictureExpandableAdapter.notifyDataSetChanged();
		reShowPictureView();
		
		// The handler is created here on the main thread, so the messages that deleteSelPicture
		// and deleteSelListChild send are handled there.
		mHandler = new ProcessHandler(this);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMsgText(R.string.deleting_files);
		
		super.onResume();
		isResume = true;
	}
	
	private void getAllPictures() {
		listGroups.clear();
		// A null result from the database leaves listGroups empty instead of failing.
		List<GroupInfo> mListGroups = mDBhelper.loadPictureData();
		if (mListGroups != null) {
			listGroups.addAll(mListGroups);
		}
	}
	
	//判断进入大图以前图片是否还在
	private void reShowPictureView() {
		// With nothing shown before, no grid is restored and the stored positions are kept as they
		// are.
		if (mMediaInfoList.size() <= 0) {
			return ;
		}
		// The grid is restored only when a child had been opened and its group and child indices
		// are still in range. Otherwise the stored positions are reset to -1.
		if (listGroups != null && listGroups.size() > mCurrGroupPos
				&& mCurrGroupPos != -1 && mCurrChildPos != -1
				&& listGroups.get(mCurrGroupPos).getListChilds().size() > mCurrChildPos) {
			ChildInfo mChildInfo = (ChildInfo) mPictureExpandableAdapter.getChild(mCurrGroupPos, mCurrChildPos);
			List<MediaInfo> list = mChildInfo.getMediaInfoList();
			showSelectPictureView(list);
		} else {
			mCurrGroupPos = -1;
			mCurrChildPos = -1;
		}
		mDeviceListLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		// Both containers are emptied on stop; the next onResume re-adds the grid through
		// showPicturesViews.
		mViewPager.removeAllViews();
		mPictureContentLayout.removeAllViews();
		super.onStop();
		isResume = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initDevice() {
		// Each helper is fetched only once per fragment instance, so repeated onActivityCreated
		// calls do not call SCDevice.init again.
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
	}
	
	/**
	 * 初始化ExpandableListView
	 */
	private void initPictureListView() {
		mDeviceListLayout = (FrameLayout)getActivity().findViewById(R.id.picture_list_layout);
		mPictureExpandableListView = (ExpandableListView)getActivity().findViewById(R.id.picture_list_expandble);
		// The adapter keeps the listGroups reference, so later clear/addAll and removals show up
		// after notifyDataSetChanged.
		mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(),listGroups, 0);
		mPictureExpandableListView.setAdapter(mPictureExpandableAdapter);
		
		//设置子段点击监听
		mPictureExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ChildInfo mChildInfo = (ChildInfo) mPictureExpandableAdapter.getChild(groupPosition, childPosition);
				mCurrGroupPos = groupPosition;
				mCurrChildPos = childPosition;
				// Selection flags are cleared on the previous child's items before the list is
				// replaced, so a later open of that child starts with nothing selected.
				cancelSel();
				mDeleteBtn.setText(R.string.delete);
				showSelectPictureView(mChildInfo.getMediaInfoList());
				return false;
			}
		});
		
		mPictureContentLayout = (LinearLayout)getActivity().findViewById(R.id.picture_items_content);
		mPictureTool = (RelativeLayout)getActivity().findViewById(R.id.picture_tool);
		mPictureTool.setVisibility(View.GONE);
		picture_SendBtn = (ImageButton)getActivity().findViewById(R.id.picture_send_btn);
		picture_SendBtn.setOnClickListener(btnOnClickListener);
		mDeleteBtn = (Button)getActivity().findViewById(R.id.delete_picture);
		mDeleteBtn.setOnClickListener(btnOnClickListener);
		mClearBtn = (Button)getActivity().findViewById(R.id.clear_picture);
		mClearBtn.setOnClickListener(btnOnClickListener);
		mCancelBtn = (Button)getActivity().findViewById(R.id.cancel_picture);
		mCancelBtn.setOnClickListener(btnOnClickListener);
	}
	
	private void showDialog(int title, final int message, int positive, int negative, final boolean fromList) {
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The action is chosen from the message resource id. fromList separates a
				// multi-selection delete in the grid from deleting the page shown in the gallery.
				// All run here on the UI thread, as the lists they change back the shown adapters.
				if (message == R.string.delete_image_content) {
					if (fromList  == true) {
						deleteSelPicture();
						mDeleteBtn.setText(R.string.delete);
					}else {
						deleteSelPictureInCurrPage();
					}
				} else if (message == R.string.delete_images_content) {
					deleteSelListChild();
					mPictureTool.setVisibility(View.GONE);
				} 
			}
		})
		.setNegativeButton(negative, null)
		.show()
		.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * One listener serves the grid tool-bar buttons and the gallery's back and delete buttons,
	 * which showPictureGalleryView wires to it; the branch is chosen by view id.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.picture_send_btn) { //share image
				// Sharing needs an open child with at least one selected item; the delete label is
				// reset either way.
				if( mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
					sharePicture();
				}
				mDeleteBtn.setText(getString(R.string.delete));
			} else if (v.getId() == R.id.delete_picture) { //delete seled pictures
				if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
					showDialog(R.string.delete_image_dialog_title, R.string.delete_image_content, 
							R.string.delete, R.string.cancel, true);
				}
			} else if (v.getId() == R.id.clear_picture) { //clear the whole device 
				// Clearing needs only a non-empty grid, not a selection, because
				// deleteSelListChild removes every item of the child.
				if (mMediaInfoList.size() > 0) {
					showDialog(R.string.delete_images_dialog_title, R.string.delete_images_content, 
							R.string.delete, R.string.cancel, false);
				}
			} else if (v.getId() == R.id.cancel_picture){
				cancelSel();
				mPictureTool.setVisibility(View.GONE);
			} else if (v.getId() == R.id.goback_btn) {
				gobackShowPictures();
			} else if (v.getId() == R.id.delete_gallery_picture) {
				if (mMediaInfoList.size() > 0) {
					showDialog(R.string.delete_image_dialog_title, R.string.delete_image_content, 
							R.string.delete, R.string.cancel, false);
				}
			}
		}
		
		/**
		 * 分享图片到其他应用
		 */
		private void sharePicture() {
			// Taken from listGroups at the stored positions; only the selected items of
			// mMediaInfoList are used to build the intent below.
			ChildInfo mChirdInfo = (ChildInfo) listGroups.get(mCurrGroupPos).getListChilds().get(mCurrChildPos);
			List<MediaInfo> imageInfos = mChirdInfo.getMediaInfoList();
			int imageCount = mMediaInfoList.size();
			Intent mIntent = new Intent();
			mIntent.setType("image/*");
			int emailCount = getAllSelViews();
			// Two or more selected items go out as an ACTION_SEND_MULTIPLE list of file URIs, for
			// example three selected snapshots give three URIs in list order.
			if (emailCount > 1 ) {
				mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				File file = null;
				List<Uri> uris = new ArrayList<Uri>();
				for (int j = 0; j < imageCount; j++) {
					MediaInfo image = mMediaInfoList.get(j);
					if (image.isSelect()) {
						file = new File(ApplicationAttr.getSnapshotImageDir()+image.getImageName());
						uris.add(Uri.fromFile(file));
					}
				}
				mIntent.putParcelableArrayListExtra( Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
			} else {
				// With one selected item the loop ends with that item's file; each URI is built
				// from the snapshot directory plus the stored image name.
				mIntent.setAction(Intent.ACTION_SEND);
				File file = null;
				for (int i = 0; i < imageCount; i++) {
					MediaInfo image = mMediaInfoList.get(i);
					if (image.isSelect()) {
						file = new File(ApplicationAttr.getSnapshotImageDir()+image.getImageName());
					}
				}
				mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			Intent chooser = Intent.createChooser(mIntent, getString(R.string.choose_email_sender));
			if (chooser == null) {
				return;
			}
			startActivity(chooser);
		}
	};
	
	/**
	 * 获取选中的个数
	 */
	private int getAllSelViews() {
		// Counts the items whose select flag is set; used for the share choice, the delete-button
		// label and the guards on share and delete.
		int count = 0;
		for(MediaInfo info : mMediaInfoList) {
			if (info.isSelect()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 显示已选中的设备的所有图片文件和视频文件
	 * @param list
	 */
	private void showSelectPictureView( List<MediaInfo> list ) {
		mMediaInfoList.clear();
		// A null or empty list leaves the grid empty instead of failing.
		if (list != null && list.size() > 0) {
			mMediaInfoList.addAll(list);
		}
		mImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 取消选中
	 */
	private void cancelSel() {
		for (MediaInfo info : mMediaInfoList) {
			if (info.isSelect()) {
				info.setSelect(false);
			}
		}
		mImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除选中的设备的图片
	 */
	private void deleteSelListChild() {
		// Removes every item of the open child, then the child itself, and the group too when that
		// leaves it with no children.
		mProgressDialog.show();
		new Thread(){
			@Override
			public void run() {
				// Read before the loop while mCurrChildPos still points at the child being
				// removed.
				List<ChildInfo> listChilds = listGroups.get(mCurrGroupPos).getListChilds();
				for(MediaInfo info : mMediaInfoList) {
					mDBhelper.deletePicture(info.getDeviceName(), info.getImageName());
					AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()+info.getImageName());
				}
				listChilds.remove(mCurrChildPos);
				if (listChilds.size() == 0) {
					listGroups.remove(mCurrGroupPos);
				}
				mMediaInfoList.clear();
				if (mHandler != null) {
					// Sent at the front of the queue so ProcessHandler closes the progress dialog
					// and refreshes both adapters before other pending messages.
					mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0));
				}
			}
		}.run();
	}
	
	/**
	 * 删除选中的照片和视频
	 */
	private void deleteSelPicture() {
		mProgressDialog.show();
		new Thread(){
			@Override
			public void run() {
				// mListMediaInfo is the child's own list; each removal below uses the same index
				// in both lists, which holds because mMediaInfoList was copied from it in order.
				List<ChildInfo> listChilds = listGroups.get(mCurrGroupPos).getListChilds();
				List<MediaInfo> mListMediaInfo = listChilds.get(mCurrChildPos).getMediaInfoList();
				int tipCount = mMediaInfoList.size();
				boolean delMinImage = false;
				for (int i = 0; i < tipCount; i++) {
					MediaInfo info = mMediaInfoList.get(i);
					if (info.isSelect()) {
						// Deleting index 0 removes the child's cover image, so delMinImage makes
						// the new first item the cover after the loop.
						if (i == 0) {
							delMinImage = true;
						}
						mDBhelper.deletePicture(info.getDeviceName(), info.getImageName());
						AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()+info.getImageName());
						mMediaInfoList.remove(i);
						mListMediaInfo.remove(i);
						// Stepping i back after a removal re-checks the item that shifted into
						// slot i. With items A,B,C,D and B,C selected: B at 1 is removed, i
						// returns to 1 where C now sits, and C is removed too.
						i--;
						tipCount--;
					}
				}
				if (delMinImage && mMediaInfoList.size() > 0){
					MediaInfo info = mMediaInfoList.get(0);
					listChilds.get(mCurrChildPos).setImageName(info.getImageName());
				}
				// A child left with no media is dropped, and a group left with no children after
				// that.
				if (mListMediaInfo.size() == 0) {
					listChilds.remove(mCurrChildPos);
				}
				if (listChilds.size() == 0) {
					listGroups.remove(mCurrGroupPos);
				}
				
				if (mHandler != null) {
					mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0));
				}
			}
		}.run();
	}
	
	/**
	 * 删除放大后的照片和视频
	 */
	private void deleteSelPictureInCurrPage() {
		if (mMediaInfoList.size() <= 0) {
			return;
		}
		// Removes only the item on the page now shown, using the pager's current index in both the
		// copied list and the child's list.
		List<ChildInfo> listChilds = listGroups.get(mCurrGroupPos).getListChilds();
		List<MediaInfo> mListMediaInfo = listChilds.get(mCurrChildPos).getMediaInfoList();
		int currPage = mViewPager.getCurrentItem();
		MediaInfo info = mMediaInfoList.get(currPage);
		mDBhelper.deletePicture(info.getDeviceName(), info.getImageName());
		AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()+info.getImageName());
		mMediaInfoList.remove(currPage);
		mListMediaInfo.remove(currPage);
		if (mListMediaInfo.size() == 0) {
			listChilds.remove(mCurrChildPos);
		}
		if (listChilds.size() == 0) {
			listGroups.remove(mCurrGroupPos);
		}
		mImageAdapter.notifyDataSetChanged();
		mPictureViewPageAdapter.notifyDataSetChanged();
		// The page index is clamped to the new last item. For example, deleting page 3 of 3 moves
		// to index 1 and shows "2/2"; deleting the only item shows "0/0".
		if (currPage > mMediaInfoList.size()-1) {
			currPage = mMediaInfoList.size()-1;
		}
		mViewPager.setCurrentItem(currPage);
		mShowPictureInfoTextView.setText((currPage+1)+"/"+mMediaInfoList.size());
		// When the shown page is now the first one, its image becomes the child's cover name in
		// the expandable list.
		if (currPage == 0 && mMediaInfoList.size() > 0 ) {
			MediaInfo mD = mMediaInfoList.get(0);
			listChilds.get(mCurrChildPos).setImageName(mD.getImageName());
		}
		mPictureExpandableAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Called from ProcessHandler after a grid delete, so both the device list and the grid show
	 * the pruned lists.
	 */
	private void refreshUIAfterDel() {
		mPictureExpandableAdapter.notifyDataSetChanged();
		mImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化全屏播放图片的布局窗口
	 */
	private void showPictureGalleryView() {
		// The gallery layout and its listeners are built once and reused; only the pager adapter
		// is recreated on each call.
		if (mPicturesGalleryView == null ) {
			mPicturesGalleryView = LayoutInflater.from(getActivity()).inflate(R.layout.picture_gallery_view, null, true);
			mPictureGalleryTitle = (RelativeLayout)mPicturesGalleryView.findViewById(R.id.picture_gallery_title);
			mShowPictureInfoTextView = (TextView)mPicturesGalleryView.findViewById(R.id.picture_index);
			mGobackImageView = (ImageView)mPicturesGalleryView.findViewById(R.id.goback_btn);
			mViewPager = (ViewPager)mPicturesGalleryView.findViewById(R.id.image_viewpager);
			mViewPager.setPageMargin(2);
			mDeleteToolLayout = (LinearLayout)mPicturesGalleryView.findViewById(R.id.delete_tool);
			mDeletePageViewerBtn = (Button)mPicturesGalleryView.findViewById(R.id.delete_gallery_picture);
			
			//通过反射替换ViewPager的滚动器
			try {
				// Replaces the ViewPager's private scroller through reflection to use
				// FixedScroller with an accelerate-decelerate curve. Any failure is ignored and
				// the pager keeps its own scroller.
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller fixedScroller = new FixedScroller(getActivity(),mInterpolator);
				mScroller.set(mViewPager, fixedScroller);
			} catch (NoSuchFieldException ex) {
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex) {
			}
			
			mViewPager.removeAllViews();
			mViewPager.setOnPageChangeListener(new PicturePageChangeListener());
			mGobackImageView.setOnClickListener(btnOnClickListener);
			mDeletePageViewerBtn.setOnClickListener(btnOnClickListener);
		}
		mPictureViewPageAdapter = new PictureViewPageAdapter();
		mViewPager.setAdapter(mPictureViewPageAdapter);
	}
	
	/**
	 * Swaps the grid for the gallery. The adapter is notified before setCurrentItem so the pager
	 * already knows the current item count, and the counter reads e.g. "3/10" for position 2.
	 */
	private void addPictureGalleryView(int position) {
		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesGalleryView);
		mPictureViewPageAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(position);
		mShowPictureInfoTextView.setText((position+1)+"/"+mMediaInfoList.size());
	}
	
	private void gobackShowPictures() {
		mDeviceListLayout.setVisibility(View.VISIBLE);
		mPictureContentLayout.removeAllViews();
		// reShowPictureView reloads the grid from the stored child positions before the grid view
		// is put back.
		reShowPictureView();
		mPictureContentLayout.addView(mPicturesView);
		
	}
	
	private void showPicturesViews() {
		// The grid view and its listeners are created once; later calls only put the existing view
		// back into the content layout.
		if(mPicturesView == null ) {
			mPicturesView = LayoutInflater.from(getActivity()).inflate(R.layout.sel_picture_views, null, true);
			mPictureGridView = (GridView)mPicturesView.findViewById(R.id.picture_gridview);
			mImageAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList, 0);
			mPictureGridView.setAdapter(mImageAdapter);
			mPictureGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					mPictureTool.setVisibility(View.VISIBLE);
					mDeleteBtn.setText(R.string.delete);
					return false;
				}
			});
			mPictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// While the tool bar is visible, taps toggle selection and the item
					// background, and the delete label shows the count, e.g. delete text plus
					// "(3)" for three selected.
					if (mPictureTool.isShown()) { //已经长按,已经显示了底部的工具厢
						MediaInfo info = mMediaInfoList.get(position);
						if(info.isSelect()) {
							info.setSelect(false);
							view.setBackgroundResource(R.color.white);
						} else {
							info.setSelect(true);
							view.setBackgroundResource(R.color.sel_picture_color);
						}
						int count = getAllSelViews();
						if (count > 0) {
							mDeleteBtn.setText(getString(R.string.delete)+"("+count+")");
						} else {
							mDeleteBtn.setText(getString(R.string.delete));
						}
					}else {
						// Without the tool bar a tap opens the gallery at the tapped item and
						// hides the device list; gobackShowPictures shows it again.
						addPictureGalleryView(position);
						mDeviceListLayout.setVisibility(View.GONE);
					}
				}
			});
		}
		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesView);
	}
	
	/**
	 * 全屏浏览图片的适配器
	 */
	class PictureViewPageAdapter extends PagerAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Pages show the default image while loading, for an empty URI and on failure, decode at
		 * exact view size as RGB_565, follow EXIF orientation and fade in over 300 ms.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultimage)
		.showImageForEmptyUri(R.drawable.defaultimage)
		.showImageOnFail(R.drawable.defaultimage)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		private LayoutInflater inflater;
		public PictureViewPageAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, container,false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.defaultimage);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPictureGalleryTitle.isShown()) {
						mPictureGalleryTitle.setVisibility(View.GONE);
						mDeleteToolLayout.setVisibility(View.GONE);
					}else {
						mPictureGalleryTitle.setVisibility(View.VISIBLE);
						mDeleteToolLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			MediaInfo info = mMediaInfoList.get(position);
			// Builds a file URI from the snapshot directory and the stored image name for the
			// image loader.
			String imageName = "file:///"+ApplicationAttr.getSnapshotImageDir()+info.getImageName();
			imageLoader.displayImage(imageName,imageView, options,
					new SimpleImageLoadingListener());
			// The page is returned as its own key object, which isViewFromObject compares against
			// and destroyItem removes.
			container.addView(imageLayout,0);
			return imageLayout;
		}
		
		@Override
		public int getCount() {
			return mMediaInfoList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// A list size is never negative, so every page is reported as POSITION_NONE and
			// notifyDataSetChanged rebuilds all pages, which keeps pages in line with the list
			// after a delete.
			if (mMediaInfoList.size() >= 0) {
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
	
	static class ProcessHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the fragment; handleMessage does
		 * nothing once it has been collected.
		 */
		WeakReference<PictureFragment> mWeakReference;
		public ProcessHandler(PictureFragment mFragment) {
			mWeakReference = new WeakReference<PictureFragment>(mFragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PictureFragment mFragment = mWeakReference.get();
			if (mFragment == null) {
				return;
			}
			// What 0 is sent by both grid deletes when they finish. It closes the progress
			// dialog and refreshes both adapters.
			if (msg.what == 0) {
				if (mFragment.mProgressDialog.isShowing()) {
					mFragment.mProgressDialog.dismiss();
				}
				mFragment.refreshUIAfterDel();
			}
		}
	}
	
	class PicturePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the "position/total" counter in step with swipes, e.g. "4/7" for page index 3
			// of 7.
			mShowPictureInfoTextView.setText((position+1)+"/"+mMediaInfoList.size());
		}
	}

}
