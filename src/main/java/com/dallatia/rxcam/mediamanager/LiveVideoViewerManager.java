/*
 * Turns decoder callbacks for live preview into Message objects for an activity Handler. Each
 * frame update is posted as what 109 with a PlayVideoData of channel, num and rgb before the base
 * class sees it. Preview status events of type 1 are mapped from PlayInfo codes to whats 13
 * through 21. A null handler makes both callbacks skip posting while still passing the call to the
 * base class.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * decode live video view status observer
 */
public class LiveVideoViewerManager extends VideoViewerManager
{
	private static final String TAG = "LiveVideoViewerManager";
	/**
	 * activity handler
	 */
	private Handler mHandler;

	/**
	 * @param handler activity's handler
	 */
	public LiveVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void viewUpdate(int chan, int num, long rgb) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = 109;
			message.obj = new PlayVideoData(chan, num, rgb);
			mHandler.sendMessage(message);
		}

		super.viewUpdate(chan, num, rgb);
	}

	@Override
	public void viewInfoUpdate(int type, int code, int chan, int num, int p1, long p2) {
		// The base class handles the event before the preview mapping runs.
		super.viewInfoUpdate(type, code, chan, num, p1, p2);
		// type 1: preview messages
		if (type == 1) {
			processPreviewAction(type, code, chan, num, p1, p2);
		}
	}

	private void processPreviewAction(int type, int code, int chan, int num, int p1, long p2) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			// Codes outside this list leave what at the value obtainMessage gave, and the message
			// is still sent.
			if (code == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				message.what = 13;
			} else if (code == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				message.what = 14;
			} else if (code == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				message.what = 15;
			} else if (code == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				message.what = 16;
			} else if (code == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				message.what = 17;
			} else if (code == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				message.what = 18;
			} else if (code == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				message.what = 19;
			} else if (code == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				message.what = 20;
			} else if (code == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				message.what = 21;
			}
			// Only num (the dvrId), p1 (the channel) and p2 reach the activity.
			message.obj = new PlayVideoData(num, p1, p2);
			mHandler.sendMessage(message);
		}
	}
}
