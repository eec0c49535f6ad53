/*
 * Java side of the native video-device client: a static block loads the native libraries once,
 * when the class is first initialized, and getInstance lazily creates one shared MobileAPI that
 * also owns a single static AudioPlayer. Most members are native declarations keyed by an int
 * userId, often with a view or channel, and return int status values or filled data objects. The
 * static methods requestRender and update forward to one registered DataReceiverInterface, and
 * initAudio and write forward to the AudioPlayer. Each of these does nothing while its target is
 * null, so calls made before setDataUpdater or getInstance are dropped.
 */
package com.dallatia.rxcam;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.media.AudioPlayer;
import com.dallatia.rxcam.network.ChannelParam;
import com.dallatia.rxcam.network.DataReceiverInterface;
import com.dallatia.rxcam.network.DeviceProperty;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.ChannelAlarmOutSetting;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ConfDVRStreamData;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfMDVRLiveData;
import com.dallatia.rxcam.viewdata.ConfMotionData;
import com.dallatia.rxcam.viewdata.ConfNVRLiveData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfStreamData;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.IpcLog;
import com.dallatia.rxcam.viewdata.LogSearchInputData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PushInfoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

import java.util.ArrayList;

public class MobileAPI {
	private final static String TAG = MobileAPI.class.getSimpleName();
	private static MobileAPI mobileApi;
	/**
	 * Static and shared by the static audio methods; it stays null until the first MobileAPI is
	 * constructed, so initAudio and write are ignored before getInstance has run.
	 */
	private static AudioPlayer audioPlayer;
	/**
	 * Static although it is set through an instance method, so there is one receiver for the whole
	 * process; a later setDataUpdater call replaces the earlier receiver.
	 */
	private static DataReceiverInterface dataUpdater;

	// pick the NEON or non-NEON ffmpeg build, then load the other native libraries
	static {
		// The NEON build is found by library name through loadLibrary, while the other build is
		// loaded by the path in DisabledNeonLibraryPath through System.load, which requires an
		// absolute file path.
		if (ApplicationAttr.CPU_ENABLED_NEON) {
			try {
				System.loadLibrary("ffmpeg");
			} catch (UnsatisfiedLinkError e) {
				Log.i(TAG, "can't load ffmpeg library");
			}
		} else {
			try {
				System.load(ApplicationAttr.DisabledNeonLibraryPath);
			} catch (UnsatisfiedLinkError e) {
				Log.i(TAG, "can't load disabled neon ffmpeg library");
			}
		}
		// Each library sits in its own try so that one missing library is only logged and the
		// others still load; class initialization goes on, and the failure surfaces later as an
		// UnsatisfiedLinkError when a native method that needs that library is called.
		try {
			System.loadLibrary("t2u");
		} catch (UnsatisfiedLinkError e) {
			Log.i(TAG, "can't load t2u library");
		}
		try {
			System.loadLibrary("P2PTunnelAPIs");
		} catch (UnsatisfiedLinkError e) {
			Log.i(TAG, "can't load P2PTunnelAPIs library");
		}
		try {
			System.loadLibrary("HW_H265dec_Andr");
		} catch (UnsatisfiedLinkError e) {
			Log.i(TAG, "can't load HW_H265dec_Andr library");
		}
		try {
			System.loadLibrary("RSIOSNet");
		} catch (UnsatisfiedLinkError e) {
			Log.i(TAG, "can't load RSIOSNet library");
		}
	}

	/**
	 * Private so instances come only from getInstance; the null check means an existing
	 * AudioPlayer is kept rather than replaced.
	 */
	private MobileAPI() {
	    if(audioPlayer==null){
	    	audioPlayer=new AudioPlayer();
	    }
	}
	/**
	 * Synchronized on the class, so two threads making the first call at the same time still
	 * construct only one instance and one AudioPlayer.
	 */
	public synchronized static MobileAPI getInstance() {
		if (mobileApi == null) {
			mobileApi = new MobileAPI();
		}
		return mobileApi;
	}

	/**
	 * Passes type, userId and p2p unchanged to viewUpdate; with no receiver set the call is
	 * silently dropped.
	 */
	public static void requestRender(int type, int userId,  long p2p) {
		if (dataUpdater != null) {
			dataUpdater.viewUpdate( type, userId, p2p);
		}
	}
	
	/**
	 * Forwards all six values unchanged to the receiver's update method, in the same order.
	 */
	public static void update(int command, int viewId, int channel, int subType, int status, long data) {
		if (dataUpdater != null) {
			dataUpdater.update(command, viewId, channel, subType, status, data);
		}
	}
	/**
	 * Passing null turns forwarding off for both requestRender and update.
	 */
	public void setDataUpdater(DataReceiverInterface dataUpdater) {
		MobileAPI.dataUpdater = dataUpdater;
	}

	public static void initAudio(int frequency, int channels, int bitRate) {
		if(audioPlayer!=null){
			audioPlayer.init(frequency, channels, bitRate);
		}
	}

    /**
     * Only the buffer reaches the AudioPlayer; pts is accepted but not used here.
     */
    public static void write(byte[] buffer,long pts) {
    	if(audioPlayer!=null){
			audioPlayer.write(buffer);
		}
	}
    
    /**
     * Only stops playback; the player object stays in place, unlike audioDestroy.
     */
    public void audioStop() {
		if(audioPlayer!=null){
			audioPlayer.stop();
		}
	}
	
	public void audioDestroy() {
		if(audioPlayer!=null){
			audioPlayer.destroy();
		}
	}
	/**
	 * Audio is torn down before the native destroy. Neither mobileApi nor audioPlayer is cleared,
	 * so getInstance keeps returning this same object afterwards.
	 */
	public void destroyAll(){
    	audioDestroy();
    	destroy();
    }
	public native int init();
	
	/**
	 * Private, so it can be reached only through destroyAll, which always destroys audio first.
	 */
	private native void destroy();
	
	public native int setNewChName(int userId,String str,int num);
	
	public native ArrayList<ChannelName> getNewChName(int userId);
	
	public native int setDVRChName(int userId,String str,int num);
	
	public native ArrayList<ChannelName> getDVRChName(int userId);
	
	public native ArrayList<RemoteChnStatusRptData> getChanneslStatus(int userId,int channelNum);
	
	public native int initChanneslStatus(int userId,int channelNum);
	
	public native DevStatRptData getOneChannelStatus(int userId);
	
	public native ArrayList<IpcLog> getAlarmLog();
	
	public native byte[] getChannelName(int userId);
	
	public native int getChannelNum(int userId);
	
	public native int login(String[] deviceName, int deviceType,int tcpPort, int udpPort, long overtime);
	
	public native void setFocusedView(int userId,  int viewId);
	
	/**
	 * The local playback calls take no userId or view, unlike the live and remote playback calls
	 * further down.
	 */
	public native int localStart(String fileName);
	
	public native int localPause();
	
	public native int localStop();
	
	public native int localResume();
	
	public native int localSeek(long time);
	
	public native int localPlayFF(int ff);
	
	public native void localPlayMute(int mute);
	
	/**
	 * These calls also carry no userId or view; stopPlaySync takes the same isReFlush flag as
	 * playStop.
	 */
	public native long getPlayTimeSync();
	
	public native void playFFSync(int ff);
	
	public native int playPauseSync();
	
	public native int playResumeSync();
	
	public native int startPlaySync();
	
	public native int stopPlaySync(boolean isReFlush);
	
	public native int playSingleFrameSync();
	
	public native int localStep();
	
	public native long getLocalTime();
	
	public native int liveStartRecord(int userId,  int type,String name);
	
	public native int liveStopRecord(int userId, int type);
	
	public native int searchLog(int userId,LogSearchInputData data,long overtime);

	public native int liveStart(int userId,  int view,int netMode, long overtime);
	
	public native int liveStop(int userId, int view);
	
	public native int liveMute(int userId, int view,int mute);
	
	/**
	 * The start is a full date and time, but the end is given only as hour, minute and second,
	 * with no date of its own.
	 */
	public native int playStart(int userId,  int view, int startYear,
            int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endHour, int endMinute, int endSecond, boolean mute, long time, int netMode);
	
	public native int playStop(int userId,  int view, boolean isReFlush);
	
	public native int playPause(int userId,  int tag);
	
	public native int playRecordStart(int userId,  int view,String name);

	public native int playRecordStop(int userId, int view);
	
	public native int playResume(int userId,  int view);
	
	public native int playReplayRecord(int userId, int playbackTag);
	
	/**
	 * Takes three hour, minute and second triples: the seek target, the end, and the file time,
	 * plus dragflag.
	 */
	public native int playSeek(int userId,  int view, int hour, int minute, int second,
            int endHour, int endMinute, int endSecond, int filehour, int fileminute, int filesecond, boolean dragflag);
	
	public native int playSingleFrame(int userId, int tag);

	public native int ptzControl(int userId, int channel, int command, int param1, int param2, int param3);

	public native void opengl2Init();

	public native void setNativeMediaMode(int mode);

    public native void releaseSnapshotCapture();

    public native void snapshotCapture();
	
	public native int snapshot(int userId, int channel, String path, int saveFlag);

	public native void sendVideoActiveReq(int type,int channel);

	public native void sendVideoCount(int userId, int count);

	public native int getDeviceType(int userId);

	public native int resetUserPassword(int userId, String pwd);
	
	public native int resetIPAndPort(int userId, String gateway, int port);

	public native LoginRsp getLoginRsp(int userId);

	public native int initP2P(String p2pId, int type);

	public native String getP2PId(int userId);

	public native void releaseP2P(int userId);

	public native int loginOut(int userId);

	public native int isAdmin(int userId);
	
	public native int getUserRight(int userId, UserRightParam param);

	public native int getUiType(int bProductLine);

	public native ArrayList<ChannelAlarmOutSetting> getChannelAlarmOutSetting(int userId);

	public native int setChannelAlarmOutSetting(int userId, int channel, int value);
	
	public native int checkDeviceProductName(int userId);

	public native int createSyncHandle();

	public native void destroySyncHandle();

	public native long getPlayTime(int userId,  int view);
	
	public native int initNVRLiveParameter(int userId);
	
	public native int initStreamParameter(int userId,int streamType,int channelNum);
	
	public native int initMainStreamParameter(int userId);
	
	public native int initSubStreamParameter(int userId);
	
	public native int initNetworkParameter(int userId);
	
	public native int initInfoParameter(int userId);
	
	public native int initUserParameter(int userId);
	
	public native int initMotionParameter(int userId, int channel);
	
	public native int initScheduleParameter(int userId, int channel);
	
	public native int initLiveParameter(int userId);
	
	public native int initMDVRLiveParameter(int userId, int divisionMode);
	
	public native ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int userId, int divisionMode);
	
	public native ConfLiveOsdSetData getNVRConfLiveOsdSetData(int userId);
	
	public native ArrayList<Long> getLocalRange();
	
	public native ArrayList<ConfStreamData> getStreamParameter(int userId,int channelNum);
	
	public native ConfDVRStreamData getMainStreamParameter(int userId,int channelNum);
	
	public native ArrayList<ConfSubStreamData> getSubStreamParameter(int userId,int channelNum);
	
	public native ArrayList<ConfMotionData> getMotionParameter(int userId, int channelNum);

	public native ArrayList<ConfScheduleData> getScheduleParameter(int userId, int channelNum);
	
	/**
	 * Both take a caller-supplied ChannelParam and return an int, unlike the getters above that
	 * return new objects.
	 */
	public native int getParam(int userId, int channelNum, ChannelParam param);
	
	public native int setParam(int userId, int channelNum, ChannelParam param);
	
	public native ConfNetworkData getNetworkParameter(int userId);
	
	public native ConfInfoData getInfoParameter(int userId);
	
	public native ArrayList<ConfUserData> getUserParameter(int userId);
	
	public native int setStreamParameter(int userId, int channelNum,ArrayList<ConfStreamData> list,int streamType);
	
	public native int setMainStreamParameter(int userId, ConfDVRStreamData para);

	public native int setSubStreamParameter(int userId, ArrayList<ConfSubStreamData> list);
	
	public native int setNetworkParameter(int userId, ConfNetworkData para);
	
	public native int setPushParameter(int userId, PushInfoData pushInfo);

	public native int setUserParameter(int userId, ArrayList<ConfUserData> list);
	
	public native int setMotionParameter(int userId, ArrayList<ConfMotionData> list, int channelNum);
	
	public native int setScheduleParameter(int userId, ArrayList<ConfScheduleData> list, int channelNum);
	
	public native int setNVRLiveParameter(int userId, ArrayList<ConfNVRLiveData> list, ConfLiveOsdSetData data);

	
	public native ArrayList<ConfLiveData> getConfLiveDataList(int userId);
	
	public native ConfLiveOsdSetData getConfLiveOsdSetData(int userId);
	
	public native ArrayList<ConfMDVRLiveData> getMDVRConfLiveDataList(int userId, int divisionMode);
	
	public native ConfLiveOsdSetData getMDVRConfLiveOsdSetData(int userId);
	
	public native ArrayList<SearchChannelObject> searchDayDetail(int userId, int startDay);
	
	public native int setMDVRLiveParameter(int userId, ArrayList<ConfMDVRLiveData> list,
            ConfLiveOsdSetData data,int divisionMode);
	
	public native int getDeviceProperty(int userId, DeviceProperty property);
	
	public native int setLiveParameter(int userId, ArrayList<ConfLiveData> list,
            ConfLiveOsdSetData data);
	
	/**
	 * A String-in, String-out pair with matching parameters and return types.
	 */
	public native String encodeDevInfo(String info);
	
	public native String decodeDevInfo(String info);
	
	public native void playFF(int userId, int tag, int ff);
	
	public native int render(int userId, int videoView);
	
	/**
	 * The final modifiers on these native parameters have no effect for callers; arguments are
	 * still passed by value.
	 */
	public native void playMute(final int userId, final int view, final int enableSound);
	
	/**
	 * The parameter R is passed straight through to native code along with the date, time and
	 * playbackSpeed.
	 */
	public native int searchMonth(int userId,  int view,
            int startYear, int startMonth, int R, long time, int playbackSpeed);
	
	/**
	 * The mask and channels values go to native code unchanged along with the start date.
	 */
	public native int searchDay(final int userId, final int view, final int startYear,
            final int startMonth, final int startDay, final int mask, long time, final int channels);
	
	public native int checkPasswordRight(final int userId, final String password);
}
