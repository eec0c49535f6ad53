package com.dallatia.rxcam.network;

//实际存储了相应命令的整型,通过com.dallatia.rxcam.MobileAPI调用jni
public enum PTZcommand {	
	/* 方向操作 */
	PTZ_CMD_DIR_UP(1), 		/* 方向操作_上 */
	PTZ_CMD_DIR_DOWN(2), 	/* 方向操作_下 */
	PTZ_CMD_DIR_LEFT(3), 	/* 方向操作_左 */
	PTZ_CMD_DIR_RIGHT(4), 	/* 方向操作_右 */
	PTZ_CMD_DIR_UP_LEFT(5), 	/* 方向操作_左上 */
	PTZ_CMD_DIR_UP_RIGHT(6), 	/* 方向操作_右上 */
	PTZ_CMD_DIR_DOWN_LEFT(7), /* 方向操作_左下 */
	PTZ_CMD_DIR_DOWN_RIGHT(8), /* 方向操作_右下 */
	
	/* 摄像机镜头聚焦操作 */
	PTZ_CMD_CAM_ZOOM_IN(11), 	/* 镜头放大 */
	PTZ_CMD_CAM_ZOOM_OUT(12), 	/* 镜头缩小 */
	PTZ_CMD_CAM_FOCUS_NEAR(13), /* 镜头近距 */
	PTZ_CMD_CAM_FOCUS_FAR(14), /* 镜头远距 */
	PTZ_CMD_CAM_IRIS_OPEN(15), /* 光圈打开 */
	PTZ_CMD_CAM_IRIS_CLOSE(16), /* 光圈关闭 */
	
	/* 镜头自动扫描 */
	PTZ_CMD_AUTOSCAN(21),		/* 镜头自动扫描 */
	
	/* 镜头巡航 */
	PTZ_CMD_CRUISE(51),		   /* 开始镜头巡航 */
	
	/* 预置位操作 */
	PTZ_CMD_PRESET_SET(91), 	/* 设置预置位 */
	/**
	 * Codes don't follow declaration order (GOTO is 93, CLEAR 92), so send getValue(), never
	 * ordinal().
	 */
	PTZ_CMD_PRESET_GOTO(93), 	/* 跳转到指定预置位 */
	PTZ_CMD_PRESET_CLEAR(92), 	/* 清除预置位 */
	
	PTZ_CMD_OPEN_SCREEN(97),	/* 打开屏幕 */
	PTZ_CMD_CLOSE_SCREEN(98),	/* 关闭屏幕 */
	/**
	 * Built with the no-arg constructor, so its value stays 0, a code no other constant uses.
	 */
	PTZ_CMD_UNKNOWN;	

	int value;
	public int getValue() {
		return value;
	}
	PTZcommand(int value){
		this.value = value;
	}
	
	PTZcommand(){}
}
