/*
 * Hosts a VideoViewer inside an inflated layout and lets callers detach and re-attach it, together
 * with a second overlay view that moves with it. The constructor picks one of two modes from
 * AppUtil.isTable. When it is false, the container is a RelativeLayout whose overlay is the PTZ
 * arrow tool; its four repeating buttons report presses to a Handler the caller supplies. When it
 * is true, the container is a FrameLayout whose overlay is the show_image ImageView.
 * pushVideoViewer and popVideoViewer add and remove the viewer and its overlay as a pair, and
 * videoViewerDraw draws only while the viewer is attached.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

public class VideoViewerLayout extends FrameLayout {
	private static final String TAG = "VideoViewerLayout";
	/**
	 * Public, and replaced by the one-argument pushVideoViewer, so getVideoViewer returns
	 * whichever viewer was pushed last.
	 */
	public VideoViewer videoViewer = null;
	public RelativeLayout mVideoLayout = null;
	public FrameLayout mFrameLayout = null;
	/**
	 * Found only when AppUtil.isTable is true and stays null otherwise, so hideImage, showImage
	 * and the table-mode push need that mode.
	 */
	private ImageView showImageView = null;
	private RelativeLayout.LayoutParams layoutParam;
	private FrameLayout.LayoutParams tableLayoutParam;
	
	/**
	 * Found only when AppUtil.isTable is false, so hidePTZArrowTool and showPTZArrowTool need that
	 * mode.
	 */
	private RelativeLayout mPTZArrowTooLayout;
	private RepeatingImageButton arrowupBtn;
	private RepeatingImageButton arrowdownBtn;
	private RepeatingImageButton arrowleftBtn;
	private RepeatingImageButton arrowrightBtn;
	
	/**
	 * Receives the PTZ arrow messages; until setmHandler is called, arrow presses are dropped.
	 */
	private Handler mHandler;

	public VideoViewerLayout(Context context) {
		this(context, null);
	}

	public VideoViewerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.videoviewer_layout, this,
				true);
		videoViewer = (VideoViewer) findViewById(R.id.videoviewer_layout);

		// Both branches look up the same id but cast it differently, so the inflated layout must
		// match the mode or the cast throws ClassCastException.
		if (!AppUtil.isTable) {
			mVideoLayout = (RelativeLayout) findViewById(R.id.vlayout_framelayout);
			layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			initPTZArrowLayout();
		} else {
			mFrameLayout = (FrameLayout) findViewById(R.id.vlayout_framelayout);
			tableLayoutParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			showImageView = (ImageView) findViewById(R.id.show_image);
		}
	}
	
	public void initPTZArrowLayout() {
		// One listener instance serves all four buttons and tells them apart by view id.
		PTZArrowListener ptzArrowListener = new PTZArrowListener();
	    mPTZArrowTooLayout = (RelativeLayout)findViewById(R.id.ptz_arrow_tool_layout);
	    arrowupBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowup_btn);
	    arrowupBtn.setRepeatListener(ptzArrowListener);
	    arrowdownBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowdown_btn);
	    arrowdownBtn.setRepeatListener(ptzArrowListener);
	    arrowleftBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowleft_btn);
	    arrowleftBtn.setRepeatListener(ptzArrowListener);
	    arrowrightBtn = (RepeatingImageButton)findViewById(R.id.ptzarrowright_btn);
	    arrowrightBtn.setRepeatListener(ptzArrowListener);
	}
	
	public void hidePTZArrowTool() {
		mPTZArrowTooLayout.setVisibility(GONE);
	}
	
	public void showPTZArrowTool() {
		mPTZArrowTooLayout.setVisibility(VISIBLE);
	}
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/*
	 * set background color.
	 */
	public void setBgColor(boolean hasAudio) {
		videoViewer.setBgColor(hasAudio);
	}

	public void pushVideoViewer() {
		// addView throws if the child already has a parent, so a missing or already attached
		// viewer makes this a no-op.
		if (videoViewer == null || videoViewer.getParent() != null) {
			return;
		}
		// Resets the background size with the flag off before re-attaching; setPopVideoViewer sets
		// a real size with the flag on.
		videoViewer.setBgWidthHeight(0, 0, false);
		if (!AppUtil.isTable) {
			// The viewer is added before the overlay so the overlay is drawn above it.
			mVideoLayout.addView(videoViewer, layoutParam);
			mVideoLayout.addView(mPTZArrowTooLayout);
		} else {
			mFrameLayout.addView(videoViewer, tableLayoutParam);
			mFrameLayout.addView(showImageView, tableLayoutParam);
		}
	}

	public void pushVideoViewer(VideoViewer videoViewer2) {
		if (videoViewer2 == null || videoViewer2.getParent() != null) {
			return;
		}
		// Unlike the no-argument form, this swaps in a different viewer and leaves its background
		// size as it was.
		videoViewer = videoViewer2;
		if (!AppUtil.isTable) {
			mVideoLayout.addView(videoViewer2, layoutParam);
			mVideoLayout.addView(mPTZArrowTooLayout);
		} else {
			mFrameLayout.addView(videoViewer2, tableLayoutParam);
			mFrameLayout.addView(showImageView, tableLayoutParam);
		}
	}

	public void setPopVideoViewer(int width, int height) {
		videoViewer.setBgWidthHeight(width, height, true);
	}

	/**
	 * Removes the same two views that push adds; removing a view that is not a child has no
	 * effect, so a repeated call is harmless.
	 */
	public void popVideoViewer() {
		if (!AppUtil.isTable) {
			mVideoLayout.removeView(videoViewer);
			mVideoLayout.removeView(mPTZArrowTooLayout);
		} else {
			mFrameLayout.removeView(videoViewer);
			mFrameLayout.removeView(showImageView);
		}
	}

	public VideoViewer getVideoViewer() {
		return videoViewer;
	}

	public void videoViewerDraw() {
		// Skips drawing when the viewer is absent or popped, so only an attached viewer is drawn.
		if (videoViewer == null || videoViewer.getParent() == null) {
			return;
		}
		videoViewer.draw();
	}

	public ImageView getShowImageView() {
		return showImageView;
	}

	public void hideImage() {
		showImageView.setVisibility(GONE);
	}

	public void showImage() {
		showImageView.setVisibility(VISIBLE);
	}
	
	/**
	 * Maps each arrow to a message code: 112 up, 113 down, 114 left, 115 right. arg1 is 1 when
	 * start is true and 0 otherwise, and arg2 is always 0, so onRepeat(left, false) sends what 114
	 * with arg1 0. Any other view id sends nothing.
	 */
	class PTZArrowListener implements RepeatingImageButton.RepeatListener {
        public void onRepeat(ImageView view, boolean start) 
        {
        	if (mHandler == null) return;
        	if (view.getId() == R.id.ptzarrowup_btn)
        	{
        		Message msg = mHandler.obtainMessage(112, start ? 1 : 0,0);
    		    mHandler.sendMessage(msg); 
        	}
        	else if (view.getId() == R.id.ptzarrowdown_btn)
        	{
        		Message msg = mHandler.obtainMessage(113, start ? 1 : 0,0);
    		    mHandler.sendMessage(msg); 
        	}
        	else if (view.getId() == R.id.ptzarrowleft_btn)
        	{
        		Message msg = mHandler.obtainMessage(114, start ? 1 : 0,0);
    		    mHandler.sendMessage(msg); 
        	}
        	else if (view.getId() == R.id.ptzarrowright_btn)
        	{
        		Message msg = mHandler.obtainMessage(115, start ? 1 : 0,0);
    		    mHandler.sendMessage(msg); 
        	}
        }
    };
}
