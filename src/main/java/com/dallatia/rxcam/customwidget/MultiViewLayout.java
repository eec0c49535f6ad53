package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One page of the phone's live pager: the video windows of slots page * showViews to
 * page * showViews + showViews - 1 of the DragGridViewAdapter, in a square grid.
 * <ul>
 * <li>A tap selects the window under it (itemPositionClick with the slot) and then sends 152.</li>
 * <li>A double tap enlarges the window to the whole page ("full screen": the page's windows lie
 * side by side, one shown at a time, and a swipe moves to the next one), sending 119 and 151; a
 * double tap in full screen restores the grid and sends 120.</li>
 * <li>A swipe in full screen to another window sends 150 with arg1 = the slot left and arg2 = the
 * slot shown, then selects it. A swipe past the first or last window leaves the page to the pager,
 * with mNextView 0 (to the previous page) or 2 (to the next).</li>
 * <li>A long press picks up a window; dropping it on another swaps the two slots (views and
 * PlayVideoData), then calls itemsCountChange with the new slot and selects it.</li>
 * <li>A touch forwarded from a plus button (isClickPlusImageBtn) only selects the window.</li>
 * </ul>
 */
public class MultiViewLayout extends ViewGroup {

	public boolean isClickPlusImageBtn = false;
	public boolean isScaledToFull = false;
	/** True while a window is being dragged, so the pager leaves the touch to this page. */
	public boolean isOnTouch = false;
	/** The pager sets 1 when it selects this page; a full-screen swipe off it sets 0 or 2. */
	public int mNextView = 1;

	private final int mPage;
	private int mShowViews;
	private final ArrayList<PlayVideoData> mPlayVideoDataList;
	private DragGridViewAdapter mAdapter;
	private OnDragMultiViewListener mListener;
	private Handler mHandler;
	private boolean isViewPageScrolling = false;
	private boolean isFullLayout = false;
	private int mFullItem = 0;
	private int mDragIndex = -1;
	private float mDownX;
	private float mDownY;
	private final GestureDetector mGestureDetector;

	public interface OnDragMultiViewListener {
		/** A window was selected; position is its slot. */
		void itemPositionClick(int position);

		/** The selected window moved to slot position. */
		void itemsCountChange(int position);
	}

	public MultiViewLayout(Context context, int page, int showViews, ArrayList<PlayVideoData> list) {
		super(context);
		mPage = page;
		mShowViews = showViews;
		mPlayVideoDataList = list;
		setChildrenDrawingOrderEnabled(true);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!isFullLayout) {
					int index = indexAt(e.getX(), e.getY());
					if (index >= 0) {
						videoViewClick(index);
					}
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				sendMessage(152, 0, 0);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isFullLayout) {
					resizeDragItemByNormalScreen();
					isScaledToFull = false;
					sendMessage(120, 0, 0);
				} else {
					// The first tap has already selected the window.
					int index = indexAt(e.getX(), e.getY());
					if (index >= 0) {
						setViewPagerCurrentItem(index);
						isScaledToFull = true;
						resizeDragItemByFullScreen(true);
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (isFullLayout || isViewPageScrolling) {
					return;
				}
				int index = indexAt(e.getX(), e.getY());
				if (index >= 0) {
					videoViewClick(index);
					mDragIndex = index;
					isOnTouch = true;
					invalidate();
				}
			}
		});
	}

	public void setAdapter(DragGridViewAdapter adapter) {
		mAdapter = adapter;
		fillViews();
	}

	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		mListener = listener;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * The slot of this page's first window.
	 */
	public int getCurrPageIndex() {
		return mPage * mShowViews;
	}

	/**
	 * Selects the window at index within this page.
	 */
	public void videoViewClick(int index) {
		if (mListener != null) {
			mListener.itemPositionClick(getCurrPageIndex() + index);
		}
	}

	/**
	 * Shows showViews windows on this page from now on.
	 */
	public void resizeDragItem(int showViews) {
		mShowViews = showViews;
		if (mFullItem >= showViews) {
			mFullItem = 0;
		}
		fillViews();
		requestLayout();
	}

	/**
	 * Lays the windows out page-sized, side by side, showing the one set by
	 * setViewPagerCurrentItem. With notify (the page the user enlarged) it sends 119, so the other
	 * pages follow, and 151.
	 */
	public void resizeDragItemByFullScreen(boolean notify) {
		isFullLayout = true;
		requestLayout();
		if (notify) {
			sendMessage(119, 0, 0);
			sendMessage(151, 0, 0);
		}
	}

	public void resizeDragItemByNormalScreen() {
		isFullLayout = false;
		scrollTo(0, 0);
		requestLayout();
	}

	public boolean isScaledToFull() {
		return isScaledToFull;
	}

	/**
	 * The window of the given slot.
	 */
	public VideoViewerLayout obtainView(int position) {
		return mAdapter == null ? null : (VideoViewerLayout) mAdapter.getItem(position);
	}

	/**
	 * Whether the window at index within this page has a stream in use.
	 */
	public boolean isUseVideoView(int index) {
		int pos = getCurrPageIndex() + index;
		return index >= 0 && pos < mPlayVideoDataList.size() && mPlayVideoDataList.get(pos).isUsed();
	}

	public void setViewPageScrolling(boolean scrolling) {
		isViewPageScrolling = scrolling;
	}

	/**
	 * The window (index within this page) shown in full screen.
	 */
	public void setViewPagerCurrentItem(int index) {
		if (index >= 0 && index < mShowViews) {
			mFullItem = index;
		}
		if (isFullLayout) {
			scrollTo(mFullItem * getWidth(), 0);
		}
	}

	private void fillViews() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int start = getCurrPageIndex();
		for (int i = 0; i < mShowViews; i++) {
			View view = mAdapter.getItem(start + i);
			if (view == null) {
				break;
			}
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			view.setTranslationX(0);
			view.setTranslationY(0);
			addView(view);
		}
	}

	private int columns() {
		return (int) Math.ceil(Math.sqrt(mShowViews));
	}

	private int rows() {
		int cols = columns();
		return (mShowViews + cols - 1) / cols;
	}

	/**
	 * The index within this page of the window at (x, y), or -1.
	 */
	private int indexAt(float x, float y) {
		int count = getChildCount();
		if (count == 0) {
			return -1;
		}
		if (isFullLayout) {
			return Math.min(mFullItem, count - 1);
		}
		int w = getWidth();
		int h = getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return -1;
		}
		int cols = columns();
		int index = (int) (y * rows() / h) * cols + (int) (x * cols / w);
		return index < count ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cols = isFullLayout ? 1 : columns();
		int rows = isFullLayout ? 1 : rows();
		int cw = MeasureSpec.makeMeasureSpec(w / cols, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(h / rows, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int count = getChildCount();
		if (isFullLayout) {
			for (int i = 0; i < count; i++) {
				getChildAt(i).layout(i * w, 0, (i + 1) * w, h);
			}
			scrollTo(mFullItem * w, 0);
		} else {
			int cols = columns();
			int rows = rows();
			for (int i = 0; i < count; i++) {
				int col = i % cols;
				int row = i / cols;
				getChildAt(i).layout(col * w / cols, row * h / rows, (col + 1) * w / cols,
						(row + 1) * h / rows);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged window is drawn last, above the others.
		if (mDragIndex < 0 || mDragIndex >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return mDragIndex;
		}
		return i >= mDragIndex ? i + 1 : i;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!isFullLayout) {
			return false;
		}
		return direction < 0 ? mFullItem > 0 : mFullItem < getChildCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isClickPlusImageBtn) {
			isClickPlusImageBtn = false;
			int index = indexAt(ev.getX(), ev.getY());
			if (index >= 0) {
				videoViewClick(index);
			}
			return true;
		}
		mGestureDetector.onTouchEvent(ev);
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragIndex >= 0) {
				View view = getChildAt(mDragIndex);
				view.setTranslationX(dx);
				view.setTranslationY(ev.getY() - mDownY);
			} else if (isFullLayout) {
				int max = (getChildCount() - 1) * getWidth();
				int x = (int) (mFullItem * getWidth() - dx);
				scrollTo(Math.max(0, Math.min(max, x)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragIndex >= 0) {
				finishDrag(indexAt(ev.getX(), ev.getY()));
			} else if (isFullLayout) {
				settleFullItem(dx);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragIndex >= 0) {
				finishDrag(-1);
			} else if (isFullLayout) {
				// The pager took the swipe: this page is left past its first or last window.
				if (dx > 0 && mFullItem == 0) {
					mNextView = 0;
				} else if (dx < 0 && mFullItem == getChildCount() - 1) {
					mNextView = 2;
				}
				scrollTo(mFullItem * getWidth(), 0);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void settleFullItem(float dx) {
		int old = mFullItem;
		int w = getWidth();
		if (dx < -w / 4 && old < getChildCount() - 1) {
			mFullItem = old + 1;
		} else if (dx > w / 4 && old > 0) {
			mFullItem = old - 1;
		}
		scrollTo(mFullItem * w, 0);
		if (mFullItem != old) {
			sendMessage(150, getCurrPageIndex() + old, getCurrPageIndex() + mFullItem);
			videoViewClick(mFullItem);
		}
	}

	private void finishDrag(int target) {
		int from = mDragIndex;
		View view = getChildAt(from);
		view.setTranslationX(0);
		view.setTranslationY(0);
		mDragIndex = -1;
		isOnTouch = false;
		invalidate();
		if (target < 0 || target == from) {
			return;
		}
		int a = getCurrPageIndex() + from;
		int b = getCurrPageIndex() + target;
		mAdapter.exchange(a, b);
		Collections.swap(mPlayVideoDataList, a, b);
		fillViews();
		if (mListener != null) {
			mListener.itemsCountChange(b);
		}
		videoViewClick(target);
	}

	private void sendMessage(int what, int arg1, int arg2) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
		}
	}
}
