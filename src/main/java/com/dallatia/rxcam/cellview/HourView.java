/*
 * Draws a 24-column hour grid with a title row above three recording-type rows (normal, motion
 * detection, alarm), and lets the caller toggle hour cells by touch. Cell size is fixed in the
 * constructor from the screen metrics, and onMeasure reports that grid size whatever the parent
 * asks. Callers load the three byte masks with setHourCellDataAndRefreshUI, which sets each
 * HourCell's selected flag. Touches go through getCellAtPoint and then onTouchCellRefresh. The
 * get*HourBytes methods write the flags back into the same arrays that were passed in.
 */
package com.dallatia.rxcam.cellview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

import java.util.List;

public class HourView extends View {
	
	private static final String TAG = "HourView";
//	  表格内方格宽度	
	private int mCellWidth = 120;
	
//	  表格内方格高度
	private int mCellHeight = 120;
	
	public static final int DEFAULT_BOARD_SIZE = 100;
	
	public static final int PREVIOUS_MOUNT = -1;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;
	
	/** 小时数 */
	public static final int HOURS_SIZE = 24;
	
	/** 类型数 */
	public static final int TYPE_SIZE = 4;
	
	
	private Context mContext;
	
//	  正常录像byte数组
	private byte[] mNormalHourBytes;
//	  移动侦测录像byte数组
	private byte[] mMotionHourBytes;
//	  报警录像byte数组
	private byte[] mAlarmHourBytes;
//	周的抬头
	private List<String> weekTitle = null;
//    背景色	
	private Paint mBackgroundColor;
//	线条颜色		
	private Paint mLinePaint;
	private Paint mWeekTitlePant;
	
	// 选中的颜色
	private Paint mBackgroundColorSelect;
	
//	  网格
	private HourCell[][] mCells = new HourCell[TYPE_SIZE - 1][HOURS_SIZE] ;
//	  控件大小
	private int mWidth = 0;	
	private int mHeight = 0;
	
	/**
	 * Holds the cell found by the last getCellAtPoint call, or null when that touch fell outside
	 * the three type rows; onTouchCellRefresh acts on it.
	 */
	private HourCell mTouchedCell = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public HourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		
		// The context must be an Activity, because it is cast to reach the window manager and read
		// the display size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		//屏幕高度
		int screenHeight = displayMetrics.heightPixels;
		// Cell size depends on the orientation at construction time: portrait uses the screen
		// width and landscape the screen height, subtracts 30dp rounded to pixels, and divides by
		// six. Example: 1080 px at density 3 gives 30*3 + 0.5 = 90.5, truncated to 90, so (1080 -
		// 90) / 6 = 165 px square cells.
		float scale = context.getResources().getDisplayMetrics().density;
		//设置控件尺寸
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mCellWidth = (screenWidth - (int)(30 * scale + 0.5f))/6;
			mCellHeight = mCellWidth;
		}else{
			mCellWidth = (screenHeight - (int)(30 * scale + 0.5f))/6;
			mCellHeight = mCellWidth;
		}
		// On tablets the cell is capped at 50 px square.
		if (AppUtil.isTable && mCellHeight > 50) {
			mCellWidth = 50;
			mCellHeight = 50;
		}
		// With 165 px cells the width is 165*24 + 10 = 3970 px and the height 165*4 + 5 = 665 px;
		// padding is not included here, although drawing offsets by it.
		mWidth = (mCellWidth * HOURS_SIZE) +  1 + 9;
		mHeight = (mCellHeight * TYPE_SIZE) + 5;
		
		// Must run after the cell size is final, since every cell's bounds are computed from
		// mCellWidth and mCellHeight.
		initCells();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 */
	public HourView(Context context) {
		this(context, null);
		mContext = context;
	}

	public void setWeekTitle(List<String> weekTitle) {
		this.weekTitle = weekTitle;
		invalidate();
	}
	
	/**
	 * Initialize the view
	 */
	private void initView() {
		mBackgroundColor = new Paint();
		mBackgroundColor.setColor(getResources().getColor(R.color.calendar_cell_bg));
		
		mBackgroundColorSelect = new Paint();
		mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
		
		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.calendar_line1));
		mLinePaint.setStrokeWidth(2);
		
		mWeekTitlePant = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mWeekTitlePant.setColor(getResources().getColor(R.color.item_text_color));
		mWeekTitlePant.setFakeBoldText(true);
	}
	
	private void initCells() {
		// Starts one cell height below the top padding, leaving the first row for titles, then
		// walks each row left to right, giving each HourCell its own copy of the moving Rect. The
		// type k always equals the row index: 0 normal, 1 motion detection, 2 alarm.
		Rect rect = new Rect(getPaddingLeft(),
				getPaddingTop() + mCellHeight, getPaddingLeft() + mCellWidth,
				(getPaddingTop() + 2 * mCellHeight));
		int k = 3;
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				
				// 0:正常 1:移动侦测 2:报警
				if (i == 0) {
					k = 0;
				} else if (i == 1) {
					k = 1;
				} else if (i == 2) {
					k = 2;
				}
				HourCell cell = new HourCell(i, j,k,new Rect(rect), mContext);
				mCells[i][j] = cell;
				rect.offset(mCellWidth, 0);
			}
			// After each row, move down one cell and reset the left edge to the padding.
			rect.offset(0, mCellHeight);
			rect.left = getPaddingLeft();
			rect.right = getPaddingLeft() + mCellWidth;
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		
		// Ignores the parent's measure specs and always takes the size computed in the
		// constructor.
		setMeasuredDimension(mWidth, mHeight);
		
		// Title text is 30% of the cell height, e.g. 165 * 0.3 = 49.5 px.
		mWeekTitlePant.setTextSize(mCellHeight * 0.3f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
//		绘制背景	
		canvas.drawRect(getPaddingLeft(), 
						getPaddingTop(), 
						mCellWidth * HOURS_SIZE + getPaddingLeft(),
						mCellHeight * TYPE_SIZE + getPaddingTop(), mBackgroundColor);
		
//		绘制星期	
		if(weekTitle != null){
			Rect rec = new Rect(getPaddingLeft(), 
							getPaddingTop(), 
							getPaddingLeft() + mCellWidth, 
							getPaddingTop() + mCellHeight);
			for(String title : weekTitle){
	            // Centres each title in its cell, horizontally by half its measured width and
	            // vertically by half of ascent plus descent; each title moves one cell to the
	            // right.
	            int xPos =  (int) (mWeekTitlePant.measureText(title) / 2.0f) ; 
	            int yPos = (int) ((- mWeekTitlePant.ascent() + mWeekTitlePant.descent()) / 2.0f) ; 
	            canvas.drawText(title, rec.centerX() - xPos, rec.centerY() + yPos, mWeekTitlePant);
	            rec.offset(mCellWidth, 0);
			}
		}
		
		for (HourCell[] cells : mCells) {
			for (HourCell cell : cells) {
				// One shared Paint is recoloured per cell: a selected cell takes its type's
				// colour, and an unselected cell the default timebar colour.
				if (cell.isSelect()) {

					if (cell.getmType() == 0) {
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_normal));
					} else if (cell.getmType() == 1) {
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_motion));
					} else if (cell.getmType() == 2) {
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
					}
				} else {
					mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
				}

				Rect rect = cell.getBound();
				canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, mBackgroundColorSelect);
			}
		}
		
		//绘制线条	
		for(int i = 0; i <= HOURS_SIZE; i++){
			canvas.drawLine(mCellWidth * i + getPaddingLeft() + 0.5f, 
							getPaddingTop(), 
							mCellWidth * i + getPaddingLeft() + 0.5f, 
							mCellHeight* TYPE_SIZE + getPaddingTop(),
							mLinePaint);
		}
		
		// Draws TYPE_SIZE + 1 = 5 horizontal lines, including the one under the title row, shifted
		// half a pixel up.
		for(int i = 0; i <= TYPE_SIZE; i++){
			canvas.drawLine(getPaddingLeft(), 
					mCellHeight * i + getPaddingTop() - 0.5f, 
					mCellWidth * HOURS_SIZE + getPaddingLeft(), 
					mCellHeight * i + getPaddingTop() - 0.5f, 
					mLinePaint);
		}
	}
	
	/**
	 * 根据坐标找到被触摸的网格（cell），保存到mTouchedCell，不在网格内时为null
	 */
	public void getCellAtPoint(int x, int y) {
		
		x -= getPaddingLeft();
		// Integer division turns pixels into cell indices. Row 0 is the title row, so only rows 1
		// to 3 hit a cell, at mCells[yPos - 1]. Example with no padding and 165 px cells: (400,
		// 200) gives column 2, row 1, the normal cell for hour 2; (400, 100) gives row 0 and
		// clears the touched cell.
		int yPos = (y -  getPaddingTop()) / mCellHeight;
		int xPos = x / mCellWidth;
		
		if (xPos >= 0 && xPos < HOURS_SIZE 
				&& yPos >= 1 && yPos < TYPE_SIZE) {
			mTouchedCell = mCells[yPos -1][xPos];
		}else{
			mTouchedCell = null;
		}
	}

	public HourCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(HourCell mTouchedCell) {
		this.mTouchedCell = mTouchedCell;
	}
	
	public void onTouchCellRefresh(){
		// Flips the selection of the cell from the last getCellAtPoint and redraws; nothing
		// happens when that touch missed the grid.
		if(mTouchedCell != null){
			if(mTouchedCell.isSelect()){
				mTouchedCell.setSelect(false);
			}else{
				mTouchedCell.setSelect(true);
			}
			this.invalidate();
		}
	}

	//参数是32个字节数组表示的24小时间数据和对应的类型数据，刷新视图界面。
	public void setHourCellDataAndRefreshUI(byte[] mNormalHourBytes, 
			                                 byte[] mMotionHourBytes, byte[] mAlarmHourBytes) {
		// Keeps the caller's array references; the get*HourBytes methods later write into these
		// same arrays.
		this.mNormalHourBytes = mNormalHourBytes;
		this.mMotionHourBytes = mMotionHourBytes;
		this.mAlarmHourBytes = mAlarmHourBytes;
		
		boolean isSelect;
		
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				isSelect = false;
				// Hour j reads byte 32 - j - 1, so hour 0 is byte 31 and hour 23 is byte 8. A cell
				// is selected only when that byte is the character '1'. A null array leaves its
				// whole row deselected; a non-null one needs at least 32 bytes.
				if((0 == i  && null !=mNormalHourBytes) && '1' == mNormalHourBytes[32 - j -1]){
					isSelect = true;
				}else if((1 == i && null !=mMotionHourBytes) && '1' == mMotionHourBytes[32 - j -1]){
					isSelect = true;
				}else if((2 == i && null != mAlarmHourBytes) && '1' == mAlarmHourBytes[32 - j -1]){
					isSelect = true;
				}
				
				HourCell tmpHourCell = mCells[i][j];
				
				if (tmpHourCell != null) {
					tmpHourCell.setSelect(isSelect);
				}
			}
		}
		
		invalidate(); //UI刷新
	}

	
	/**
	 * 按网格选中状态把24小时数据写回32字节数组，并返回该数组
	 */
	public byte[] getNormalHourBytes() {
		// Only row 0 does any work. Each hour is written back as '1' or '0' at byte 31 - j, and
		// bytes 0 to 7 keep their values. If no normal array was set, nothing is written and null
		// is returned.
		for(int i =0;i<mCells.length;i++){
			int columns = mCells[i].length;
			if(i == 0 && null != mNormalHourBytes){
				for(int j =0;j<columns;j++){
					if(mCells[i][j].isSelect()){ //选中1
						mNormalHourBytes[32 - j -1] = '1';
					}else{ //未选中
						mNormalHourBytes[32 - j -1] = '0';
					}
				}
				break;
			}
		}
		return mNormalHourBytes;
	}
	
	public byte[] getMotionHourBytes() {
		// Works like getNormalHourBytes, using row 1 and the motion array.
		for(int i =0;i<mCells.length;i++){
			int columns = mCells[i].length;
			if(i == 1 && null != mMotionHourBytes){
				for(int j =0;j<columns;j++){
					if(mCells[i][j].isSelect()){ //选中1
						mMotionHourBytes[32 - j -1] = '1';
					}else{ //未选中
						mMotionHourBytes[32 - j -1] = '0';
					}
				}
				break;
			}
		}
		return mMotionHourBytes;
	}
	
	public byte[] getAlarmHourBytes() {
		// Works like getNormalHourBytes, using row 2 and the alarm array.
		for(int i =0;i<mCells.length;i++){
			int columns = mCells[i].length;
			if(i == 2 && null != mAlarmHourBytes){
				for(int j =0;j<columns;j++){
					if(mCells[i][j].isSelect()){ //选中1
						mAlarmHourBytes[32 - j -1] = '1';
					}else{ //未选中
						mAlarmHourBytes[32 - j -1] = '0';
					}
				}
				break;
			}
		}
		return mAlarmHourBytes;
	}
}
