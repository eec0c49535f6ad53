package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.util.Collections;
import java.util.List;

/**
 * One page of the tablet's pager: the video windows of slots page * showViews to
 * page * showViews + showViews - 1 of the DragGridViewAdapter. 1, 4, 9, 16 and 36 windows form a
 * square grid; 6 and 8 put one large window top left with the others down the right and along
 * the bottom.
 * <ul>
 * <li>A tap selects the window (PlayVideoViewerManager.itemPositionClick); in full screen
 * (isShowFullBar) it then sends 142 to show or hide the full-screen tool bar.</li>
 * <li>A double tap shows the window alone (one window per page) and asks for the play type
 * window; a double tap on a single window goes back to the previous window count.</li>
 * <li>A long press picks up a window (isOnTouch, so the pager leaves the touch alone); dropping it
 * on another swaps the two slots, their PlayVideoData and, in playback, their time bars.</li>
 * <li>Channels dragged from the device list (DragPositionListener) highlight the window under
 * them, make room for themselves (onViewDragging) and start playing where they are dropped.</li>
 * </ul>
 */
public class MultiViewLayout extends ViewGroup implements DragExpandableListView.DragPositionListener {

	public boolean isScaledToFull = false;
	public boolean isShowFullBar = false;
	public boolean isOnTouch = false;

	private final int mPage;
	private int mShowViews;
	private Handler mHandler;
	private List<PlayVideoData> mPlayVideoDataList;
	private DragGridViewAdapter mAdapter;
	private PlayVideoViewerManager mManager;
	private boolean isViewPageScrolling = false;
	private boolean isListDragging = false;
	private int mHoverIndex = -1;
	private int mDragIndex = -1;
	private float mDownX;
	private float mDownY;
	private final Rect mRect = new Rect();
	private final Paint mHoverPaint = new Paint();
	private final GestureDetector mGestureDetector;

	public MultiViewLayout(Context context, Handler handler, int page, int showViews,
			List<PlayVideoData> list, DragGridViewAdapter adapter, PlayVideoViewerManager manager) {
		super(context);
		mPage = page;
		mShowViews = showViews;
		init(context, handler, list, adapter, manager);
		setChildrenDrawingOrderEnabled(true);
		mHoverPaint.setStyle(Paint.Style.STROKE);
		mHoverPaint.setStrokeWidth(4);
		mHoverPaint.setColor(0xFFFFA000);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexAt(e.getX(), e.getY());
				if (index >= 0) {
					videoViewClick(index);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isShowFullBar && mHandler != null) {
					mHandler.sendEmptyMessage(142);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int index = indexAt(e.getX(), e.getY());
				if (isScaledToFull) {
					post(new Runnable() {
						@Override
						public void run() {
							mManager.selectedModeAndRefreshViews(mManager.getOldShowViews(), true, false, false);
							mManager.setScaledToFull(false);
						}
					});
				} else if (index >= 0) {
					// The first tap has already selected the window; single view shows its page.
					post(new Runnable() {
						@Override
						public void run() {
							mManager.selectedModeAndRefreshViews(1, true, true, false);
							mManager.setScaledToFull(true);
							mManager.showPlaytypeWindow();
						}
					});
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (isViewPageScrolling) {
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
		fillViews();
	}

	/**
	 * Binds the page to a new handler, slot list, adapter and manager; resizeDragItem then fills
	 * it from the new adapter.
	 */
	public void init(Context context, Handler handler, List<PlayVideoData> list,
			DragGridViewAdapter adapter, PlayVideoViewerManager manager) {
		mHandler = handler;
		mPlayVideoDataList = list;
		mAdapter = adapter;
		mManager = manager;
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
		mManager.itemPositionClick(getCurrPageIndex() + index);
	}

	public void resizeDragItem(int showViews) {
		mShowViews = showViews;
		fillViews();
		requestLayout();
	}

	/**
	 * The side panels changed (0 device list, 1 PTZ, 2 none, 3 full screen), and with them the
	 * page's size: message 137 with this page in arg1 has the page laid out again.
	 */
	public void setShowType(int type) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(137, mPage, type));
		}
	}

	public void setViewPageScrolling(boolean scrolling) {
		isViewPageScrolling = scrolling;
	}

	/**
	 * A channel (or a device's channelCount channels) dragged from the list is over (x, y).
	 */
	@Override
	public void draggingToPosition(int x, int y, boolean isMultiChannel, int channelCount) {
		if (!isListDragging) {
			isListDragging = true;
			mManager.onViewDragging(isMultiChannel, channelCount);
		}
		int index = indexAt(x, y);
		if (index != mHoverIndex) {
			mHoverIndex = index;
			invalidate();
		}
	}

	/**
	 * Channel channel of devName (mulChannels > 1: channels 0 to mulChannels - 1 from the page's
	 * first window) was dropped at (x, y); isSync starts it in synchronous playback.
	 */
	@Override
	public void draggedToPosition(int x, int y, String devName, int channel, int mulChannels,
			boolean isSync) {
		int index = endListDrag(x, y);
		if (index < 0) {
			return;
		}
		int position = getCurrPageIndex() + index;
		if (isSync) {
			mManager.onViewStopDragSync(devName, channel, 1, position, -1, true);
		} else {
			mManager.onViewStopDrag(devName, channel, mulChannels, position, -1, true);
		}
		mManager.itemPositionClick(mulChannels > 1 ? getCurrPageIndex() : position);
	}

	/**
	 * A favourites group was dropped at (x, y): its channels fill the page from its first window.
	 */
	public void draggedToPosition(int x, int y, List<ChildInfo> list) {
		if (endListDrag(x, y) < 0) {
			return;
		}
		int base = getCurrPageIndex();
		int count = Math.min(list.size(), mShowViews);
		for (int i = 0; i < count; i++) {
			ChildInfo child = list.get(i);
			mManager.onViewStopDrag(child.getDeviceName(), child.getChannel(), 1, base + i, -1, true);
		}
		mManager.itemPositionClick(base);
	}

	private int endListDrag(int x, int y) {
		isListDragging = false;
		mHoverIndex = -1;
		invalidate();
		return indexAt(x, y);
	}

	private void fillViews() {
		removeAllViews();
		mHoverIndex = -1;
		isListDragging = false;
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

	/**
	 * Window i's cell in a page of w x h.
	 */
	private void cellRect(int i, int w, int h, Rect out) {
		int n = mShowViews;
		if (n == 6 || n == 8) {
			int g = n / 2;
			int gx, gy, span = 1;
			if (i == 0) {
				gx = 0;
				gy = 0;
				span = g - 1;
			} else if (i < g) {
				gx = g - 1;
				gy = i - 1;
			} else {
				gx = i - g;
				gy = g - 1;
			}
			out.set(gx * w / g, gy * h / g, (gx + span) * w / g, (gy + span) * h / g);
		} else {
			int cols = (int) Math.ceil(Math.sqrt(n));
			int rows = (n + cols - 1) / cols;
			int col = i % cols;
			int row = i / cols;
			out.set(col * w / cols, row * h / rows, (col + 1) * w / cols, (row + 1) * h / rows);
		}
	}

	/**
	 * The index within this page of the window at (x, y), or -1.
	 */
	private int indexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			cellRect(i, getWidth(), getHeight(), mRect);
			if (mRect.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			cellRect(i, w, h, mRect);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mRect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mRect.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			cellRect(i, r - l, b - t, mRect);
			getChildAt(i).layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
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
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHoverIndex >= 0 && mHoverIndex < getChildCount()) {
			cellRect(mHoverIndex, getWidth(), getHeight(), mRect);
			canvas.drawRect(mRect, mHoverPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragIndex >= 0) {
				View view = getChildAt(mDragIndex);
				view.setTranslationX(ev.getX() - mDownX);
				view.setTranslationY(ev.getY() - mDownY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragIndex >= 0) {
				finishDrag(indexAt(ev.getX(), ev.getY()));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragIndex >= 0) {
				finishDrag(-1);
			}
			break;
		default:
			break;
		}
		return true;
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
		mManager.exchangeTimeBarDate(a, b);
		mManager.setCurrPosition(b);
		mManager.itemPositionClick(b);
	}
}
