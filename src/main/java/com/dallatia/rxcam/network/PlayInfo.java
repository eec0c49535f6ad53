package com.dallatia.rxcam.network;

public enum PlayInfo {
	NetMsgConnectStart(0),
	NetMsgConnectSuccess(1),		//连接服务器成功
	NetMsgConnectFail(2),			//连接服务器失败
	NetMsgConnectClosed(3),			//连接关闭
	
	NetMsgLoginRequest(100),
	NetMsgLoginSuccess(101),		//登录设备成功
	NetMsgLoginUserLogined(102),	//重复登录设备
	NetMsgLoginNoUserName(103),		//登录用户不存在
	NetMsgLoginPasswordError(104),	//登录密码错误
	NetMsgLoginFail(105),			//登录失败
	NetMsgLoginNoRight(106),		//登录权限错误
	NetMsgIpFilter(107),			//禁止登录设备
	NetMsgOverMaxUser(108),			//登录设备超过最大用户数
	NetTypeP2P(121),				//P2P穿透连接
	NetTypeP2PRelay(122),	//P2P转发连接
	
	NetMsgPreviewWaitLogin(200),
	NetMsgPreviewOpenStream(201),
	NetMsgPreviewOpenStreamSuccess(202),	//开启视频流成功
	NetMsgPreviewOpenStreamFail(203),		//开启视频流失败
	NetMsgPreviewStreamClosed(204),			//实时流连接中断
	NetMsgPreviewDevOffLine(205),			//设备离线
	NetMsgPreviewDevOnLine(206),
	NetMsgPreviewCloseVideo(207),
	NetMsgPreviewMaxPrevNumErr(208), //最大预览个数

	NetMsgRecordPlayClosed(300),			//回放断开连接
	NetMsgRecordPlayNoData(301), 			//回放无数据
	NetMsgRecordPlayWaitLogin(302),
	NetMsgRecordPlayOpenStream(303),
	NetMsgRecordPlayOpenStreamSuccess(304),	//回放开启视频流成功
	NetMsgRecordPlayOpenStreamFail(305), 	//回放开启视频流失败
	NetMsgRecordPlayMutexPlayback(322),		//互斥回放
	
	NetMsgSearchMonthDone(1001),			//按月搜索完成
	NetMsgSearchDayDone(1002),				//按天搜索完成
	
	NetMsgCrashReport(2001), 				//后台崩溃
	/**
	 * Out of numeric order: 190 sits between the login and preview ranges, so match messages by
	 * getValue(), not by ordinal() or position.
	 */
	MsgDevStatReport(190), 					// 设备状态返回
	
	PlayMsgMediaEnd(9999);					//解析到文件末尾
	
	int value;
	public int getValue() {
		return value;
	}
	PlayInfo(int value){
		this.value = value;
	}
	
	/**
	 * A constant declared without an argument would get value 0 and collide with
	 * NetMsgConnectStart.
	 */
	PlayInfo(){}
}
