/*
 * Puts the one MobileAPI handle behind a process-wide singleton, so the rest of the app reaches
 * login, live view, playback, snapshots, P2P and device configuration through one object. Nearly
 * every method forwards its arguments unchanged and returns the MobileAPI result. Extra logic is
 * limited to the login and day-search argument checks, the audio stop before live and playback
 * changes, background logout and the sticky data updater. The handle is a public static field,
 * filled by the private constructor or lazily by the static snapshot helpers, and PTZController
 * also reads it directly.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ConfDVRStreamData;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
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

/*
 * 调用MobileAPI，来调用jni，其他类会调用此类，从而调用MobileAPI
 */
public class SCDevice {
	private static int AUTO_DVRID = 1;
	public static final int TUNNEL_ER_DISCONNECTED = -30006;
	/**
	 * Shared by every SCDevice user and read directly by PTZController. It stays null until the
	 * constructor or a static snapshot helper calls MobileAPI.getInstance().
	 */
	public static MobileAPI mobileApi = null;	
	private static SCDevice scDevice = null;
	/**
	 * Holds the first non-null receiver passed to setDataUpdater; later receivers are ignored.
	 */
	private DataReceiverInterface updater = null;
	
	/**
	 * Private, so instances come only from getInstance. The null check keeps a handle that was
	 * already fetched, for example one set earlier by a static snapshot helper.
	 */
	private SCDevice() {
		if(mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each build an SCDevice; the first call
	 * creates it and every later call returns the same object.
	 */
	public static synchronized SCDevice getInstance(){
		if(scDevice == null) {
			scDevice = new SCDevice();
		}
		
		return scDevice;
	}
	
	/**
	 * Keeps the first non-null updater: if A was registered and B is passed later, A stays and is
	 * registered with MobileAPI again. If no updater was ever given and null is passed, nothing is
	 * registered and a message goes to stderr.
	 */
	public void setDataUpdater(DataReceiverInterface updater){
		if(this.updater == null){
			this.updater = updater;
		}

		if(this.updater != null){
			mobileApi.setDataUpdater(this.updater);
		}
		else{
			System.err.println("DataReceiverInterface is null");
		}
	}
	
	public int init(){
		return mobileApi.init();
	}
	
	public int initP2P(String code, int type) {
		return mobileApi.initP2P(code, type);
	}
	
	public void releaseP2P(int type) {
		mobileApi.releaseP2P(type);
	}
	
	public void opengl2Init(){
		mobileApi.opengl2Init();
	}
		
	/**
	 * Synchronized so logins run one at a time. If any of ip, port, user or pass is null, it
	 * returns -1 without calling MobileAPI. Otherwise it returns the value from MobileAPI.login as
	 * the device id used by the other methods.
	 */
	public synchronized int loginDevice(String ip, String port, String user, String pass, String message,
							int channelNum, int streamType, int previewType, long handle) {
		String[] loginInfo = {ip, port, user, pass};
		if(loginInfo[0] != null && loginInfo[1] != null && loginInfo[2] != null &&loginInfo[3] != null)
		{
			int dvrid = mobileApi.login(loginInfo, streamType, channelNum, previewType, handle);
			return dvrid;
		}
		return -1;
	}
	
	//get device channels
	public int getChannelNum(int dvrId){
		return mobileApi.getChannelNum(dvrId);
	}
	
	public int getDeviceType(int dvrId){
		return mobileApi.getDeviceType(dvrId);
	}
	
	//在后台线程中登出设备
	public int logoutDevice (final int dvrId) {
		// Logout runs on a new thread so a slow disconnect does not block the caller. The method
		// returns 1 at once, before logout has finished, so the return value says nothing about
		// whether logout succeeded.
		new Thread() {
			public void run() {
				mobileApi.loginOut(dvrId);
			};
		}.start();

		return 1;
	}
	
	public int liveStart(int dvrid, int window, int channelIndex, long handle) {
		//开启音频前调用播放停止,保证音频一直只打开一路，其他音频关闭
		mobileApi.audioStop();
		//直播停止和断开会调用MobileAPI开头的函数来调用底层代码处理
		return mobileApi.liveStart(dvrid, window, channelIndex, handle);
	}

	public int liveStop(int dvrid, int window) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.liveStop(dvrid, window);
	}
	
	public int liveMute(int window, int channelIndex, int isMute) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.liveMute(window, channelIndex, isMute);
	}
	
	public int liveStartRecord(int dvrid, int channelIndex, String name){
		return mobileApi.liveStartRecord(dvrid, channelIndex, name);
	}
	
	public int liveStopRecord(int dvrid, int channelIndex){
		return mobileApi.liveStopRecord(dvrid, channelIndex);
	}

	/**
	 * Static, so snapshots work without getInstance; each of the three snapshot helpers fetches
	 * the MobileAPI handle itself if it is still null.
	 */
	public static void snapshotCapture(){
		if(mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		mobileApi.snapshotCapture();
	}
	
	/**
	 * Returns MobileAPI's snapshot result unchanged; dvrId, channel, file name and decode type are
	 * not checked here.
	 */
	public static int snapshot(int dvrId, int channelIndex, String fileName, int decodeType){
		if(mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		
		return mobileApi.snapshot(dvrId, channelIndex, fileName, decodeType);
	}
	
	public static void releaseSnapshotCapture(){
		if(mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
		mobileApi.releaseSnapshotCapture();
	}

	public void setFocusedView(int dvrid,int channelIndex){
		mobileApi.setFocusedView(dvrid, channelIndex);
	}
	
	/**
	 * The start time goes as separate year-to-second fields plus startOffset, with no range checks
	 * in this class.
	 */
	public int playStart(int dvrId, int width, int height, int window, int year, int month, 
                    int day, int hour ,int min, int sec, int userDown, boolean isWifi, long startOffset,int channelIndex) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		//mobileApi.playStart被调用则底层开始处理相关
		return mobileApi.playStart(dvrId, width, height, window, year, month, day, hour, min, sec, userDown,isWifi, startOffset,channelIndex);
	}
	
	public int playPause(int dvrId, int userDown) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.playPause(dvrId, userDown);
	}

	public int playResume(int dvrId, int userDown) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.playResume(dvrId, userDown);
	}

	/**
	 * Single-frame stepping does not stop audio first, unlike pause and resume.
	 */
	public int playSingleFrame(int dvrId, int userDown){
		return mobileApi.playSingleFrame(dvrId, userDown);
	}

    public void playMute(int dvrId, int window, int mute) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		mobileApi.playMute(dvrId, window, mute);
	};

	public void playFF(int dvrId, int userDown, int mute) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		mobileApi.playFF(dvrId, userDown, mute);
	}

	/**
	 * Seeking takes the same separate time fields as playStart but no offset or channel index, and
	 * it also stops audio first.
	 */
	public int playSeek(int dvrId, int width, int height, int window, int year, int month, 
                    int day, int hour ,int min, int sec, int userDown,boolean isWifi) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.playSeek(dvrId, width, height, window, year, month, day, hour, min, sec, userDown,isWifi);
	}
	
	public int playReplayRecord(int recordIndex, int userDown){
		return mobileApi.playReplayRecord(recordIndex, userDown);
	}
	
        public int playStop(int dvrId, int userDown, boolean isExit) {
		//开启音频前调用播放停止,保证音频一直只打开一路
		mobileApi.audioStop();
		return mobileApi.playStop(dvrId, userDown, isExit);
	}
	
	/**
	 * The recording path is forwarded unchecked; playRecordStop below ends the same dvrId and
	 * userDown pair.
	 */
	public int playRecordStart(int dvrId, int userDown, String path) {
		return mobileApi.playRecordStart(dvrId, userDown, path);
	}
	
	public int playRecordStop(int dvrId, int userDown) {
		return mobileApi.playRecordStop(dvrId, userDown);
	}
	
	public long getPlayTime(int dataDownloaderHandle, int window) {
		// The MobileAPI result is cast to long before it is returned.
		return (long)mobileApi.getPlayTime(dataDownloaderHandle, window); 
	}

	/**
	 * The Sync variants take no device or window arguments, and none of them stops audio first.
	 */
	public int startPlaySync() {
		return mobileApi.startPlaySync();
	}

	public int stopPlaySync(boolean forgroundExit) {
		return mobileApi.stopPlaySync(forgroundExit);
	}
	
	public long getPlayTimeSync() {
		return (long)mobileApi.getPlayTimeSync(); 
	}

	public void playFFSync(int ff) {
		mobileApi.playFFSync(ff);
	}

	public int playPauseSync() {
		return mobileApi.playPauseSync();
	}

	public int playResumeSync() {
		return mobileApi.playResumeSync();
	}
	
	public int playSingleFrameSync(){
		return mobileApi.playSingleFrameSync();
	}
	
	public int getParam(int param1, int param2, ChannelParam channelParam){
		return mobileApi.getParam(param1, param2, channelParam);
	}
	
	public int setParam(int param1, int param2, ChannelParam channelParam){
		return mobileApi.setParam(param1, param2, channelParam);
	}
	
	public void setMediaMode(boolean isSoftDecode){
		// Maps the flag to MobileAPI's mode number: true (software decode) sends 0 and false sends
		// 1.
		mobileApi.setNativeMediaMode(isSoftDecode ? 0:1);
	}
	
	public int getDeviceInfo(int dvrId, DeviceProperty deviceProperty) {
		return mobileApi.getDeviceProperty(dvrId, deviceProperty);
	}
	
	/**
	 * 获取用户的权限
	 * @param dvrId 设备Id
	 * @param userRightParam 用户权限参数
	 * @return 执行结果
	 */
	public int getUserRight(int dvrId, UserRightParam userRightParam) {
		return mobileApi.getUserRight(dvrId, userRightParam);
	}
	
	/**
	 * 开始刷新Surface
	 * @param dvrId
	 * @return 执行结果
	 */
	public int render(int dvrId, int rgb) {
		return mobileApi.render(dvrId, rgb);
	}
	
    public int isAdmin(int dvrid) {
    	return mobileApi.isAdmin(dvrid);
    }
    
    public int resetUserPassword(int id, String nPassword){
    	return mobileApi.resetUserPassword(id, nPassword);
    }

    public int checkPasswordRight(int id,String password)
    {
    	return mobileApi.checkPasswordRight(id,password);
    }
	
    public int checkDeviceProductName(int id)
    {
    	return mobileApi.checkDeviceProductName(id);
    }
    
    public int resetIPAndPort(int id, String username, int port)
    {
    	return mobileApi.resetIPAndPort(id, username, port);
    }
    
	/**
	 * 获取通道名
	 */
	public byte [] getChannelName(int dvrId) {
		return mobileApi.getChannelName(dvrId);
	}
	
	public int searchMonth(int dvrId, int recordType, int channelId, int year, int month, long handle, int userDown){
		// Unlike searchDay, this method checks no arguments before calling MobileAPI.
		return mobileApi.searchMonth(dvrId, recordType, channelId, year, month, handle, userDown);
	}
	
	public int searchDay(int dvrId, int recordType, int channelId, int year, int month, int day, long handle, int userDown){
		
		// A dvrId of 0 or less, or a negative recordType, returns -1 without calling MobileAPI;
		// e.g. dvrId 0 gives -1 even with a valid date.
		if(dvrId > 0 && recordType >= 0) {
			return mobileApi.searchDay(dvrId, recordType, channelId, year, month, day, handle, userDown);			
		}
		
		return -1;
	}
	
	public ArrayList<SearchChannelObject> searchDayDetail(int dvrid,int userDown){
		return mobileApi.searchDayDetail(dvrid,userDown);
	}

    public static void destroyAll() {
       // The null guard makes this a no-op when no handle was ever fetched; the field stays set
       // after destroyAll returns.
       if(mobileApi != null){
        	mobileApi.destroyAll();
        }
    }
    
	public void deInitP2P() {
		// Releases P2P types 3 then 4 as two separate MobileAPI calls, mirroring initP2P's type
		// argument.
		releaseP2P(3);
		releaseP2P(4);		
	}

	public int getUiType(int dvrId) {
		return mobileApi.getUiType(dvrId);
	}

	/**
	 * From here on, configuration calls come in init/get/set groups per area (info, live, streams,
	 * network, schedule, users, motion, channel names), and each forwards its arguments one to
	 * one.
	 */
	public int initInfoParameter(int dvrId){
		return mobileApi.initInfoParameter(dvrId);
	}
	
	public ConfInfoData getInfoParameter(int dvrId){
		return mobileApi.getInfoParameter(dvrId);
	}
	
	public int initLiveParameter(int dvrId){
		return mobileApi.initLiveParameter(dvrId);
	}
	
	public ConfLiveOsdSetData getConfLiveOsdSetData(int dvrId){
		return mobileApi.getConfLiveOsdSetData(dvrId);
	}
	
	public ArrayList<ConfLiveData> getConfLiveDataList(int dvrId){
		return mobileApi.getConfLiveDataList(dvrId);
	}
	
	public int setLiveParameter(int dvrId, ArrayList<ConfLiveData> confLiveDataList, ConfLiveOsdSetData confLiveOsdSetData){
		return mobileApi.setLiveParameter(dvrId, confLiveDataList, confLiveOsdSetData);
	}
	
	public int initSubStreamParameter(int dvrId){
		return mobileApi.initSubStreamParameter(dvrId);
	}
	
	public ArrayList<ConfSubStreamData> getSubStreamParameter(int dvrId,int cameraNumb){
		return mobileApi.getSubStreamParameter(dvrId, cameraNumb);
	}
	
	public int setSubStreamParameter(int dvrId, ArrayList<ConfSubStreamData> confSubStreamDataList){
		return mobileApi.setSubStreamParameter(dvrId, confSubStreamDataList);
	}
	
	public int initMainStreamParameter(int dvrId){
		return mobileApi.initMainStreamParameter(dvrId);
	}
	
	public ConfDVRStreamData getMainStreamParameter(int dvrId, int channelNum){
		return mobileApi.getMainStreamParameter(dvrId, channelNum);
	}
	
	public int setMainStreamParameter(int dvrId,ConfDVRStreamData confDVRStreamData){
		return mobileApi.setMainStreamParameter(dvrId, confDVRStreamData);
	}

	public int initNetworkParameter(int dvrId){
		return mobileApi.initNetworkParameter(dvrId);
	}
	
	public ConfNetworkData getNetworkParameter(int dvrId){
		return mobileApi.getNetworkParameter(dvrId);
	}
	
	public int setNetworkParameter(int dvrId,ConfNetworkData confNetworkData){
		return mobileApi.setNetworkParameter(dvrId, confNetworkData);
	}
	
	/**
	 * recordType is passed to both initScheduleParameter and setScheduleParameter, while
	 * getScheduleParameter takes md instead.
	 */
	public int initScheduleParameter(int dvrId,int recordType){
		return mobileApi.initScheduleParameter(dvrId,recordType);
	}
	
	public ArrayList<ConfScheduleData> getScheduleParameter(int dvrId,int md){
		return mobileApi.getScheduleParameter(dvrId,md);
	}
	
	public int setScheduleParameter(int dvrId,ArrayList<ConfScheduleData> confScheduleDataList,int recordType){
		return mobileApi.setScheduleParameter(dvrId,confScheduleDataList,recordType);
	}
	
	public int initUserParameter(int dvrId){
		return mobileApi.initUserParameter(dvrId);
	}
	
	public ArrayList<ConfUserData> getUserParameter(int dvrId){
		return mobileApi.getUserParameter(dvrId);
	}
	
	public int setUserParameter(int dvrId,ArrayList<ConfUserData> confUserDataList){
		return mobileApi.setUserParameter(dvrId,confUserDataList);
	}
	
	/**
	 * Like sendVideoActiveReq below, this takes a window and a count rather than a device id, and
	 * returns nothing.
	 */
	public void sendVideoCount(int window, int count){
		mobileApi.sendVideoCount(window, count);
	}

	public int setPushParameter(int dvrId,PushInfoData pushInfoData) {
		return mobileApi.setPushParameter(dvrId,pushInfoData);
	}
	
	public LoginRsp getLoginRsp(int dvrId) {
		return mobileApi.getLoginRsp(dvrId);
	}
	
	public int initStreamParameter(int dvrId, int streamtype, int channelNumb){
		return mobileApi.initStreamParameter(dvrId, streamtype, channelNumb);
	}
	
	public ArrayList<ConfStreamData> getStreamParameter(int dvrId, int streamtype){
		return mobileApi.getStreamParameter(dvrId, streamtype);
	}
	
	public int setStreamParameter(int dvrId, int streamtype, ArrayList<ConfStreamData> streamlist, int index) {
		return mobileApi.setStreamParameter(dvrId, streamtype, streamlist, index);
	}

	/**
	 * The initChanneslStatus and getChanneslStatus names match their MobileAPI counterparts, so
	 * renaming one side means renaming the other.
	 */
	public int initChanneslStatus(int dvrId, int cam){
		return mobileApi.initChanneslStatus(dvrId, cam);
	}
	
	public DevStatRptData getOneChannelStatus(int dvrId){
		return mobileApi.getOneChannelStatus(dvrId);
	}

	public ArrayList<RemoteChnStatusRptData> getChanneslStatus(int dvrId, int cam){
		return mobileApi.getChanneslStatus(dvrId, cam);
	}
	
	public int initNVRLiveParameter(int dvrId) {
		return mobileApi.initNVRLiveParameter(dvrId);
	}
	
	public ConfLiveOsdSetData getNVRConfLiveOsdSetData(int dvrId) {
		return mobileApi.getNVRConfLiveOsdSetData(dvrId);
	}
	
	public ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int dvrId, int cam) {
		return mobileApi.getNVRConfLiveDataList(dvrId, cam);
	}
	
	public int setNVRLiveParameter(int dvrId, ArrayList<ConfNVRLiveData> confNVRLiveList, ConfLiveOsdSetData confNVRLiveOsdSetData) {
		return mobileApi.setNVRLiveParameter(dvrId, confNVRLiveList, confNVRLiveOsdSetData);
	}
	
	public void sendVideoActiveReq(int window, int count){
		mobileApi.sendVideoActiveReq(window, count);
	}
	
	/**
	 * Forwards the thread value as a long along with the search input; getAlarmLog takes no device
	 * id.
	 */
	public int searchLog(int dvrId, LogSearchInputData logSearchInput, long iThread) {
		return mobileApi.searchLog(dvrId, logSearchInput, iThread);
	}
	
	public ArrayList<IpcLog> getAlarmLog() {
		return mobileApi.getAlarmLog();
	}

	public int initMotionParameter(int dvrId, int cameranumber){
		return mobileApi.initMotionParameter(dvrId, cameranumber);
	}

	public ArrayList<ConfMotionData> getMotionParameter(int dvrId, int res){
		return mobileApi.getMotionParameter(dvrId, res);
	}

	public int setMotionParameter(int dvrId, ArrayList<ConfMotionData> list, int index){
		return mobileApi.setMotionParameter(dvrId, list, index);
	}
	/**
	 * Channel names have two separate get/set pairs, DVRChName and NewChName, and each pair calls
	 * its own MobileAPI methods.
	 */
	public ArrayList<ChannelName> getDVRChName(int dvrId){
		return mobileApi.getDVRChName(dvrId);
	}
	public int setDVRChName(int dvrId, String chName, int channel){
		return mobileApi.setDVRChName(dvrId, chName, channel);
	}
	public ArrayList<ChannelName> getNewChName(int dvrId){
		return mobileApi.getNewChName(dvrId);
	}
	public int setNewChName(int dvrId, String chName, int channel){
		return mobileApi.setNewChName(dvrId, chName, channel);
	}
}
