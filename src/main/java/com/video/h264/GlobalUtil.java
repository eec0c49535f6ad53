/*
 * Holds process-wide static settings and shared state, including the LocalHost address set by the
 * connectivity receiver and a reference-counted Wi-Fi multicast lock.
 */
package com.video.h264;

import android.net.wifi.WifiManager;

public class GlobalUtil {
	public static String pushURL 					= "push.vendor.example";
	public static String companyId 					= "YOUR_COMPANY_ID";
	public static String push_IDPrefix				= "ALGoLk";
	public static boolean IGNOREFORWARDING 			= false;
	public static boolean ONLYFORWARDING			= false;							//只允许中转 不允许局域网直连
	public static boolean DEBUG            			= false;								//是否打印LOG
	public static boolean GLTEST					= false;									//是否开启软解码
	public static boolean NEEDP2P					= false;							//是否开启开启连接映射服务器
	public static boolean OVSIAlarmConfig           = true;
	public static boolean OVSIUSEMODE               = false;
	public static boolean keepConnect               = false;
	public static boolean dianxin                   = false;
	public static boolean TIMELIMIT 				= true;
	public static String LocalHost = null;
	private static int acqNumber = 0;
	public static WifiManager.MulticastLock lock;
	/**
	 * Counts nested acquires so the lock is only acquired when the count goes from 0 to 1. Calls
	 * made while lock is null are not counted.
	 */
	public static void lockAcquire(){	
		if (null != lock) {
			++acqNumber;
			if (1 == acqNumber)
				lock.acquire();
		}
	}
	
	/**
	 * Releases only when the count drops to 0, so two acquires need two releases. Releases made at
	 * zero are ignored.
	 */
	public static void lockRelease(){
		if (null != lock && acqNumber > 0) {
			--acqNumber;
			if (0 == acqNumber)
				lock.release();
		}
	}
	
	public static String []recordName = new String[3+1];
}
