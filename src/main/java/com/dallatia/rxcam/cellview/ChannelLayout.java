/*
 * Scrolls a grid of numbered channel squares horizontally and keeps a selection for each channel.
 * ChannelView limits the channel count to 32. It lays the channels out row by row in fixed 44 dp
 * squares, using the given number of rows and as many columns as needed. The selection is loaded
 * from a caller's byte array and written back into that same array. A tap toggles a channel only
 * when the touch goes down and lifts on the same square.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling row(s) of channel cells numbered from 1; a tap selects or clears a
 * channel. The channels come and go as 32 ASCII '0'/'1' bytes (AppUtil.int2Bytes), channel j at
 * index 31 - j.
 */
public class ChannelLayout extends HorizontalScrollView {

	private final ChannelView mChannelView;

	public ChannelLayout(Context context, int rows, int channelNum) {
		super(context);
		mChannelView = new ChannelView(context, rows, channelNum);
		addView(mChannelView);
	}

	public ChannelView getMainView() {
		return mChannelView;
	}

	public static class ChannelView extends View {

		/**
		 * Length of the byte form and also the channel limit.
		 */
		private static final int BYTES_SIZE = 32;

		private final int mRows;
		private final int mColumns;
		private final int mChannelNum;
		private final int mCellSize;
		private final boolean[] mSelected;
		/**
		 * The caller's array itself is kept, and getChannelBytes writes into it.
		 */
		private byte[] mChannelBytes;
		private final Paint mCellPaint = new Paint();
		private final Paint mLinePaint = new Paint();
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The square where the current touch went down, or -1.
		 */
		private int mDownCell = -1;

		ChannelView(Context context, int rows, int channelNum) {
			super(context);
			// Clamped to 0..32; 40 becomes 32 and -3 becomes 0.
			mChannelNum = Math.min(Math.max(channelNum, 0), BYTES_SIZE);
			// At least one row, so the column count below never divides by zero.
			mRows = Math.max(rows, 1);
			// Ceiling division: 10 channels in 3 rows give 4 columns, filled as 4, 4 and 2.
			mColumns = (mChannelNum + mRows - 1) / mRows;
			mCellSize = (int) (44 * getResources().getDisplayMetrics().density);
			mSelected = new boolean[mChannelNum];
			mLinePaint.setColor(Color.GRAY);
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(mCellSize * 0.4f);
		}

		/**
		 * Selects the channels marked '1' in bytes; bytes is kept and written back by
		 * getChannelBytes.
		 */
		public void setChannelCellDataAndRefreshUI(byte[] bytes) {
			mChannelBytes = bytes;
			for (int j = 0; j < mChannelNum; j++) {
				// Channel j reads index 31 - j, so channel 0 is bytes[31]; bytes needs at least 32
				// entries, and null clears every selection.
				mSelected[j] = bytes != null && bytes[BYTES_SIZE - j - 1] == '1';
			}
			invalidate();
		}

		/**
		 * Writes the selection into the bytes given last and returns them.
		 */
		public byte[] getChannelBytes() {
			// If no array was given, null is returned.
			if (mChannelBytes != null) {
				for (int j = 0; j < mChannelNum; j++) {
					mChannelBytes[BYTES_SIZE - j - 1] = (byte) (mSelected[j] ? '1' : '0');
				}
			}
			return mChannelBytes;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The extra pixel keeps the right and bottom lines of the last squares inside the
			// view.
			setMeasuredDimension(mColumns * mCellSize + 1, mRows * mCellSize + 1);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int j = 0; j < mChannelNum; j++) {
				// Row-major order: with 4 columns, channel 5 sits in column 1 of row 1.
				int left = (j % mColumns) * mCellSize;
				int top = (j / mColumns) * mCellSize;
				mCellPaint.setColor(mSelected[j] ? 0xFF00A0E9 : 0xFFE0E0E0);
				canvas.drawRect(left, top, left + mCellSize, top + mCellSize, mCellPaint);
				// Each square draws all four of its edges, so edges shared with a neighbour are
				// drawn twice.
				canvas.drawLine(left, top, left + mCellSize, top, mLinePaint);
				canvas.drawLine(left, top, left, top + mCellSize, mLinePaint);
				canvas.drawLine(left + mCellSize, top, left + mCellSize, top + mCellSize, mLinePaint);
				canvas.drawLine(left, top + mCellSize, left + mCellSize, top + mCellSize, mLinePaint);
				// Centres the text vertically by offsetting the baseline by half the ascent plus
				// descent.
				float y = top + mCellSize / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
				canvas.drawText(String.valueOf(j + 1), left + mCellSize / 2f, y, mTextPaint);
			}
		}

		private int cellAt(float x, float y) {
			int col = (int) (x / mCellSize);
			int row = (int) (y / mCellSize);
			// The sign test is needed because casting to int truncates toward zero, so x = -0.5
			// would otherwise land in column 0.
			if (x < 0 || y < 0 || col >= mColumns || row >= mRows) {
				return -1;
			}
			int j = row * mColumns + col;
			// The last row may be partly empty; a square there past the last channel is no
			// channel.
			return j < mChannelNum ? j : -1;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownCell = cellAt(event.getX(), event.getY());
				// ACTION_DOWN must be consumed, or the ACTION_UP needed for the toggle would not
				// arrive.
				return true;
			case MotionEvent.ACTION_UP:
				int j = cellAt(event.getX(), event.getY());
				// A touch that slides onto another square and lifts there toggles nothing.
				if (j >= 0 && j == mDownCell) {
					mSelected[j] = !mSelected[j];
					invalidate();
				}
				mDownCell = -1;
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancel, such as when the scroll view takes over the move, drops the pending
				// tap.
				mDownCell = -1;
				return true;
			default:
				return true;
			}
		}
	}
}
