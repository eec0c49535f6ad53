/*
 * A pan-tilt-zoom control panel for a camera view. The constructor inflates ptz_tool_layout into
 * this LinearLayout and wires its buttons. A PlayVideoViewerManager must be attached with
 * setLiveVideoViewerManager before any button is pressed, because every command and every
 * authorization check goes through it. Held direction, zoom, focus and revolve buttons drive
 * PTZCloudListener, which sends operateDirection with the current ptzSpeed and toggles an arrow
 * overlay in the active video view. The seek bar sets ptzSpeed when it is released, and
 * PTZCloudClick switches between the speed and preset panels and sends preset SET or GOTO commands
 * with the typed number.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.owlhd.R;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

public class PTZToolLayout extends LinearLayout{
	
	private static final String TAG = PTZToolLayout.class.getSimpleName();
	private Context mContext;
	private DevicesManager mDevicesManager;

	/**
	 * Receives every PTZ command and answers the channel authorization check. It stays null until
	 * setLiveVideoViewerManager is called.
	 */
	private PlayVideoViewerManager mLiveVideoViewerManager;
	
	private RepeatingImageButton mZoomDown;
	private RepeatingImageButton mZoomUp;
	private RepeatingImageButton mFocusDown;
	private RepeatingImageButton mFocusUp;
	private RepeatingImageButton mIrisDown;
	private RepeatingImageButton mIrisUp;
	private RepeatingImageButton mRightArrow;
	private RepeatingImageButton mRightDownArrow;
	private RepeatingImageButton mRightUpArrow;
	private RepeatingImageButton mLeftArrow;
	private RepeatingImageButton mLeftDownArrow;
	private RepeatingImageButton mLeftUpArrow;
	private RepeatingImageButton mDownArrow;
	private RepeatingImageButton mUpArrow;
	private RepeatingImageButton mRevolve;
	
	private SeekBar mSeekBar;
	private ImageButton mShowSeekbarBtn;
	private ImageButton mShowPointsetBtn;
	private LinearLayout mSeekbarLayout;
	private LinearLayout mPonintSetLayout;
	private EditText mPointsetEdit;
	private Button mPointsetBtn;
	private Button mPointcallBtn;
	
	/**
	 * Direction overlays that live in the current video viewer's layout, not in this panel.
	 * initArrow looks them up again on each repeat from whatever layout getCurrVideoViewerLayout
	 * returns at that moment.
	 */
	private ImageView mArrowLeft;
	private ImageView mArrowLeftUp;
	private ImageView mArrowLeftDown;
	private ImageView mArrowRight;
	private ImageView mArrowRightUp;
	private ImageView mArrowRightDown;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	
	/**
	 * Speed passed with each direction command. It starts at 50, which is also the seek bar's
	 * initial progress, and changes only when the user lets go of the seek bar.
	 */
	private int ptzSpeed = 50;
	

	
	public PTZToolLayout(Context context) {
		this(context, null);
	}
	
	
	
	public PTZToolLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		// Passing true attaches the inflated views as children of this layout, so initView can
		// find them with this.findViewById. initView must therefore run after this inflation.
		LayoutInflater.from(context).inflate(R.layout.ptz_tool_layout, this, true);
	    initView();
	    
	    if (mDevicesManager == null) {
	    	mDevicesManager = DevicesManager.getInstance(mContext);
		}
	}
	
	/**
	 * Binds the panel's widgets by id and attaches listeners. A lookup whose id is missing from
	 * ptz_tool_layout would leave a null field, and the listener call that follows would then
	 * fail.
	 */
	private void initView(){
		mZoomDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_zoom_down);
		mZoomUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_zoom_up);
		mFocusDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_focus_down);
		mFocusUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_focus_up);
		mIrisDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_iris_down);
		mIrisUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_iris_up);
		mRightArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right);
		mRightDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right_down);
		mRightUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right_up);
		mLeftArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left);
		mLeftDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left_down);
		mLeftUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left_up);
		mDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_down);
		mUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_up);
		mRevolve = (RepeatingImageButton) findViewById(R.id.ptz_tool_revolve_imageview);
		mSeekBar = (SeekBar) findViewById(R.id.ptz_tool_seekbar);
		mShowSeekbarBtn = (ImageButton) findViewById(R.id.ptz_tool_seekbar_layout_show);
		mShowPointsetBtn = (ImageButton) findViewById(R.id.ptz_tool_pointset_layout_show);
		mSeekbarLayout = (LinearLayout) findViewById(R.id.ptz_tool_seekbar_layout);
		mPonintSetLayout = (LinearLayout) findViewById(R.id.ptz_tool_pointset_layout);
		mPointsetEdit = (EditText) findViewById(R.id.pointset_text);
		mPointsetBtn = (Button) findViewById(R.id.ptz_tool_set);
		mPointcallBtn = (Button) findViewById(R.id.ptz_tool_call);
		
		// One listener instance is shared by all fifteen repeating buttons, and it tells them
		// apart by view id.
		PTZCloudListener ptzCloudl = new PTZCloudListener();
		mZoomDown.setRepeatListener(ptzCloudl);
		mZoomUp.setRepeatListener(ptzCloudl);
		mFocusDown.setRepeatListener(ptzCloudl);
		mFocusUp.setRepeatListener(ptzCloudl);
		mIrisDown.setRepeatListener(ptzCloudl);
		mIrisUp.setRepeatListener(ptzCloudl);
		mRightArrow.setRepeatListener(ptzCloudl);
		mRightArrow.setRepeatListener(ptzCloudl);
		mRightDownArrow.setRepeatListener(ptzCloudl);
		mRightDownArrow.setRepeatListener(ptzCloudl);
		mRightUpArrow.setRepeatListener(ptzCloudl);
		mRightUpArrow.setRepeatListener(ptzCloudl);
		mLeftArrow.setRepeatListener(ptzCloudl);
		mLeftArrow.setRepeatListener(ptzCloudl);
		mLeftDownArrow.setRepeatListener(ptzCloudl);
		mLeftDownArrow.setRepeatListener(ptzCloudl);
		mLeftUpArrow.setRepeatListener(ptzCloudl);
		mLeftUpArrow.setRepeatListener(ptzCloudl);
		mDownArrow.setRepeatListener(ptzCloudl);
		mDownArrow.setRepeatListener(ptzCloudl);
		mUpArrow.setRepeatListener(ptzCloudl);
		mUpArrow.setRepeatListener(ptzCloudl);
		mRevolve.setRepeatListener(ptzCloudl);
		
		PTZCloudClick ptzCloudClick = new PTZCloudClick();
		mShowSeekbarBtn.setOnClickListener(ptzCloudClick);
		mShowPointsetBtn.setOnClickListener(ptzCloudClick);
		mPointsetBtn.setOnClickListener(ptzCloudClick);
		mPointcallBtn.setOnClickListener(ptzCloudClick);
		// Progress is set before the listener is attached, so this starting value does not pass
		// through onProgressChanged.
		mSeekBar.setProgress(ptzSpeed);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		// The iris buttons are wired like the others but hidden, so no iris command can be sent
		// from this panel as laid out.
		mIrisDown.setVisibility(View.GONE);
		mIrisUp.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up the eight overlay arrows inside the given view. The caller passes the current video
	 * viewer layout, so these fields point at that layout's arrows until the next call.
	 */
	private void initArrow(View view) {
		mArrowLeft = (ImageView) view.findViewById(R.id.arrow_left);
		mArrowLeftUp = (ImageView) view.findViewById(R.id.arrow_left_up);
		mArrowLeftDown = (ImageView) view.findViewById(R.id.arrow_left_down);
		mArrowRight = (ImageView) view.findViewById(R.id.arrow_right);
		mArrowRightUp = (ImageView) view.findViewById(R.id.arrow_right_up);
		mArrowRightDown = (ImageView) view.findViewById(R.id.arrow_right_down);
		mArrowUp = (ImageView) view.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) view.findViewById(R.id.arrow_down);
	}
	
	/**
	 * initArrow must have run first; otherwise these fields are still null.
	 */
	private void hideAllArrow() {
		mArrowLeft.setVisibility(View.GONE);
		mArrowLeftUp.setVisibility(View.GONE);
		mArrowLeftDown.setVisibility(View.GONE);
		mArrowRight.setVisibility(View.GONE);
		mArrowRightUp.setVisibility(View.GONE);
		mArrowRightDown.setVisibility(View.GONE);
		mArrowUp.setVisibility(View.GONE);
		mArrowDown.setVisibility(View.GONE);
	}
	
	/**
	 * Maps a panel button id to its overlay arrow and shows or hides it. The ids of the zoom,
	 * focus, iris and revolve buttons match no branch and change nothing. For example,
	 * ptz_tool_arrow_left_up with flag true makes mArrowLeftUp visible.
	 */
	private void setArrowViewVisible(int id, boolean flag) {
		if (id == R.id.ptz_tool_arrow_right) {
			if (flag) {
				mArrowRight.setVisibility(View.VISIBLE);
			} else {
				mArrowRight.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_right_down) {
			if (flag) {
				mArrowRightDown.setVisibility(View.VISIBLE);
			} else {
				mArrowRightDown.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_right_up) {
			if (flag) {
				mArrowRightUp.setVisibility(View.VISIBLE);
			} else {
				mArrowRightUp.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_left) {
			if (flag) {
				mArrowLeft.setVisibility(View.VISIBLE);
			} else {
				mArrowLeft.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_left_down) {
			if (flag) {
				mArrowLeftDown.setVisibility(View.VISIBLE);
			} else {
				mArrowLeftDown.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_left_up) {
			if (flag) {
				mArrowLeftUp.setVisibility(View.VISIBLE);
			} else {
				mArrowLeftUp.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_down) {
			if (flag) {
				mArrowDown.setVisibility(View.VISIBLE);
			} else {
				mArrowDown.setVisibility(View.GONE);
			}
		}
		if (id == R.id.ptz_tool_arrow_up) {
			if (flag) {
				mArrowUp.setVisibility(View.VISIBLE);
			} else {
				mArrowUp.setVisibility(View.GONE);
			}
		}
	}
	
	public void setLiveVideoViewerManager(PlayVideoViewerManager manager){
		mLiveVideoViewerManager = manager;
	}
	
	/**
	 * Hides the soft keyboard of the focused view before any panel change. The Context must be an
	 * Activity for the getCurrentFocus cast. Nothing happens when the input method is inactive, no
	 * view has focus, or the window token is null.
	 */
	private void hideIME(){
		InputMethodManager inManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inManager.isActive()) {
			View view = ((Activity)mContext).getCurrentFocus();
			if (view != null) {
				IBinder iBinder = view.getApplicationWindowToken();
				if (iBinder != null) {
					inManager.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	
    /**
     * Called repeatedly with down true while a button is held and once with down false on release.
     * Each call sends a command: stop is 1 while held and 0 on release.
     */
    class PTZCloudListener implements RepeatingImageButton.RepeatListener{

		@Override
		public void onRepeat(android.widget.ImageView view, boolean down) {
			// An unauthorized channel gets neither an overlay change nor a command.
			if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ()) {
				return;
			}
			// All arrows are cleared first so that at most one overlay arrow shows. On release the
			// pressed arrow stays hidden: holding up shows mArrowUp, and releasing clears it.
			initArrow(mLiveVideoViewerManager.getCurrVideoViewerLayout());
			hideAllArrow();
			int stop = 0;
			if (down) {
				stop = 1;
				setArrowViewVisible(view.getId(), true);
			} else {
				setArrowViewVisible(view.getId(), false);
				stop = 0;
			}

			// Only the ids of the fifteen panel buttons send a command, and the view id itself
			// tells operateDirection which movement is meant. Example: holding zoom up at speed 50
			// sends (ptz_tool_zoom_up, 50, 1) on each repeat, then (ptz_tool_zoom_up, 50, 0) on
			// release.
			if (view.getId() == R.id.ptz_tool_zoom_down || view.getId() == R.id.ptz_tool_zoom_up
					|| view.getId() == R.id.ptz_tool_focus_down || view.getId() == R.id.ptz_tool_focus_up
					|| view.getId() == R.id.ptz_tool_iris_down || view.getId() == R.id.ptz_tool_iris_up
					|| view.getId() == R.id.ptz_tool_arrow_right || view.getId() == R.id.ptz_tool_arrow_right_down
					|| view.getId() == R.id.ptz_tool_arrow_right_up || view.getId() == R.id.ptz_tool_arrow_left
					|| view.getId() == R.id.ptz_tool_arrow_left_down || view.getId() == R.id.ptz_tool_arrow_left_up
					|| view.getId() == R.id.ptz_tool_arrow_down || view.getId() == R.id.ptz_tool_arrow_up
					|| view.getId() == R.id.ptz_tool_revolve_imageview) 
			{
				mLiveVideoViewerManager.operateDirection(view.getId(),ptzSpeed, stop);
			}

		}
    	
    }
    
    /**
     * Tracks progress while the thumb moves but commits it to ptzSpeed only in
     * onStopTrackingTouch, so commands sent during a drag keep the old speed. totalProgress starts
     * at 50 because this field is initialized after ptzSpeed in declaration order.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        int totalProgress = ptzSpeed;
        // 当进度条的值改变时响应的方法
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // 将移动过程中的值赋予整个变量，不做处理
            totalProgress = progress;
        }
        
        // 当点击seekbar时响应的方法
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        // 当放开seekbar时调用的方法
        public void onStopTrackingTouch(SeekBar seekBar) {
        	ptzSpeed = totalProgress;
		
        }
    };
    
    /**
     * Handles the two panel toggles and the two preset buttons. Each path first hides the soft
     * keyboard.
     */
    class PTZCloudClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			hideIME();
			// Opening either panel closes the other, so these toggles never leave both the speed
			// and preset panels open. A second tap on the same toggle closes its panel.
			if ( view.getId() == R.id.ptz_tool_seekbar_layout_show) {
				if (mSeekbarLayout.getVisibility() != View.VISIBLE) {
					mPonintSetLayout.setVisibility(View.GONE);
					mSeekbarLayout.setVisibility(View.VISIBLE);
				}else {
					mSeekbarLayout.setVisibility(View.GONE);
				}
				
			} else if (view.getId() == R.id.ptz_tool_pointset_layout_show) {
				if (mPonintSetLayout.getVisibility() != View.VISIBLE) {
					mSeekbarLayout.setVisibility(View.GONE);
					mPonintSetLayout.setVisibility(View.VISIBLE);
				}else{
					mPonintSetLayout.setVisibility(View.GONE);
				}
			} 
			else if (view.getId() == R.id.ptz_tool_set) {   //Pointset
				// INVISIBLE hides the preset panel but keeps its space, unlike the GONE used by
				// the toggles. The panel is hidden even when a later check returns early.
				mPonintSetLayout.setVisibility(View.INVISIBLE);
				if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ()) {
					return;
				}
				// The trimmed input must be non-empty and pass AppUtil.checkStrIsNum before it is
				// parsed; otherwise nothing is sent. Example: " 7 " becomes 7 and sends
				// operatePrePoint(ptz_tool_set, "SET", 7, 0).
				String prePoint = mPointsetEdit.getText().toString().trim();
				if (prePoint.length() == 0) {
					return;
				}
				if (!AppUtil.checkStrIsNum(prePoint)) { // 检查是否完全由是数字组成
					return;
				}
				
				int setPosition = Integer.parseInt(prePoint);
				mLiveVideoViewerManager.operatePrePoint(view.getId(), "SET",setPosition,0);
				
			} else if (view.getId() == R.id.ptz_tool_call) {  //Pointcall
				mPonintSetLayout.setVisibility(View.INVISIBLE);
				if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ()) {
					return;
				}
				// Uses the same validation as SET, but the number is sent with "GOTO" to move to
				// that stored preset.
				String preposition = mPointsetEdit.getText().toString().trim();
				if (preposition.length() == 0) {
					return;
				}
				if (!AppUtil.checkStrIsNum(preposition)) { // 检查是否完全由是数字组成
					return;
				}
				
				int callPosition = Integer.parseInt(preposition);
				mLiveVideoViewerManager.operatePrePoint(view.getId(), "GOTO",callPosition,0);
			}
			
		}
    }

}
