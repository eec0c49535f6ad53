/*
 * A scroll view for the time bar that turns scroll offsets into a selected time, detects the end
 * of scrolling by polling, and copies scrolling to up to four peer bars when the manager is in
 * sync mode. The five-argument init must run before any scroll, because the scroll and stop
 * handling use the readout, parent handler, util and manager. setTimeBarView supplies the peers.
 * On ACTION_UP a message is posted 20 ms later; ProcessHandler then calls sendMsgAfterStopScroll,
 * which reposts while the offset keeps changing and finishes once two polls see the same x.
 */
package com.dallatia.rxcamhd.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.lang.ref.WeakReference;

public class TimeBarHorizontalScrollView extends HorizontalScrollView {
	
	private static final String TAG = TimeBarHorizontalScrollView.class.getSimpleName();
	private Handler localHandler;
	private int mOldPosX;
	private int mCurrPosX;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private Handler mHandler;
	private boolean isRefresh = false;
	private TimeBarUtil mTimeBarUtil;
	private int mIndex = 0;
	private PlayVideoViewerManager mPlaybackVideoViewerManager;
	private boolean isFirstSyncView = false;
	private float syncDownX = 0;
	private float syncUpX = 0;
	private TimeBarHorizontalScrollView viewOne;
	private TimeBarHorizontalScrollView viewTwo;
	private TimeBarHorizontalScrollView viewThree;
	private TimeBarHorizontalScrollView viewFour;
	
	/**
	 * Holds the view weakly so a pending delayed message does not keep it alive. Messages other
	 * than what 0, or messages arriving after the view is gone, are ignored.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<TimeBarHorizontalScrollView> mWeakReference;
		
		public ProcessHandler(TimeBarHorizontalScrollView mTimeBarHorizontalScrollView) {
			mWeakReference = new WeakReference<TimeBarHorizontalScrollView>(mTimeBarHorizontalScrollView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			TimeBarHorizontalScrollView mTimeBarHorizontalScrollView = mWeakReference.get();
			if (msg.what == 0 && mTimeBarHorizontalScrollView != null) {
				mTimeBarHorizontalScrollView.sendMsgAfterStopScroll();
			}
		}
	}

	private void sendMsgAfterStopScroll() {
		// Two polls 20 ms apart with the same offset mean scrolling has stopped.
		if (mCurrPosX == mOldPosX) {
			// 当不滚动的时候发送停止滚动的消息
			if (mHandler != null) {
				mPlaybackVideoViewerManager.getPlayVideoData(mIndex).setDragingTimeBar(false);
				// Message 1001 is sent only if the touch moved and this bar is the one the user
				// touched. arg1 carries this bar's index, and the drag points are then reset.
				if (syncUpX - syncDownX != 0 && isFirstSyncView) {
					// 只拖动一个的时候才需要计算相对移动距离
					Message message = mHandler.obtainMessage();
					message.what = 1001;
					if (isFirstSyncView) {
						message.arg1 = mIndex;
					}
					mHandler.sendMessage(message);
					syncUpX = 0;
					syncDownX = 0;
				}
			}
			// Cleared so that a later stop caused by a peer's sync is not taken as this bar's own
			// drag.
			isFirstSyncView = false;
		} else {
			// Still moving: poll again and remember this offset for the next comparison.
			sendMessageDelayed();
			mOldPosX = mCurrPosX;
		}
	}

	public TimeBarHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch here means scroll changes are user-driven, so onScrollChanged must act
				// on them. Returning false lets the scroll view do its own scrolling.
				isRefresh = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 拖动结束后发送停止和同步消息
					syncUpX = event.getX();
					sendMessageDelayed();
					if (isFirstSyncView) {
						// When this bar started the drag, the manager is asked to start
						// stop-polling on every bar.
						mPlaybackVideoViewerManager.sendMessageDelayedAll(mIndex);
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					syncDownX = event.getX();
					isFirstSyncView = true;
				}
				return false;
			}
		});
		localHandler = new ProcessHandler(this);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mCurrPosX = l;
		// isRefresh set to true makes this view ignore its own scroll changes.
		if (!isRefresh) {
			if (mTimeBarUtil != null) {
				// The offset becomes the selected time, and the readout is redrawn to show it.
				mTimeBarUtil.setSelectTime(l);
				mShowTimeProgressBar.invalidate();
				// 标记正在拖动时间轴
				mPlaybackVideoViewerManager.getPlayVideoData(mIndex).setDragingTimeBar(true);
				// Each peer is cleared so it handles the change itself. Because scrollTo to the
				// current offset fires no callback, the echo back stops once every bar is at
				// offset l.
				if (mPlaybackVideoViewerManager.isSync()) {
					if (viewOne != null) {
						viewOne.setRefresh(false);
						viewOne.scrollTo(l, t);
					}
					if (viewTwo != null) {
						viewTwo.setRefresh(false);
						viewTwo.scrollTo(l, t);
					}
					if (viewThree != null) {
						viewThree.setRefresh(false);
						viewThree.scrollTo(l, t);
					}
					if (viewFour != null) {
						viewFour.setRefresh(false);
						viewFour.scrollTo(l, t);
					}
				}
			}
		}
	}

	public void init(ShowTimeProgressBar bar, Handler fatherHandler, TimeBarUtil timeBarUtil, int index,
			PlayVideoViewerManager manager) {
		mShowTimeProgressBar = bar;
		mHandler = fatherHandler;
		mTimeBarUtil = timeBarUtil;
		mIndex = index;
		mPlaybackVideoViewerManager = manager;
	}

	public void sendMessageDelayed() {
		if (localHandler != null) {
			// The 20 ms delay is the polling interval used to detect that scrolling has stopped.
			localHandler.sendMessageDelayed(localHandler.obtainMessage(0),
				20L);
		}
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isSyncFresh) {
		this.isRefresh = isSyncFresh;
	}

	public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
		this.mTimeBarUtil = mTimeBarUtil;
	}

	public int getmIndex() {
		return mIndex;
	}
	
	// 设置所有的timeBar的view，用于同步滚动
	public void setTimeBarView(TimeBarHorizontalScrollView viewOne,
			TimeBarHorizontalScrollView viewTwo,
			TimeBarHorizontalScrollView viewThree,
			TimeBarHorizontalScrollView viewFour) {
		this.viewOne = viewOne;
		this.viewTwo = viewTwo;
		this.viewThree = viewThree;
		this.viewFour = viewFour;
	}
	
	
}
