/*
 * Plays one recorded video file into an OpenGL surface view, with controls for play and pause,
 * stop, slow and fast speed, frame step, sound, snapshot and seeking. In onResume the activity
 * registers with the shared DataUpdater, and each viewUpdate callback runs startRender. That polls
 * the player's timestamp and posts message 403 to ProcessHandler, which moves the seek bar on the
 * handler's thread; playback start posts 401 or 402, and media end posts 404. Portrait and
 * landscape have separate widget sets: the getLocal… helpers pick the set for the current
 * orientation, and onConfigurationChanged rebuilds the layout and moves the GL view. While the
 * activity is in the foreground, a background loop clears the seek-filter fields every 1.5
 * seconds.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoPlayActivity extends AppBaseActivity implements DataObserver {
	
	/**
	 * A touch whose horizontal movement between down and up is under this many pixels counts as a
	 * tap in dispatchTouchEvent.
	 */
	private final int FLING_MIN_DISTANCE = 5;
	/**
	 * X position of the last ACTION_DOWN, compared against the ACTION_UP position.
	 */
	private float rawX;
	
	private static final String TAG = "VideoPlayActivity";
	
	private LinearLayout.LayoutParams layoutParams;

	private SCMediaPlayer scMediaPlayer = null;	
	/**
	 * PLAY and PAUSE are both true and NotPlay is false; they only make boolean arguments and
	 * assignments read as states.
	 */
	private final boolean PLAY = true;
	private final boolean NotPlay = !PLAY;
	private final boolean PAUSE = true;

	/**
	 * Set when the slow or fast button leaves a label other than x1; while set, a play click
	 * resets speed instead of resuming. Only mediaStop clears it.
	 */
	private boolean isPlayingFF = false;
	/**
	 * Set by the step button; videoPlayFF uses it to reapply the limit speed once when a speed
	 * click would go past either end.
	 */
	private boolean isPlaystep = false;
	
	/**
	 * One minute and one hour in milliseconds; formatTime uses them to choose its output shape.
	 */
	private int microSeconds = 60 * 1000;
	private int microMinutes = 60 * 60 * 1000;
	
	private LinearLayout videoPlay_menu_layout_seekbar_land;
	private LinearLayout videoPlay_menu_layout_bottom_land;
	
	private RelativeLayout videoPlay_menu_layout_land;
	public  OpenGLSurfaceView mGLView;
	private boolean AudioIsOpen = false; 
	/**
	 * True while the user holds the seek bar thumb; startTimeBarRefreshThread skips polling during
	 * a drag.
	 */
	private boolean isDraging = false;		
	/**
	 * Volatile because the reset loop reads it from its own thread; onStop sets it and onResume
	 * clears it.
	 */
	private volatile boolean isClose = false;
	/**
	 * The reset loop runs only while this field points at its own thread, so assigning a new
	 * thread in onResume ends any earlier loop after that loop's current sleep.
	 */
	private volatile Thread resetPlayDataThread = null;
	
	/**
	 * Set by mediaStart before opening the file, cleared again if the open fails, and cleared by
	 * mediaStop.
	 */
	private boolean isPlaying;	
	/**
	 * The file's range length divided by 1000, the millisecond unit that formatTime takes.
	 */
	private int mMediaDuration;
	/**
	 * Last seek bar progress, on the 0 to 10000 scale that seekrate assumes;
	 * restoreOrientChangeStates reapplies it to the new seek bar after rotation.
	 */
	private int userDragProgress = 0;
	/**
	 * Milliseconds per progress step, equal to the duration divided by 10000; for example, a 90000
	 * ms file gives 9.0. It stays 0 until playback succeeds.
	 */
	private float seekrate;

	/**
	 * Signed change of the last progress update: positive after a forward drag, negative after a
	 * backward one. It is zero after programmatic updates.
	 */
	private int seekFlag = 0;
	
	/**
	 * Index into playSpeeds; 4 is the x1 entry.
	 */
	private int playSpeedIndex = 4;
	/**
	 * Seek target in player timestamp units, set when a drag ends; timestamps below it are not
	 * shown on the time bar.
	 */
	private long currTime;// 库函数时间单位与正常时间差1000，毫秒
	/**
	 * Player timestamp taken when a drag starts; it bounds accepted timestamps after a backward
	 * seek.
	 */
	private long oldTime;
	private long oldTimestamp;
	
	private String videoPath = "";
	private String devName = "";
	private String chnum = "";
	
	
	//添加按钮管理
	private PlayButtonManager playBtnManager = null;
	
	/**
	 * Tracks which icon the play button shows. isplaybtn true means the play icon is shown, so
	 * mediaPlayResume starts or resumes; setPause clears it and shows the pause icon, so the next
	 * click pauses. setPlay shows the play icon whatever its argument; every caller here passes
	 * true.
	 */
	class PlayButtonManager{
		
		boolean isplaybtn = false;
		/**
		 * Only setPause writes this, and every call passes true, so mediaPlayResume's else branch
		 * pauses whenever isPlay is false.
		 */
		boolean ispausebtn = true;
		
		public boolean isPlay() {
			return isplaybtn;
		}

		public void setPlay(boolean isplay) {
			this.isplaybtn = isplay;
			if(getLocalPlayBtn() != null) getLocalPlayBtn().setBackgroundResource(R.drawable.play_play);
		}	
		
		public boolean isPause() {
			return ispausebtn;
		}

		public void setPause(boolean ispause) {
			this.ispausebtn = ispause;
			this.isplaybtn = false;
			if(getLocalPlayBtn() != null) getLocalPlayBtn().setBackgroundResource(R.drawable.play_pause);
		}
		
	}
	
	private DataUpdater mDataUpdater;
	private LayoutEffectManager mLayoutEffectManager;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window feature and fullscreen flags have to be set before setContentView inflates the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isOrientationLand())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplay);
		// The GL view is created before the orientation-specific setup because both init methods
		// add it to their container.
		mGLView = new OpenGLSurfaceView(this);
		mGLView.setRenderDevice(0, 0);
		// initData runs first because initHeadListener builds the title from devName and chnum.
		initData();
		if (isOrientationPort())
			initPortraitView();
		if (isOrientationLand())
			initLandscapeView();
		// The handler has to exist before initDevice, which passes it to LayoutEffectManager.init,
		// and before mediaStart, which posts 401 or 402 to it.
		mHandler = new ProcessHandler(this);
		initDevice();
		mediaStart();
	}

	/**
	 * Reads the file path relative to the recording directory, plus the device name and channel
	 * used in the title and snapshot rows; without extras these fields keep their empty defaults.
	 */
	private void initData() {
		playBtnManager = new PlayButtonManager();
		//获取数据
		Intent TmpIntent = this.getIntent();
		if(TmpIntent != null) {
			Bundle bundle = TmpIntent.getExtras();
			if(bundle != null) {
				videoPath = bundle.getString("videopath");
				
				devName = bundle.getString("devicename");
				chnum = bundle.getString("channel");
			}
		}
	}

	/**
	 * Creates the player only once and connects it to the DataUpdater singleton, the same instance
	 * the activity observes in onResume.
	 */
	private void initDevice() {
		SCDevice.getInstance().init();//sdk初始化
		if (scMediaPlayer == null) {
			scMediaPlayer = new SCMediaPlayer();
			if (mDataUpdater == null)
				mDataUpdater = DataUpdater.getInstance();
			scMediaPlayer.setDataUpdater(mDataUpdater);
		}
		
		if(mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mHandler, VideoPlayActivity.this);
		}
	}
	
	/**
	 * In landscape, a tap toggles the overlay menu: it is hidden when the tap falls outside both
	 * the seek bar and bottom bar, and shown when it was hidden. Every event still goes to super,
	 * so the buttons receive their clicks.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
    	
		switch (ev.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	rawX = ev.getX();
				break;
			case MotionEvent.ACTION_UP: 
				  
                int xUp = (int) ev.getX();
                int yUp = (int) ev.getY();
                if (Math.abs(xUp - rawX) < FLING_MIN_DISTANCE)
                {               
                    if(isOrientationLand()){
                         
                        if (videoPlay_menu_layout_land.isShown()){
                        	
                        	Rect seekbarRect  = new Rect();
                        	Rect bottomRect   = new Rect();
                        	videoPlay_menu_layout_seekbar_land.getHitRect(seekbarRect);
                        	videoPlay_menu_layout_bottom_land.getHitRect(bottomRect);
                        	
                        	if(!seekbarRect.contains(xUp, yUp) && !bottomRect.contains(xUp, yUp)){
                                videoPlay_menu_layout_land.setVisibility(View.GONE);
                        	}                            
                        	
                        } else{
                        	videoPlay_menu_layout_land.setVisibility(View.VISIBLE);
                        }
                    }
                }   
				break;

		    default:
			    break;
		}	
	    	return super.dispatchTouchEvent(ev);
    }
	
	//当设备为竖屏状态
	private ImageView playplay_btn;
	private ImageView sound_btn;
	/**
	 * Requires setContentView to have run. The layout listener records the container size on every
	 * layout pass. mGLView is added here, so it must not still have a parent;
	 * onConfigurationChanged detaches it first, or addView would throw.
	 */
	private void initPortraitView() {
		glViewLinearLayout_port = (LinearLayout) findViewById(R.id.videoplay_view);
		glViewLinearLayout_port.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()  
			{
				mViewWidthPort = glViewLinearLayout_port.getMeasuredWidth();
				mViewHeightPort = glViewLinearLayout_port.getMeasuredHeight();				
			}
        }); 
		glViewLinearLayout_port.addView(mGLView);

		playslow_btn_layout = (LinearLayout)findViewById(R.id.playslow_btn_layout);
		playslow_btn_layout.setOnClickListener(playslowListener);
		playstop_btn_layout = (LinearLayout)findViewById(R.id.playstop_btn_layout);
		playstop_btn_layout.setOnClickListener(playpauseListener);
		playplay_btn_layout = (LinearLayout)findViewById(R.id.playplay_btn_layout);
		playplay_btn = (ImageView) findViewById(R.id.playplay_btn);
		playplay_btn_layout.setOnClickListener(playplayListener);
		playfast_btn_layout = (LinearLayout)findViewById(R.id.playfast_btn_layout);
		playfast_btn_layout.setOnClickListener(playfastListener);
		playstep_btn_layout = (LinearLayout)findViewById(R.id.playstep_btn_layout);
		playstep_btn_layout.setOnClickListener(playstepListener);

		progressTimeText_port = (TextView) findViewById(R.id.localplay_progresstime_text);//播放进度的时间信息
		durationText_port = (TextView) findViewById(R.id.localplay_duration_text);//媒体文件时间长度
		localplay_state = (TextView) findViewById(R.id.localplay_state_text);
		sound_btn_layout = (LinearLayout)findViewById(R.id.localplay_sound_btn_layout);
		sound_btn = (ImageView) findViewById(R.id.sound_btn_layout);
		sound_btn_layout.setOnClickListener(soundListener);
		snapshot_btn_layout = (LinearLayout)findViewById(R.id.snapshot_btn_layout);
		snapshot_btn_layout.setOnClickListener(snapshotListener);
		localPlaySeekbar_port = (SeekBar) findViewById(R.id.localplayseekbar);
		localPlaySeekbar_port.setOnSeekBarChangeListener(seekBarListener);

		// Only the portrait path wires the header, whose back action finishes the activity.
		initHeadListener();
		restoreOrientChangeStates(); // 恢复播放状态信息
	}

	
	//当设备为横屏状态
	private ImageView playplay_btn_land;
	private ImageView sound_btn_land;
	private void initLandscapeView() {
		videoPlay_menu_layout_land         = (RelativeLayout) findViewById(R.id.videoPlay_menu_land);
		videoPlay_menu_layout_seekbar_land = (LinearLayout) findViewById(R.id.videoPlay_menu_seekbar_land);
		videoPlay_menu_layout_bottom_land  = (LinearLayout) findViewById(R.id.videoPlay_menu_bottom_land);
		glViewLinearLayout_land = (LinearLayout) findViewById(R.id.videoplay_view_land);
		glViewLinearLayout_land.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()  
			{
				mViewWidthLand = glViewLinearLayout_land.getMeasuredWidth();
				mViewHeightLand = glViewLinearLayout_land.getMeasuredHeight();				
			}
        });
		
		glViewLinearLayout_land.addView(mGLView);
		playslow_btn_layout_land = (LinearLayout)findViewById(R.id.playslow_btn_layout_land);
		playslow_btn_layout_land.setOnClickListener(playslowListener);
		playstop_btn_layout_land = (LinearLayout)findViewById(R.id.playstop_btn_layout_land);
		playstop_btn_layout_land.setOnClickListener(playpauseListener);
		playplay_btn_layout_land = (LinearLayout)findViewById(R.id.playplay_btn_layout_land);
		playplay_btn_land = (ImageView) findViewById(R.id.playplay_btn_land);
		playplay_btn_layout_land.setOnClickListener(playplayListener);
		playfast_btn_layout_land = (LinearLayout)findViewById(R.id.playfast_btn_layout_land);
		playfast_btn_layout_land.setOnClickListener(playfastListener);
		playstep_btn_layout_land = (LinearLayout)findViewById(R.id.playstep_btn_layout_land);
		playstep_btn_layout_land.setOnClickListener(playstepListener);

		progressTimeText_land = (TextView) findViewById(R.id.localplay_progresstime_text_land);
		durationText_land = (TextView) findViewById(R.id.localplay_duration_text_land);
		localplay_state_text_land = (TextView) findViewById(R.id.localplay_state_text_land);
		sound_btn_layout_land = (LinearLayout)findViewById(R.id.sound_btn_layout_land);
		sound_btn_land = (ImageView) findViewById(R.id.sound_btn_land);
		sound_btn_layout_land.setOnClickListener(soundListener);
		snapshot_btn_layout_land = (LinearLayout)findViewById(R.id.snapshot_btn_layout_land);
		snapshot_btn_layout_land.setOnClickListener(snapshotListener);
		localPlaySeekbar_land = (SeekBar) findViewById(R.id.localplayseekbar_land);
		localPlaySeekbar_land.setOnSeekBarChangeListener(seekBarListener);

		restoreOrientChangeStates(); // 恢复播放状态信息
	}

	/**
	 * New widgets come up with layout defaults, so this reapplies progress, duration text, sound
	 * icon and state text while playing. The play icon is reapplied only when the play state is
	 * set; otherwise the button keeps its layout default.
	 */
	private void restoreOrientChangeStates() {
		if (isPlaying) {
			if (getLocalSeekBar() != null) getLocalSeekBar().setProgress(userDragProgress);
			if (getLocalDurationText() != null) getLocalDurationText().setText(mMediaDurationText);
			if(playBtnManager.isPlay()) playBtnManager.setPlay(true);
			if (AudioIsOpen) {
				if (getLocalSoundBtn() != null) getLocalSoundBtn().setBackgroundResource(R.drawable.sound_on);
			} else {
				if (getLocalSoundBtn() != null) getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);
			}
			setPlayMsgState(playStateText);
		} else {
			if(playBtnManager.isPlay()) playBtnManager.setPlay(true);
		}
	}

	
	private SeekBar localPlaySeekbar_land;
	private SeekBar localPlaySeekbar_port;
	/**
	 * Returns null when the orientation is neither portrait nor landscape, which is why every
	 * caller null-checks.
	 */
	private SeekBar getLocalSeekBar() {
		if (isOrientationPort())
			return localPlaySeekbar_port;
		else if (isOrientationLand())
			return localPlaySeekbar_land;
		else
			return null;
	}

	
	private TextView progressTimeText_port;
	private TextView progressTimeText_land;
	private TextView getLocalProgressTimeTex() {
		if (isOrientationPort())
			return progressTimeText_port;
		else if (isOrientationLand())
			return progressTimeText_land;
		else
			return null;
	}

	
	private TextView durationText_port;
	private TextView durationText_land;
	private TextView getLocalDurationText() {
		if (isOrientationPort())
			return durationText_port;
		else if (isOrientationLand())
			return durationText_land;
		else
			return null;
	}

	
	private ImageView getLocalPlayBtn() {
		if (isOrientationPort())
			return playplay_btn;
		else if (isOrientationLand())
			return playplay_btn_land;
		else
			return null;
	}

	
	private ImageView getLocalSoundBtn() {
		if (isOrientationPort())
			return sound_btn;
		else if (isOrientationLand())
			return sound_btn_land;
		else
			return null;
	}

	
	@Override
	protected void onPause() {
		mGLView.onPause();
		super.onPause();
	}

	private void initHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.videoplay_head);
		if (headLayout != null) {
			headLayout.setTitle(getString(R.string.undo), devName + "-" + getString(R.string.channel) + chnum, null);
			headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}


	private TextView localplay_state;
	private TextView localplay_state_text_land;
	private String playStateText;
	/**
	 * Stores the text so restoreOrientChangeStates can show it again on the new widgets after
	 * rotation.
	 */
	private void setPlayMsgState(String str) {
		playStateText = str;
		if (isOrientationPort()) {
			if (localplay_state != null)
				localplay_state.setText(str);		
		}
		if (isOrientationLand()) {
			if (localplay_state_text_land != null)
				localplay_state_text_land.setText(str);			
		}
	}

	//显示速度信息
	private String getSpeedInfo(int i) {
		// Labels follow playSpeeds index by index; an index outside 0 to 8 yields an empty string.
		String info = "";
		if(i == 0) info = "x1/16";
		else if(i == 1) info = "x1/8";
		else if(i == 2) info = "x1/4";
		else if(i == 3) info = "x1/2";
		else if(i == 4) info = "x1";
		else if(i == 5) info = "x2";
		else if(i == 6) info = "x4";
		else if(i == 7) info = "x8";
		else if(i == 8) info = "x16";
		return info;
	}
	
	class OrientInfo {
		int playState;
		int progress;
		String progressTime;
		String duration;
	}
	
	/**
	 * Values passed to localPlayFF; index 4, value 1, is normal speed.
	 */
	private int playSpeeds[] = { -16,-8,-4, -2, 1, 2, 4, 8, 16 };
	/**
	 * Moves the index one step. In range, it applies the new speed and returns its label. Past
	 * either end, the index is unchanged and the limit label is returned; if a frame step happened
	 * since, the limit speed is reapplied once and isPlaystep cleared. Example: index 8 sped up
	 * gives 9, so the result is "x16".
	 */
	private String videoPlayFF(boolean isSpeedUp) {
		String s = "";
		int index = playSpeedIndex;
		if (isSpeedUp) {
			index++;
		} else {
			index--;
		}
			
		if (-1 < index && index < playSpeeds.length) {
			playSpeedIndex = index;
			scMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
			// Audio is unmuted only when sound is on and the speed is back at x1; every other
			// speed mutes.
			if (AudioIsOpen && playSpeedIndex == 4) {
				scMediaPlayer.localPlayMute(0);
			} else {
				scMediaPlayer.localPlayMute(1);
			}
			s = getSpeedInfo(index);
		} else if (index >= playSpeeds.length) {
			s = getSpeedInfo(playSpeeds.length - 1); 
			if (isPlaystep) {
				scMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
				isPlaystep = NotPlay;
			}
		} else if (index < 0) {
			s = getSpeedInfo(0);
			if (isPlaystep) {
				scMediaPlayer.localPlayFF(playSpeeds[0]);
				isPlaystep = NotPlay;
			}
		}
		return s;
	}

	/**
	 * Returns to x1 and unmutes only when sound is on; with sound off the mute state is left as it
	 * is.
	 */
	private void resetPlaySpeed() {
		this.playSpeedIndex = 4;
		scMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
		if (AudioIsOpen)
			scMediaPlayer.localPlayMute(0);
		setPlayMsgState( getSpeedInfo(playSpeedIndex) );
	}

	/**
	 * Pauses the player only while playing, but always shows the play icon so the next play click
	 * resumes.
	 */
	private void mediaPause() {
		if (isPlaying && scMediaPlayer != null) {
			scMediaPlayer.localPlayPause();
			setPlayMsgState(getString(R.string.pause));
		}			
		
		if(!playBtnManager.isPlay()) playBtnManager.setPlay(true);
	}

	private void mediaPlayResume() {		    
		if (scMediaPlayer == null) return;

		// The play icon means the click should start, resume or leave a changed speed; the pause
		// icon means the click should pause.
		if (playBtnManager.isPlay()) {
			if (isPlayingFF) {
				// After a slow or fast change, the click only returns to x1 speed.
				resetPlaySpeed();
				setPlayMsgState(getString(R.string.playing));
				playBtnManager.setPause(PAUSE);			
			} else {
				if(isPlaying){
					scMediaPlayer.localPlayResume();
					if (AudioIsOpen) {
						scMediaPlayer.localPlayMute(0);
					}
					playBtnManager.setPause(PAUSE);
				}else{
					// Not playing, for example after stop or media end, so the file is reopened
					// from the start.
					mediaStart();
					// If the open failed, the play icon and the stop text set by mediaStart stay.
					if (!isPlaying) return;
					playBtnManager.setPause(PAUSE);					
				}				
				
				setPlayMsgState(getString(R.string.playing));
			}
		} 
		else if (playBtnManager.isPause()) {
			mediaPause();
		}

		
	}

	/**
	 * Start and end of the file in player timestamp units; they stay 0 when getLocalRange returns
	 * null.
	 */
	long times[] = new long[2];
	/**
	 * Runs on the handler after message 401. Example: a range of 0 to 90000000 gives
	 * mMediaDuration 90000, seekrate 9.0 and the text "00:01:30".
	 */
	private void processPlaySuccess() {
		ArrayList<Long> time = scMediaPlayer.getLocalRange();
		if (time != null) {
			times[0] = time.get(0);
			times[1] = time.get(1);
		}
		mMediaDuration = (int) ((times[1] - times[0]) / 1000);
		seekrate = mMediaDuration / 10000.0f;
		mMediaDurationText = formatTime(mMediaDuration);
		if (getLocalDurationText() != null)
			getLocalDurationText().setText(mMediaDurationText);
	}

	/**
	 * now_time is milliseconds since the file start, computed by startTimeBarRefreshThread.
	 * Example: 45000 ms with seekrate 9.0 gives progress 5000, the midpoint. It is skipped while
	 * seekrate is 0.
	 */
	private void refreshSeekBar(Bundle bundle) {
		int now_time = bundle.getInt("timestamp");
		if (getLocalProgressTimeTex() != null) getLocalProgressTimeTex().setText(formatTime(now_time));
		if(seekrate>0.0){ 
			// 计算当前进度
			float pro = now_time / seekrate;
			if (getLocalSeekBar() != null) {
				if (pro != getLocalSeekBar().getProgress()) {
					// userDragProgress is updated before setProgress, so the onProgressChanged
					// that setProgress triggers computes a zero seekFlag.
					userDragProgress = (int) pro;
					getLocalSeekBar().setProgress(userDragProgress);
				}
			}
		}
	}

	/**
	 * time is in milliseconds. Under one minute gives "00:00:ss", under one hour gives "00:mm:ss",
	 * and beyond that "hh:mm:ss" with hours not capped at two digits. Example: 3725000 gives
	 * "01:02:05". Zero or negative gives "00:00:00".
	 */
	private String formatTime(int time) {
		String result = "00:00:00";
		if (time <= 0) return result;
		if (time < microSeconds) {
			time /= 1000;
			if (time < 10)
				result = "00:00:0" + time;
			else
				result = "00:00:" + time;
			return result;
		} else if (time < microMinutes) {
			time /= 1000;
			int min = time / 60;
			int sec = time % 60;
			String m = "00:";
			if (min < 10)
				m += "0" + min + ":";
			else
				m += min + ":";
			if (sec < 10)
				m += "0" + sec;
			else
				m += sec;
			result = m;
			return result;
		}
		time /= 1000;
		int hour = time / 3600;
		time = time - 3600 * hour;
		int min = time / 60;
		int sec = time % 60;
		String m_temp;
		if (hour < 10)
			m_temp = "0" + hour + ":";
		else
			m_temp = "" + hour + ":";
		if (min < 10)
			m_temp += "0" + min + ":";
		else
			m_temp += min + ":";
		if (sec < 10)
			m_temp += "0" + sec;
		else
			m_temp += sec;
		result = m_temp;
		return result;
	}

	private void mediaStart() {
		if (getLocalSeekBar() != null) 
			getLocalSeekBar().setProgress(0);

		if (scMediaPlayer != null) {
			isPlaying = true;
			// Clearing the flag lets rendered frames show; mediaStop sets it back.
			mGLView.setClearFlag(false);
			
			// A positive return means the file opened; anything else is treated as failure.
			int ret = scMediaPlayer.localStart(ApplicationAttr.getRecordVideoDir()+ videoPath);
			
			if (ret > 0)  {
				// Playback always starts muted with the sound icon off, whatever the previous
				// sound state.
				AudioIsOpen = false;
				scMediaPlayer.localPlayMute(1);
				if (getLocalSoundBtn() != null)
					getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);
				if (mHandler != null)
					mHandler.sendEmptyMessage(401);
			} else {
				if (mHandler != null) 
					mHandler.sendEmptyMessage(402);
				isPlaying = NotPlay;
			}
			setPlayMsgState(getString(isPlaying ? R.string.playing : R.string.stop));
		}
	}

	/**
	 * Used by the stop button, media end (404) and onDestroy. Speed is reset before localStop, so
	 * the next start begins at x1; all play flags are cleared, so the next play click goes through
	 * mediaStart.
	 */
	private void mediaStop() {
		if (getLocalSeekBar() != null) 
			getLocalSeekBar().setProgress(0);
		setPlayMsgState(getString(R.string.stop));
		if (scMediaPlayer != null) {
			resetPlaySpeed();
			scMediaPlayer.localStop();
			mGLView.setClearFlag(true);
			isPlayingFF = NotPlay;
			isPlaying = NotPlay;
		}
		playBtnManager.setPlay(true);
	}

	@Override
	protected void onResume() {
		// Paired with removeActivity in onDestroy.
		application.addActivity(this);
		mDataUpdater.registerObserver(this);
		isClose = false;
	
        //开启线程清数据seekFlag,currTime, oldTime
		ResetPlayDataRunnable run2 = this.new ResetPlayDataRunnable();
		resetPlayDataThread = new Thread(run2);
		resetPlayDataThread.start();
		
		mGLView.onResume();
		// The flag is read and cleared before use. On first launch it is false, so playback
		// already started in onCreate is not started twice; after onStop it resumes what
		// mediaPause paused.
		boolean resumeFromBackground = isOnPauseBackground;
		isOnPauseBackground = false;
		if (resumeFromBackground)
		  mediaPlayResume();		  
		
		super.onResume();
	}

	/**
	 * Every 1.5 seconds it clears seekFlag, currTime and oldTime, so the time-bar filter in
	 * startTimeBarRefreshThread can hold back updates for about 1.5 seconds at most after a seek.
	 */
	class ResetPlayDataRunnable implements Runnable {
		@Override
		public void run() {
			while(!isClose && resetPlayDataThread == Thread.currentThread())
			{
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on and still clears the fields.
					e.printStackTrace();
				}
				
				//滚动条拖动状态清零
				if(seekFlag != 0) seekFlag = 0;				
				//滚动条位置清零
		        if(currTime != 0) {
		        	currTime = 0;
		        }
		        //滚动条位置清零
		        if(oldTime != 0) {
		        	oldTime = 0;
		        }		        
			} //end while
		}//end run
	}
	
	/**
	 * Last polled player timestamp; 0 means none yet.
	 */
	long timestampTemp = 0L;
	/**
	 * Runs on the caller's thread, called from startRender for each frame update; it starts no
	 * thread. The polled timestamp is converted to milliseconds from the file start, and a 403
	 * message is posted only when the value is positive and changed.
	 */
	public void startTimeBarRefreshThread() {
		if (isDraging || !isPlaying)
			return;
		oldTimestamp = timestampTemp;
		timestampTemp = scMediaPlayer.getLocalTime();//时间点
		int now_time = timestampTemp == 0 ? 0 : (int) ((timestampTemp - times[0]) / 1000);
		//时间戳有更新，超过上次值，则更新滚动条位置值
		if ((seekFlag >= 0 && timestampTemp >= currTime)
			|| (seekFlag <= 0 && timestampTemp >= currTime && timestampTemp <= oldTime)) {//拖动滚动条凝视时,视频时间会有几秒的反复，要屏蔽这一种现象
			if (now_time > 0 && oldTimestamp != timestampTemp){
				if (mHandler != null) {
					Message timeMsg = mHandler.obtainMessage();
					timeMsg.what = 403;
					Bundle data = new Bundle();
					data.putInt("timestamp", now_time);
					timeMsg.setData(data);
					mHandler.sendMessage(timeMsg);
				}
			    
				
				// Once a timestamp is accepted, the filter state is cleared so later timestamps
				// pass freely.
				seekFlag = 0;
				currTime = 0;
				oldTime = 0;
				
			}				
					
		}				
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reinflates the same layout for the new orientation, detaches the GL view from the old
		// container so it can be re-added, and rebuilds that orientation's widgets and listeners.
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			setContentView(R.layout.videoplay);			
			glViewLinearLayout_land.removeAllViews();
			
			initPortraitView();
		}			
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
			setContentView(R.layout.videoplay);
			glViewLinearLayout_port.removeAllViews();
			
			initLandscapeView();
		}			

		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Set in onStop so onResume knows playback was paused by going to the background.
	 */
	private boolean isOnPauseBackground = false;
	@Override
	protected void onStop() {
		// Stops the reset loop and unregisters from updates so no frames are rendered or polled
		// while hidden, then pauses.
		isClose = true;
		mDataUpdater.unRegisterObserver(this);
		isOnPauseBackground = true;
		mediaPause();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// mediaStop uses mGLView, so it must run before mGLView is nulled; nulling mHandler makes
		// later posts in mediaStart and viewInfoUpdate no-ops.
		mediaStop();
		mGLView.onPause();
		mGLView = null;	
		mHandler = null;
		localPlaySeekbar_port = null;
		super.onDestroy();
	}
	
	

	private LinearLayout glViewLinearLayout_land;
	private LinearLayout glViewLinearLayout_port;
	int mViewWidthPort = 0;
	int mViewHeightPort = 0;
	
	int mViewWidthLand = 0;
	int mViewHeightLand = 0;
	
	/**
	 * Sizes of -1 are skipped. The time bar is polled only while the activity is not closed, then
	 * one frame is drawn.
	 */
	public void startRender(int width, int height) {	
		if(width !=-1 && height!=-1 ) {
			if (!isClose)
			   startTimeBarRefreshThread();
		    if (mGLView != null) {		
            mGLView.DrawFrame();
			}
        }
	}

	@Override
	public void viewUpdate(int jHandle,int flag, long ts) {
		startRender(0, 0);
	}

	@Override
	public void viewInfoUpdate(int msgType, int flag, int arg1, int arg2, int arg3, long ts) {
		// Only media end is handled: progress is set to full and 404 makes the handler call
		// mediaStop. Other message types are ignored.
		if(msgType ==PlayInfo.PlayMsgMediaEnd.getValue())
		{
			if (getLocalSeekBar() != null){
				getLocalSeekBar().setProgress(10000);
			}
			if(mHandler != null){
				mHandler.sendEmptyMessage(404);
			}
						
		}
	}

	private String mMediaDurationText = "00:00:00";
	/**
	 * Holds the activity weakly so queued messages don't keep a destroyed activity alive; a
	 * missing reference is logged through CrashHandler and the message dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<VideoPlayActivity> mWeakReference;
		
		public ProcessHandler(VideoPlayActivity videoPlayActivity){
			mWeakReference =  new WeakReference<VideoPlayActivity>(videoPlayActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
		    if(mWeakReference == null) {
		    	CrashHandler.saveCrashInfo2File("VideoPlayActivity-889");
		    	return;
		    }
		    
		    VideoPlayActivity activity = mWeakReference.get();
		    if(activity == null) {
		    	CrashHandler.saveCrashInfo2File("VideoPlayActivity-888");
		    	return;
			}
			    			   
			int flag = msg.what;

			switch (flag) {
			case 401: // 播放成功
				activity.processPlaySuccess();
				break;
			case 402: // 播放失败
				Toast.makeText(activity, activity.getString(R.string.play_fail), Toast.LENGTH_SHORT).show();
				break;
			case 403: // 刷新进度条
				activity.refreshSeekBar(msg.getData());
				break;
			case 404: // 播放结束
				activity.mediaStop();
				break;	
			// With arg1 0, obj is a LinearLayout that becomes clickable again and shows its first
			// child ImageView; otherwise obj is an ImageView whose image becomes resource arg2.
			case 10004: // 恢复图标显示
				if(msg.arg1 == 0) {
					LinearLayout ll = (LinearLayout) msg.obj;
					ll.setClickable(true);
					ImageView imgView = (ImageView) ll.getChildAt(0);
					ll.setBackgroundResource(R.drawable.imagebutton);
				    imgView.setVisibility(View.VISIBLE);
				} else {
					ImageView imgv = (ImageView) msg.obj;
					imgv.setBackgroundResource(R.drawable.imagebutton);
					imgv.setImageResource(msg.arg2);
				}
				
				break;				
			}
		}

		
	}

	/**
	 * Start of a drag records oldTime and blocks polling, each progress change updates the time
	 * label, and release seeks.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

		// Milliseconds for the current progress, shown in the time label.
		int time = 0;
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Converts progress back to player units. Example: seekrate 9.0 and progress 5000 give
			// 45000 ms, times 1000 plus times[0]. currTime also arms the time-bar filter.
			currTime = (long) (seekrate * userDragProgress * 1000.0f) + times[0];
			scMediaPlayer.localSeek(currTime);
			// 进行开始播放的操作
			resetPlaySpeed();
			if (playBtnManager.isPlay() && isPlaying) {
				playBtnManager.setPause(true);
			}
			// Cleared last, so polling resumes only after currTime is set.
			isDraging = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 开始调整进度
			isDraging = true;
			oldTime = oldTimestamp;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// The sign gives the drag direction used by the time-bar filter.
			seekFlag = progress - userDragProgress;
			userDragProgress = progress;
			// 设置当前播放的位置
			time = (int) (seekrate * userDragProgress);
			if (getLocalProgressTimeTex() != null)
				getLocalProgressTimeTex().setText(formatTime(time));	
		}
	};
	
	private LinearLayout snapshot_btn_layout;
	private LinearLayout snapshot_btn_layout_land;
	/**
	 * Saves the current frame under the snapshot directory. On a positive return it inserts a row
	 * into images and shows a toast: the device name goes inline through AppUtil.sqliteEscape,
	 * while channel and file name are bound as parameters.
	 */
	View.OnClickListener snapshotListener = new View.OnClickListener(){
		@Override
		 public void onClick(View snapshot_btn) {
			if (scMediaPlayer != null)
			{
				String mMediaFileName = AppUtil.getMediaFileName("IMAGE", "");
				String absolteName = ApplicationAttr.getSnapshotImageDir() + mMediaFileName;
				int ret = SCDevice.snapshot(0, 0, absolteName, 0);
				if (ret > 0)
				{
					SQLiteDatabase sqlDB = DBhelper.getInstance(VideoPlayActivity.this).getSqlDB();
					sqlDB.execSQL("insert into images values(null, '"+AppUtil.sqliteEscape(devName)+"', ?, ?)", new Object[] { chnum, mMediaFileName });
					Toast.makeText(VideoPlayActivity.this, getString(R.string.snapshot_done), Toast.LENGTH_SHORT).show();	
				}
			}
			
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(snapshot_btn);
		 }
	};

	/**
	 * 慢放
	 */
	private LinearLayout playslow_btn_layout;
	private LinearLayout playslow_btn_layout_land;

	/**
	 * Lowers speed one step while playing. The play icon is shown so the next play click returns
	 * to x1 through mediaPlayResume.
	 */
	View.OnClickListener playslowListener = new View.OnClickListener() {
		@Override
		public void onClick(View playslow_btn) {		
			if (isPlaying && scMediaPlayer != null)
			{
				String str = videoPlayFF(false);
				if (!str.equals("x1") && !isPlayingFF)
					isPlayingFF = true;
				setPlayMsgState(str);
			}
			if(!playBtnManager.isPlay()) playBtnManager.setPlay(true);
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(playslow_btn);
			
		}
	};

	/**
	 * 停止
	 */
	private LinearLayout playstop_btn_layout;
	private LinearLayout playstop_btn_layout_land;
	
	/**
	 * Stops rather than pauses: speed resets, the player stops, and the GL view clears. The next
	 * play click reopens the file from the start.
	 */
	View.OnClickListener playpauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mediaStop();	
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(view);
		}
	};

	/**
	 * 播放
	 */
	private LinearLayout playplay_btn_layout;
	private LinearLayout playplay_btn_layout_land;

	/**
	 * The same button pauses or resumes, depending on the icon PlayButtonManager tracks.
	 */
	View.OnClickListener playplayListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mediaPlayResume();
			
		    //对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(view);
		}
	};

	/**
	 * 快放
	 */
	private LinearLayout playfast_btn_layout;
	private LinearLayout playfast_btn_layout_land;

	/**
	 * Raises speed one step while playing; isPlayingFF stays set until mediaStop, even after
	 * returning to x1.
	 */
	View.OnClickListener playfastListener = new View.OnClickListener() {

		@Override
		public void onClick(View playfast_btn) {
			if (isPlaying && scMediaPlayer != null)
			{
				String str = videoPlayFF(true);
				if (!str.equals("x1") && !isPlayingFF)
					isPlayingFF = true;
				setPlayMsgState(str);
			}
			
			if(!playBtnManager.isPlay())  playBtnManager.setPlay(PLAY);		
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(playfast_btn);
			
		}
	};

	/**
	 * 逐帧，每次点击暂停
	 */
	private LinearLayout playstep_btn_layout;
	private LinearLayout playstep_btn_layout_land;

	/**
	 * Mutes and advances one frame, then marks isPlaystep for videoPlayFF. The play icon is shown
	 * so the next play click resumes.
	 */
	View.OnClickListener playstepListener = new View.OnClickListener() {

		@Override
		public void onClick(View playstep_btn) {
			if (isPlaying && scMediaPlayer != null) {
				// 逐帧前进
				scMediaPlayer.localPlayMute(1);
				scMediaPlayer.localPlayStep();
				setPlayMsgState(getString(R.string.stepin));
				isPlaystep = true;
			}
			if(!playBtnManager.isPlay())  playBtnManager.setPlay(true);
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(playstep_btn);
		}
	};

	/**
	 * 声音开关
	 */
	private LinearLayout sound_btn_layout;
	private LinearLayout sound_btn_layout_land;
	
	/**
	 * Toggles the sound flag, but changes the player's mute only at x1. Other speeds stay muted,
	 * and resetPlaySpeed or videoPlayFF apply the flag when speed returns to x1.
	 */
	View.OnClickListener soundListener = new View.OnClickListener() {
		final int ON = 0, OFF = 1;	

		@Override
		public void onClick(View sound_btn_layout) {	
			if (scMediaPlayer != null)
			{
				if (!AudioIsOpen) {
					AudioIsOpen = true;
					if (playSpeedIndex == 4) {
						scMediaPlayer.localPlayMute(0);
					}
					if (getLocalSoundBtn() != null)
						getLocalSoundBtn().setBackgroundResource(R.drawable.sound_on);
				} else {
					AudioIsOpen = false;
					
					if (playSpeedIndex == 4) {
						scMediaPlayer.localPlayMute(1);
					}
					if (getLocalSoundBtn() != null)
						getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);
				}
			}
			
			//对该单击事件所触发
			mLayoutEffectManager.delayTimeAndHideIcon(sound_btn_layout);
		}
	};  

	
}
