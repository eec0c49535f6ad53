/*
 * Plays raw PCM audio by writing each buffer handed to write straight into one streaming
 * AudioTrack, starting playback on demand. The constructor calls init with zeros, which falls back
 * to 8000 Hz and creates the track, so later init calls only log. destroy releases the track and
 * clears isinit, so init could build a new one. The lock guards the buffer list shared by write,
 * stop and destroy.
 */
package com.dallatia.rxcam.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

public class AudioPlayer
{
	private static final String TAG = "AudioPlayer";
	private AudioTrack audioTrack = null;
	int i = 0;
	private boolean isinit = false;
	private boolean isLooping = true;
	private byte[] lock = new byte[0];
	private LinkedList<byte[]> audioDataList = new LinkedList<byte[]>();

	public AudioPlayer() {
		super();
		this.init(0, 0, 0);
		Log.v(TAG, "audio init");
	}

	/**
	 * 初始化音频播放设备
	 * 
	 * @param samplerate 采样率
	 * @param channel 声道数
	 * @param bit 采样位数
	 */
	public void init(int samplerate, int channel, int bit) {
		// Any zero or -1 argument counts as invalid, but only samplerate is replaced, so init(0,
		// 0, 0) yields an 8000 Hz track. The track is always mono 16-bit PCM, whatever channel and
		// bit say.
		if (samplerate == 0 || bit == 0 || bit == -1 || samplerate == -1 || channel == -1) {
			Log.v(TAG, "AudioTrack param is error");
			samplerate = 8000;
		}
		if (!isinit) {
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			int playstyle = AudioTrack.MODE_STREAM;
			int streamtype = AudioManager.STREAM_MUSIC;
			int audiochannel = AudioFormat.CHANNEL_OUT_MONO;
			int buffersize = AudioTrack.getMinBufferSize(samplerate, audiochannel, audioFormat);
			buffersize = 10 * buffersize;
			audioTrack = new AudioTrack(streamtype, samplerate, audiochannel, audioFormat, buffersize, playstyle);
			isinit = true;
		} else {
			Log.v(TAG, "audioTrack is inited");
		}
	}

	public boolean isAudioPlayerInit() {
		return isinit;
	}

	/**
	 * 播放音频
	 * 
	 * @param data
	 */
	public void write(byte[] data) {
		if (audioTrack != null) {
			play();
			synchronized (lock) {
				// Each buffer is polled right after it is added, under the same lock, so the list
				// is empty between calls and every call writes exactly the buffer it was given.
				audioDataList.add(data);
				if (!audioDataList.isEmpty()) {
					byte[] tempData = audioDataList.poll();
					audioTrack.write(tempData, 0, tempData.length);
				}
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void play() {
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	/**
	 * 暂停播放
	 */
	private void pause() {
		if (audioTrack != null) {
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
				audioTrack.pause();
				audioTrack.flush();
			}
		}
	}

	/**
	 * 停止播放，释放声音缓冲区
	 */
	public void stop() {
		if (audioTrack != null && (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
			synchronized (lock) {
				audioDataList.clear();
			}
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
	}

	public void destroy() {
		if (audioTrack != null) {
			try {
				isLooping = false;
				synchronized (lock) {
					audioDataList.clear();
					lock.notify();
				}
				isinit = false;
				audioTrack.stop();
			} catch (Exception e) {
			}
			audioTrack.release();
			audioTrack = null;
		}
	}

}
