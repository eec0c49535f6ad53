/*
 * Holds app-wide build switches, protocol tags, P2P type codes, password limits and storage paths
 * as static fields. The final booleans and strings are compile-time constants, so Java copies them
 * into every class that reads them, and a change needs those classes recompiled. The directory
 * fields start as null and are filled in by the setters, which join a storage root with a subpath
 * the caller gives; each getter returns null until its matching setter has run.
 */
package com.dallatia.rxcam.db;

import android.os.Environment;

public class ApplicationAttr {
	public static final boolean isDeleteCodeIcon = true;
	public static final boolean isUseButtonBackground = true;// 是否使用按钮背景
	public static final boolean isUseBackgroundPicture = false;
	public static final boolean isUserSoundBtn = true;
	public static final boolean isShowRealChannelName = false;
	public static final boolean isAddTitleInTab = true;
	public static final boolean isDeletePushIDEdit = true;
	public static final boolean isHelpInMenu = true;
	public static final boolean isUpdateVersion = false;
	public static final boolean isOWL = true;
	
	public static final boolean isTable = false;
	public static final boolean isEntryByIDFirst = true;
	public static final boolean isShowDVR = true;
	public static final boolean isImpData = false;
	public static final boolean isExpData = false;
	public static final boolean isCustomTable = false;
	public static final boolean isPlaybackMutex = true;
	public static final boolean isShowFavoriteBtn = false;
	public static final boolean isShowFullVideoWindow = true;
	public static final boolean isGoToLive = false;
	public static final boolean isShowLiveStopBtn = true;
	public static final boolean isShowLiveStopAllBtn = true;
	public static final boolean isShowLivePlayTypeBtn = true;
	public static final boolean isShowLivePTZBtn = true;
	public static final boolean isShowPlaybackTypeBtn = true;
	public static final boolean isShowLiveGoBackBtn = true;
	public static final boolean isUseBugly = true;
	public static final boolean isUsePushMsgFormat = true;
	
	// 是否使用帮助文档
	public static final boolean isNotUseHelp = false;
	
	// 是否选择语言
	public static final boolean SUPPORT_MULTI_LANGUAGE = false;
	public static final boolean isShowHelp = false;
	
	public static final String FLAG_DDNSID = "sn";
	public static final String FLAG_VV_P2P = "CHA";
	
	public static final boolean SUPPORT_CONFIG = false;
	
	//TUTK
	public static final boolean SUPPORT_TK_P2P = true;
	public static final String FLAG_LT_P2P = "ai";
	public static final String FLAG_VV_P2P_T = "CH";
	
	//VVSEE
	public static final boolean SUPPORT_VVSEE_P2P = true;
	
	//tutk-push
	public static final boolean SUPPORT_TK_PUSH = true;
	
	public static final boolean SUPPORT_VV_PUSH = false;
	
	/**
	 * Not final, so code can change the P2P port at run time; it starts at 9000.
	 */
	public static int TK_P2P_PORT = 9000;
	
	//langtao-push
	public static final boolean SUPPORT_LT_PUSH = false;
	
	//lorex-p2p
	public static final boolean SUPPORT_LOREX_P2P = false;
	
	//langtao-p2p
	public static final boolean SUPPORT_LT_P2P = false;
	
	//修改默认密码
	public static final boolean CHANGE_DEFAULT_PASSWORD = false;
	
	public static final boolean isStopPushServer = false;
	
	//默认登录密码
	public static final String DefaultPassword = "000000";
	
	/**
	 * P2P type codes 1 to 4; EyeHomeDevice starts p2pType at -1, which matches none of them.
	 */
	public static final int P2P_TYPE_LOREX = 1;
	public static final int P2P_TYPE_LANGTAO = 2;
	public static final int P2P_TYPE_TUTK = 3;
	public static final int P2P_TYPE_VVSEE = 4;
	
	/**
	 * Read once when the class loads. getAbsolutePath returns no trailing separator, so the
	 * setters' path arguments must begin with one.
	 */
	public static final String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String RecordVideoDir;
	public static String SnapshotImageDir;
	public static String CrashLogDir;
	public static final String DataDir = Environment.getDataDirectory().getAbsolutePath();
	public static String EyeHomeDBDir;
	public static String P2PStartupDir;
	public static final String LOCATION_IP = "127.0.0.1";
	
	public static final String VERSION_INFO = "http://172.18.6.28:8080/myapp/update_version.xml";
	public static final String HttpServerURL = "http://www.vendor.example";
	
	public static final boolean PASSWD_CAN_NULL = true;//default : true
	public static final boolean CHECK_PASSWD_RIGHT = false;
	//表示默认端口为9000
	public static final String PORT_DEF_VALUE="9000";
	
	//app收到通知只显示isShowPushDialog为true时
	public static final boolean isShowPushDialog = false;
	
	public static final boolean CHECK_DEVICE_PRODUCT_NAME = false;
	
	//登录成功发布广播
	public static final String DEVICE_LOGIN_FINISH_ACTION = "DeviceLoginFinishAction";
	
	public static String getRecordVideoDir() {
		return RecordVideoDir;
	}
	public static void setRecordVideoDir(String path) {
		// Example: path "/rxcam" gives SDCARDPATH + "/rxcam/record/". A null path is joined as the
		// text "null". The two setters below follow the same pattern.
		RecordVideoDir = ApplicationAttr.SDCARDPATH + path + "/record/";
	}
	public static String getSnapshotImageDir() {
		return SnapshotImageDir;
	}
	public static void setSnapshotImageDir(String path) {
		SnapshotImageDir = ApplicationAttr.SDCARDPATH + path + "/images/";
	}
	public static String getCrashLogSaveDir() {
		return CrashLogDir;
	}
	public static void setCrashLogSaveDir(String path) {
		CrashLogDir = ApplicationAttr.SDCARDPATH + path + "/crashlog/";
	}
	public static String getEyehomedbdir() {
		return EyeHomeDBDir;
	}
	public static void setEyehomedbdir(String eyehomedbdir) {
		// Null or blank names are ignored and the previous value is kept, unlike the other
		// directory setters, which accept anything.
		if (eyehomedbdir == null || eyehomedbdir.trim().equals("")) return;
		// DBOpenHelper reads this once to build DATABASE_NAME, so it has to be set before that
		// class loads.
		EyeHomeDBDir = ApplicationAttr.DataDir + eyehomedbdir;
	}
	
	public static String DisabledNeonLibraryPath = "ffmpeg";
	
	public static boolean CPU_ENABLED_NEON = true;
	
	public static final int TYPE_DDNSID = 0;
	
	//密码长度限制
	public static final boolean PASSWORD_LENGTH_LIMITE = false;
	/**
	 * Both bounds are 6, so when PASSWORD_LENGTH_LIMITE is on, only six-character passwords fall
	 * within the range.
	 */
	public static final int PASSWORD_MAX_LENGTH = 6;
	public static final int PASSWORD_MIN_LENGTH = 6;
	// 权限限制
	public static final boolean AUTHORITY_LIMITE = true;
}
