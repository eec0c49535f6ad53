/*
 * Turns touch-screen camera moves, zoom, focus, iris, auto-scan and preset actions into PTZ
 * commands. Each public method picks one PTZcommand code and sends it through MobileAPI.ptzControl
 * together with the device id, channel, speed and lens type, so every command shares one call
 * shape. Only presetPoint checks its input and carries a slot number; the other methods pass 0 in
 * that slot. The MobileAPI handle is taken once, at construction, from SCDevice's shared static
 * field.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.MobileAPI;

/**
 * 对摄像头云台控制,通过调用SCDevice.java中MobileAPI调用JNI
 * 底层进一步处理数据后发送到服务器.
 * @see com.dallatia.rxcam.MobileAPI
 * @see PTZcommand
 */
public class PTZController {
	/**
	 * Copied once in the constructor and never refreshed, so it holds whatever SCDevice.mobileApi
	 * was at that moment.
	 */
	private MobileAPI mobileApi = null;
	/**
	 * Reads the static SCDevice.mobileApi rather than the instance passed in; getting that
	 * instance through SCDevice.getInstance() is what fills the field.
	 */
	public PTZController(SCDevice scDevice){
		mobileApi = SCDevice.mobileApi;
	}
	
	/**
	 * 触摸屏辅助操作摄像头.
	 * @param dvrId 设备Id
	 * @param channelNumber 通道号
	 * @param speed 速度
	 * @param lenstype 能否让数码变焦
	 */
	public void directionAutoScan(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_AUTOSCAN.getValue(), 0, speed, lenstype);
	}

	/**
	 * The directional, zoom, focus and iris methods differ only in their PTZcommand code, e.g. up
	 * sends 1 and down-right sends 8; speed and lens type pass through unchecked.
	 */
	public void directionUp(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_UP.getValue(), 0, speed, lenstype);
	}

	public void directionDown(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_DOWN.getValue(), 0, speed, lenstype);
	}

	public void directionLeft(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_LEFT.getValue(), 0, speed, lenstype);
	}

	public void directionRight(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_RIGHT.getValue(), 0, speed, lenstype);
	}

	public void directionLeftUp(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_UP_LEFT.getValue(), 0, speed, lenstype);
	}

	public void directionRightUp(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_UP_RIGHT.getValue(), 0, speed, lenstype);
	}

	public void directionLeftDown(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_DOWN_LEFT.getValue(), 0, speed, lenstype);
	}

	public void directionRightDown(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_DIR_DOWN_RIGHT.getValue(), 0, speed,lenstype);
	}

	public void cameraZoomin(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_ZOOM_IN.getValue(), 0, speed, lenstype);
	}

	public void cameraZoomout(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_ZOOM_OUT.getValue(), 0, speed, lenstype);
	}

	public void cameraFocusFar(int dvrId, int channelNumber,int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_FOCUS_FAR.getValue(), 0, speed, lenstype);
	}

	public void cameraFocusNear(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_FOCUS_NEAR.getValue(), 0, speed, lenstype);
	}

	public void cameraIrisOpen(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_IRIS_OPEN.getValue(), 0, speed, lenstype);
	}

	public void cameraIrisClose(int dvrId, int channelNumber, int speed, int lenstype) {
		mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_CAM_IRIS_CLOSE.getValue(), 0, speed, lenstype);
	}


	/**
	 * Stores or recalls preset slot pointNumber at a fixed speed of 100. Only the exact,
	 * case-sensitive string "SET" stores (code 91); any other non-null string recalls (code 93).
	 */
	public void presetPoint(int dvrId, int channelNumber, String set, int pointNumber, int lenstype) {
		// A null set, or a slot outside 1..255, sends nothing and reports no error; e.g.
		// pointNumber 0 or 256 is silently ignored.
		if(set != null && pointNumber > 0 && pointNumber < 256) {
			// Example: set "set" with pointNumber 5 falls to the else branch, so the camera goes
			// to preset 5 instead of saving it.
			if(set.equals("SET"))
				mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_PRESET_SET.getValue(), pointNumber, 100, lenstype);
			else
				mobileApi.ptzControl(dvrId, channelNumber, PTZcommand.PTZ_CMD_PRESET_GOTO.getValue(), pointNumber, 100, lenstype);	
		}
	}
}
