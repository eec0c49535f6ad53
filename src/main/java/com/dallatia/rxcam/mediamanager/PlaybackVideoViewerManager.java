/*
 * Turns decoder callbacks for recorded playback into Message objects for an activity Handler.
 * Frame updates go out as what 109, exactly as in live view, and type 2 record events are mapped
 * from PlayInfo codes to whats 22 through 28. Day and month search completions are posted as 208
 * and 207. The base class sees info events first and frame updates last, and a null handler only
 * skips posting.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

/**
 * decode playback video view status observer
 */
public class PlaybackVideoViewerManager extends VideoViewerManager
{
	private static final String TAG = "PlaybackVideoViewerManager";
	/**
	 * activity handler
	 */
	private Handler mHandler;

	/**
	 * @param handler activity's handler
	 */
	public PlaybackVideoViewerManager(Handler handler) {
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
		// The handler message is queued before the base class processes the frame.
		super.viewUpdate(chan, num, rgb);
	}

	@Override
	public void viewInfoUpdate(int type, int code, int chan, int num, int p1, long p2) {
		super.viewInfoUpdate(type, code, chan, num, p1, p2);
		// type 2: record playback messages
		if (type == 2) {
			processPlayRecordAction(type, code, chan, num, p1, p2);
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			processSearchDayRes(type, code, chan, num, p1, p2);
		} else if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = 207;
				// Month search result as what 207; code fills the second argument where other
				// messages pass p1.
				message.obj = new SearchDeviceDaysData(num, code, p2);
				mHandler.sendMessage(message);
			}
		}
	}

	private void processSearchDayRes(int type, int code, int chan, int num, int p1, long p2) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			// Day search result as what 208, carrying num, p1 and p2.
			message.what = 208;
			message.obj = new PlayVideoData(num, p1, p2);
			mHandler.sendMessage(message);
		}
	}

	private void processPlayRecordAction(int type, int code, int chan, int num, int p1, long p2) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			// An unmatched code is still sent, keeping the what value that obtainMessage supplied.
			if (code == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				message.what = 22;
			} else if (code == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				message.what = 23;
			} else if (code == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				message.what = 24;
			} else if (code == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				message.what = 25;
			} else if (code == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				message.what = 26;
			} else if (code == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				message.what = 27;
			} else if (code == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				message.what = 28;
			}
			// As with live preview, chan and type are dropped, and the activity gets num, p1 and
			// p2.
			message.obj = new PlayVideoData(num, p1, p2);
			mHandler.sendMessage(message);
		}
	}
}
