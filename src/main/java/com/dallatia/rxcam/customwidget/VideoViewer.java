package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatia.rxcam.util.AppUtil;

/**
 * One video window: a GL surface inside a coloured border (the border marks the selected
 * window), a spinner and tip line while a stream is loading, and a plus button while it is
 * stopped. Its views are built here, so a layout only names the class.
 */
public class VideoViewer extends FrameLayout {

	private static final int COLOR_NORMAL = 0xFF404040;
	private static final int COLOR_SELECTED = 0xFF00A0E9;

	private final OpenGLSurfaceView mGLView;
	private final ProgressBar mLoadingBar;
	private final TextView mTipText;
	private final ViewImageButton mLivePlusImageBtn;
	private int mBgWidth = 0;
	private int mBgHeight = 0;
	private boolean isFixedSize = false;

	public VideoViewer(Context context) {
		this(context, null);
	}

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int border = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		setPadding(border, border, border, border);
		setBackgroundColor(COLOR_NORMAL);

		mGLView = new OpenGLSurfaceView(context);
		addView(mGLView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLoadingBar = new ProgressBar(context);
		mLoadingBar.setVisibility(View.GONE);
		addView(mLoadingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		mTipText = new TextView(context);
		mTipText.setTextColor(Color.WHITE);
		mTipText.setGravity(Gravity.CENTER);
		mTipText.setVisibility(View.GONE);
		addView(mTipText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		mLivePlusImageBtn = new ViewImageButton(context);
		mLivePlusImageBtn.setText("+");
		mLivePlusImageBtn.setBackgroundColor(Color.TRANSPARENT);
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		addView(mLivePlusImageBtn, new LayoutParams(size, size, Gravity.CENTER));
		// On the tablet windows are filled by dragging from the device list, so the plus only marks
		// an empty window and lets touches through to the grid.
		if (AppUtil.isTable) {
			mLivePlusImageBtn.setClickable(false);
		}
	}

	public ImageButton getmLivePlusImageBtn() {
		return mLivePlusImageBtn;
	}

	/**
	 * true gives the normal border, false the border of the selected window.
	 */
	public void setBgColor(boolean normal) {
		setBackgroundColor(normal ? COLOR_NORMAL : COLOR_SELECTED);
	}

	/**
	 * With fixed true the window keeps width x height whatever its parent offers; false returns it
	 * to the size its parent gives.
	 */
	public void setBgWidthHeight(int width, int height, boolean fixed) {
		mBgWidth = width;
		mBgHeight = height;
		isFixedSize = fixed;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isFixedSize && mBgWidth > 0 && mBgHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBgWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBgHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Asks the renderer for the next frame of the stream set by playRefresh.
	 */
	public void draw() {
		mGLView.DrawFrame();
	}

	/**
	 * The stream of dvrId/channel is playing: its frames are drawn from now on.
	 */
	public void playRefresh(int dvrId, int channel, String tip) {
		mLoadingBar.setVisibility(View.GONE);
		mLivePlusImageBtn.setVisibility(View.GONE);
		showTip(tip);
		mGLView.setRenderDevice(dvrId, channel);
		mGLView.setClearFlag(false);
	}

	/**
	 * A stream is being opened: the spinner and the tip show over a cleared picture.
	 */
	public void loadingRefresh(int dvrId, int channel, String tip) {
		mLoadingBar.setVisibility(View.VISIBLE);
		mLivePlusImageBtn.setVisibility(View.GONE);
		showTip(tip);
		mGLView.setRenderDevice(dvrId, channel);
		mGLView.setClearFlag(true);
	}

	/**
	 * No stream: the picture is cleared and the plus button shows.
	 */
	public void stopRefresh(int dvrId, int channel) {
		mLoadingBar.setVisibility(View.GONE);
		mTipText.setVisibility(View.GONE);
		mLivePlusImageBtn.setVisibility(View.VISIBLE);
		mGLView.setRenderDevice(-1, -1);
		mGLView.setClearFlag(true);
	}

	private void showTip(String tip) {
		mTipText.setText(tip == null ? "" : tip);
		mTipText.setVisibility(tip == null ? View.GONE : View.VISIBLE);
	}
}
