/*
 * Exposes the local-file playback controls of the shared MobileAPI instance as one process-wide
 * object. getInstance creates it lazily under a class lock, and each control method forwards its
 * argument to the matching MobileAPI call and returns its result. setDataUpdater registers the
 * receiver with MobileAPI, and localStop also stops MobileAPI audio before ending local playback.
 */
package com.dallatia.rxcam.media;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.network.DataReceiverInterface;

import java.util.ArrayList;

/**
 * native 媒体管理类
 */
public class SCMediaPlayer
{
	public MobileAPI mobileApi = null;

	private DataReceiverInterface updater = null;

	private static SCMediaPlayer scMediaPlayer = null;

	public SCMediaPlayer() {
		if (mobileApi == null) {
			mobileApi = MobileAPI.getInstance();
		}
	}

	public static synchronized SCMediaPlayer getInstance() {
		if (scMediaPlayer == null) {
			scMediaPlayer = new SCMediaPlayer();
		}
		return scMediaPlayer;
	}

	/**
	 * 传入监听函数，保证只传入一次
	 * 
	 * @param updater
	 */
	public void setDataUpdater(DataReceiverInterface updater) {
		// Only the first non-null updater is kept. Later calls ignore their argument and register
		// that first updater with MobileAPI again, while a null passed before any updater is set
		// only prints an error.
		if (this.updater == null) {
			this.updater = updater;
		}

		if (this.updater != null) {
			mobileApi.setDataUpdater(this.updater);
		} else {
			System.err.println("DataReceiverInterface is null");
		}
	}

	public int localStart(String playerSrc) {
		return mobileApi.localStart(playerSrc);
	}

	public int localPlayPause() {
		return mobileApi.localPause();
	}

	public int localPlayResume() {
		return mobileApi.localResume();
	}

	public int localPlayStep() {
		return mobileApi.localStep();
	}

	public void localPlayMute(int isMute) {
		mobileApi.localPlayMute(isMute);
	}

	/**
	 * @param speed plays speed
	 */
	public int localPlayFF(int speed) {
		return mobileApi.localPlayFF(speed);
	}

	public int localSeek(long time) {
		return mobileApi.localSeek(time);
	}

	/**
	 * @return [0]:start Time; [1]:end Time
	 */
	public ArrayList<Long> getLocalRange() {
		return mobileApi.getLocalRange();
	}

	/**
	 * @return current play time
	 */
	public long getLocalTime() {
		return mobileApi.getLocalTime();
	}

	/**
	 * 释放并清除SDK的播放窗口
	 */
	public int localStop() {
		mobileApi.audioStop();
		return mobileApi.localStop();
	}

}
