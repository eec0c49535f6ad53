/*
 * Shows one month as a 7 by 7 grid: row 0 holds the weekday names and the rows below hold the
 * days. mMonth always points at day 1 of the shown month. buildCells makes one Cell per day, and
 * placeCells computes each cell's rectangle from the view size. Cells are placed again in
 * onSizeChanged, because the first call runs before the view has a size. Every month change goes
 * through changeMonth, which rebuilds the cells, drops the touched cell and then calls the
 * listener. onDraw paints in layers: background, names, marks, numbers, grid lines and, last, the
 * touched frame.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dallatia.rxcam.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid: a row of weekday names, then the days in weeks starting on Sunday. Days set in
 * setMonthData's mask (bit 0 = day 1) are filled in the recording colour; the touched day is
 * framed.
 */
public class CalendarView extends View {

	private static final int COLUMNS = 7;
	/**
	 * One weekday row plus room for up to six weeks.
	 */
	private static final int ROWS = 7;

	/**
	 * Kept on day 1, so DAY_OF_WEEK gives the weekday that the month starts on.
	 */
	private final Calendar mMonth = Calendar.getInstance();
	/**
	 * Index d - 1 holds day d; setmTouchedCell(long) looks days up by that index.
	 */
	private final List<Cell> mCells = new ArrayList<Cell>();
	private Cell mTouchedCell = null;
	private OnMonthChangeListener mMonthChangeListener;
	private final String[] mWeekNames = new String[COLUMNS];
	private final Paint mBgPaint = new Paint();
	private final Paint mLinePaint = new Paint();
	private final Paint mMarkPaint = new Paint();
	private final Paint mTouchPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		// getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), so the loop copies
		// Sunday into column 0.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < COLUMNS; i++) {
			mWeekNames[i] = names[Calendar.SUNDAY + i];
		}
		mBgPaint.setColor(getResources().getColor(R.color.calendar_cell_bg));
		mLinePaint.setColor(getResources().getColor(R.color.calendar_line1));
		mMarkPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
		mTouchPaint.setColor(0xFFFF6000);
		mTouchPaint.setStyle(Paint.Style.STROKE);
		mTouchPaint.setStrokeWidth(4);
		mTextPaint.setColor(getResources().getColor(R.color.item_text_color));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// At this point the view has no size, so every bound is empty until onSizeChanged places
		// the cells.
		buildCells();
	}

	public int getYear() {
		return mMonth.get(Calendar.YEAR);
	}

	/**
	 * 1 to 12.
	 */
	public int getMonth() {
		return mMonth.get(Calendar.MONTH) + 1;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	/**
	 * Marks the days whose bit is set (bit 0 = day 1); 0 clears the marks.
	 */
	public void setMonthData(int days) {
		for (Cell cell : mCells) {
			// Day d reads bit d - 1; with days = 5 (binary 101), days 1 and 3 are marked and day 2
			// is not.
			cell.mFlag = ((days >> (cell.getDayOfMonth() - 1)) & 1) == 1;
		}
		invalidate();
	}

	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(Cell cell) {
		mTouchedCell = cell;
		invalidate();
	}

	/**
	 * Shows the month of time (milliseconds) with its day touched; a different month is announced
	 * to the month change listener first.
	 */
	public void setmTouchedCell(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (c.get(Calendar.YEAR) != getYear() || c.get(Calendar.MONTH) + 1 != getMonth()) {
			// Day 1 keeps the invariant on mMonth.
			mMonth.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
			// The cells are rebuilt before the lookup below, so the index refers to the new month;
			// the listener fires before the day is touched.
			changeMonth();
		}
		setmTouchedCell(mCells.get(c.get(Calendar.DAY_OF_MONTH) - 1));
	}

	/**
	 * Moves by delta months and tells the month change listener.
	 */
	void addMonth(int delta) {
		// Calendar.add carries into the year: January with delta -1 becomes December of the
		// previous year, still on day 1.
		mMonth.add(Calendar.MONTH, delta);
		changeMonth();
	}

	private void changeMonth() {
		// buildCells replaces every Cell, so the old reference would point to a cell that is no
		// longer drawn or hit-tested.
		mTouchedCell = null;
		buildCells();
		requestLayout();
		invalidate();
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	/**
	 * The day at (x, y), or null.
	 */
	Cell getCellAtPoint(int x, int y) {
		for (Cell cell : mCells) {
			if (cell.mBound.contains(x, y)) {
				return cell;
			}
		}
		return null;
	}

	private void buildCells() {
		mCells.clear();
		// 0 when the month starts on Sunday, 6 when it starts on Saturday.
		int offset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			// Each cell gets its own Rect, because placeCells sets the bounds of each one
			// separately.
			mCells.add(new Cell(getYear(), getMonth(), d, new Rect()));
		}
		placeCells(offset);
	}

	private void placeCells(int offset) {
		// Integer division; leftover pixels at the right and bottom edges stay outside the grid.
		int cw = getWidth() / COLUMNS;
		int ch = getHeight() / ROWS;
		for (Cell cell : mCells) {
			// Day 1 of a month starting on Wednesday (offset 3) gives i = 3, so column 3 and row
			// 1; day 10 gives i = 12, so column 5 and row 2.
			int i = offset + cell.getDayOfMonth() - 1;
			int left = (i % COLUMNS) * cw;
			// The + 1 skips row 0, which holds the weekday names.
			int top = (i / COLUMNS + 1) * ch;
			cell.mBound.set(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width defaults to 280 dp unless the parent fixes it; the height asks for three
		// quarters of the width.
		int w = getDefaultSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
		setMeasuredDimension(w, resolveSize(w * 3 / 4, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeCells(mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int cw = w / COLUMNS;
		int ch = h / ROWS;
		canvas.drawRect(0, 0, w, h, mBgPaint);
		mTextPaint.setTextSize(ch * 0.4f);
		// Half of the ascent plus descent; adding this to a centre y puts the text's middle on
		// that line.
		float textDy = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(mWeekNames[i], i * cw + cw / 2f, ch / 2f + textDy, mTextPaint);
		}
		for (Cell cell : mCells) {
			Rect r = cell.mBound;
			if (cell.getFlag()) {
				// The mark is drawn before the number so the number stays visible on top of it.
				canvas.drawRect(r, mMarkPaint);
			}
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), r.exactCenterX(), r.exactCenterY() + textDy,
					mTextPaint);
		}
		for (int i = 1; i < ROWS; i++) {
			canvas.drawLine(0, i * ch, w, i * ch, mLinePaint);
		}
		for (int i = 1; i < COLUMNS; i++) {
			// The vertical lines start at ch, so the weekday row has no column dividers.
			canvas.drawLine(i * cw, ch, i * cw, h, mLinePaint);
		}
		if (mTouchedCell != null) {
			// Drawn after the grid lines so the frame is not covered by them.
			canvas.drawRect(mTouchedCell.mBound, mTouchPaint);
		}
	}
}
