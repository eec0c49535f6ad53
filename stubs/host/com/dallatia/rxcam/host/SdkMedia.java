package com.dallatia.rxcam.host;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.host.RecordFile.Frame;
import com.dallatia.rxcam.network.UserRightParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the media side of the vendor SDK (RSIOSNet streams, the ffmpeg/H.265 decoders,
 * the renderer and audio): live and playback streams of the stand-in DVRs, the synchronised
 * playback clock, the local file player, audio, recording files and snapshots. Frames and
 * messages reach the app from the SDK's own threads through MobileAPI.requestRender, update,
 * initAudio and write, outside the lock.
 */
class SdkMedia {

	static final Object LOCK = ShadowMobileAPI.LOCK;
	private static final int LOCAL_TICK = 40;

	static class Stream {
		boolean live;
		int dvrId, channel, type, fps, width, height, seq;
		long flag;
		StandInDvr dvr;
		boolean audioOn, started;
		ScheduledFuture<?> task;
		Frame frame;
		RecordFile.Writer writer;
		// playback
		int year, month, day, end;
		double pos, speed = 1;
		boolean paused, sync, finished, step;
		List<StandInDvr.Recording> segments;
	}

	static class Local {
		List<Frame> frames;
		int index = -1;
		double clock, speed = 1;
		boolean paused, ended;
		ScheduledFuture<?> task;
	}

	private static ScheduledThreadPoolExecutor exec;
	static final Map<String, Stream> streams = new HashMap<String, Stream>();
	private static Map<String, Frame> captured;
	/** what render() was last asked to draw, by "dvrId:view" */
	static final Map<String, Frame> rendered = new HashMap<String, Frame>();
	static Object audioSource, audioInitFor;
	private static Local local;
	// the synchronised playback clock
	private static double syncPos, syncSpeed = 1;
	private static boolean syncRunning, syncPaused;
	private static long syncLast;

	static ScheduledThreadPoolExecutor exec() {
		synchronized (LOCK) {
			if (exec == null) {
				exec = new ScheduledThreadPoolExecutor(2, r -> {
					Thread t = new Thread(r, "stand-in-sdk");
					t.setDaemon(true);
					return t;
				});
			}
			return exec;
		}
	}

	static String key(boolean live, int dvrId, int channel) {
		return (live ? "L" : "P") + dvrId + ":" + channel;
	}

	// ---- live ----

	static int liveStart(int dvrId, int channel, int streamType, final long flag) {
		synchronized (LOCK) {
			ShadowMobileAPI.Session s = ShadowMobileAPI.logged(dvrId);
			UserRightParam r = s == null ? null : s.user.rights;
			boolean ok = s != null && channel >= 0 && channel < s.dvr.channels && r.UserPreview != 0
					&& ((r.PreviewChannel >> channel) & 1) == 1 && streamType >= 0 && streamType <= 2
					&& (streamType == 0 || s.dvr.subVideo[channel] == 1);
			stop(key(true, dvrId, channel));
			if (!ok) {
				post(() -> MobileAPI.update(1, dvrId, channel, 203, 0, flag));
				return -1;
			}
			Stream st = new Stream();
			st.live = true;
			st.dvrId = dvrId;
			st.channel = channel;
			st.type = streamType;
			st.flag = flag;
			st.dvr = s.dvr;
			st.fps = Math.max(1, streamType == 0 ? s.dvr.mainFps[channel] : s.dvr.subFps[channel]);
			st.width = streamType == 0 ? 704 : streamType == 1 ? 352 : 176;
			st.height = streamType == 0 ? 576 : streamType == 1 ? 288 : 144;
			st.audioOn = streamType == 0 ? s.dvr.mainAudio[channel] == 1 : s.dvr.subAudio[channel] == 1;
			start(key(true, dvrId, channel), st);
			return 0;
		}
	}

	static int liveStop(int dvrId, int channel) {
		synchronized (LOCK) {
			return stop(key(true, dvrId, channel)) ? 0 : -1;
		}
	}

	/** mute -1 silences the stream, 0 makes it the one stream heard. */
	static int mute(boolean live, int dvrId, int channel, int mute) {
		synchronized (LOCK) {
			Stream st = streams.get(key(live, dvrId, channel));
			if (st == null) {
				return -1;
			}
			if (mute == 0) {
				audioSource = st;
			} else if (audioSource == st) {
				audioSource = null;
			}
			return 0;
		}
	}

	static int startRecord(boolean live, int dvrId, int channel, String path) {
		synchronized (LOCK) {
			Stream st = streams.get(key(live, dvrId, channel));
			if (st == null || path == null) {
				return -1;
			}
			try {
				if (st.writer != null) {
					st.writer.close();
				}
				st.writer = new RecordFile.Writer(path, new Frame(channel, st.width, st.height, 0, 0, false));
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	static int stopRecord(boolean live, int dvrId, int channel) {
		synchronized (LOCK) {
			Stream st = streams.get(key(live, dvrId, channel));
			if (st == null || st.writer == null) {
				return -1;
			}
			st.writer.close();
			st.writer = null;
			return 0;
		}
	}

	// ---- remote playback ----

	static int playStart(int dvrId, int channel, int y, int m, int d, int sh, int smi, int ss, int eh, int emi, int es,
			boolean sync, final long flag, int sub) {
		synchronized (LOCK) {
			ShadowMobileAPI.Session s = ShadowMobileAPI.logged(dvrId);
			stop(key(false, dvrId, channel));
			Stream st = new Stream();
			st.year = y;
			st.month = m;
			st.day = d;
			st.pos = sh * 3600 + smi * 60 + ss;
			st.end = eh * 3600 + emi * 60 + es;
			if (s != null) {
				st.segments = s.dvr.recordings(channel, y, m, d, 255);
			}
			UserRightParam r = s == null ? null : s.user.rights;
			if (s == null || channel < 0 || channel >= s.dvr.channels || r.UserPlayBack == 0
					|| ((r.PlayBackChannel >> channel) & 1) == 0 || !seekInto(st)) {
				post(() -> MobileAPI.update(2, dvrId, channel, 305, 0, flag));
				return -1;
			}
			// the device plays back for one client at a time: another client's playback is taken
			for (Stream other : new ArrayList<Stream>(streams.values())) {
				if (!other.live && other.dvr == s.dvr && other.dvrId != dvrId) {
					final Stream o = other;
					post(() -> MobileAPI.update(2, o.dvrId, o.channel, 322, 0, o.flag));
					stop(key(false, o.dvrId, o.channel));
				}
			}
			st.dvrId = dvrId;
			st.channel = channel;
			st.flag = flag;
			st.dvr = s.dvr;
			st.sync = sync;
			st.fps = Math.max(1, sub == 1 ? s.dvr.subFps[channel] : s.dvr.mainFps[channel]);
			st.width = sub == 1 ? 352 : 704;
			st.height = sub == 1 ? 288 : 576;
			st.audioOn = (sub == 1 ? s.dvr.subAudio[channel] : s.dvr.mainAudio[channel]) == 1;
			start(key(false, dvrId, channel), st);
			return 0;
		}
	}

	/** Moves pos into a recorded segment (the next one if pos falls between them); false when none is left before end. */
	private static boolean seekInto(Stream st) {
		if (st.segments == null) {
			return false;
		}
		for (StandInDvr.Recording r : st.segments) {
			if (st.pos < r.end && r.start <= st.end) {
				st.pos = Math.max(st.pos, r.start);
				return st.pos <= st.end;
			}
		}
		return false;
	}

	static int playStop(int dvrId, int channel) {
		synchronized (LOCK) {
			return stop(key(false, dvrId, channel)) ? 0 : -1;
		}
	}

	/** what: 0 pause, 1 resume, 2 single frame, 3 speed (ff as the app's table: -16..-2 slow, 1..16 fast). */
	static int playControl(int dvrId, int channel, int what, int ff) {
		synchronized (LOCK) {
			Stream st = streams.get(key(false, dvrId, channel));
			if (st == null) {
				return -1;
			}
			if (what == 0) {
				st.paused = true;
			} else if (what == 1) {
				st.paused = false;
			} else if (what == 2) {
				st.paused = true;
				st.step = true;
				st.pos += 1.0 / st.fps;
			} else {
				st.speed = speed(ff);
				st.paused = false;
			}
			return 0;
		}
	}

	static int playSeek(int dvrId, int channel, int h, int mi, int s, int eh, int emi, int es) {
		synchronized (LOCK) {
			Stream st = streams.get(key(false, dvrId, channel));
			if (st == null) {
				return -1;
			}
			st.pos = h * 3600 + mi * 60 + s;
			st.end = eh * 3600 + emi * 60 + es;
			st.finished = !seekInto(st);
			if (st.sync && syncRunning) {
				syncPos = st.pos;
			}
			return 0;
		}
	}

	/** The play position in microseconds, the device's wall-clock time counted as UTC; -1 when nothing plays. */
	static long playTime(int dvrId, int channel) {
		synchronized (LOCK) {
			Stream st = streams.get(key(false, dvrId, channel));
			return st == null ? -1 : micros(st, st.pos);
		}
	}

	static int replay(int dvrId, int channel) {
		synchronized (LOCK) {
			Stream st = streams.get(key(false, dvrId, channel));
			if (st == null) {
				return -1;
			}
			st.pos = syncRunning ? syncPos : st.pos;
			st.finished = !seekInto(st);
			return 0;
		}
	}

	/** what: 0 start, 1 stop, 2 pause, 3 resume, 4 single frame, 5 speed. */
	static int sync(int what, int ff) {
		synchronized (LOCK) {
			double first = -1;
			for (Stream st : streams.values()) {
				if (!st.live && st.sync && (first < 0 || st.pos < first)) {
					first = st.pos;
				}
			}
			if (first < 0 && what != 1) {
				return -1;
			}
			long now = System.currentTimeMillis();
			if (syncRunning && !syncPaused) {
				syncPos += syncSpeed * (now - syncLast) / 1000.0;
			}
			syncLast = now;
			if (what == 0) {
				syncPos = first;
				syncRunning = true;
				syncPaused = false;
			} else if (what == 1) {
				syncRunning = false;
			} else if (what == 2) {
				syncPaused = true;
			} else if (what == 3) {
				syncPaused = false;
			} else if (what == 4) {
				syncPaused = true;
				syncPos += 1.0 / 25;
				for (Stream st : streams.values()) {
					st.step |= !st.live && st.sync;
				}
			} else {
				syncSpeed = speed(ff);
				syncPaused = false;
			}
			return 0;
		}
	}

	static long syncTime() {
		synchronized (LOCK) {
			for (Stream st : streams.values()) {
				if (!st.live && st.sync) {
					return syncRunning ? micros(st, syncPos) : micros(st, st.pos);
				}
			}
			return -1;
		}
	}

	private static double speed(int ff) {
		return ff < 0 ? -1.0 / ff : Math.max(1, ff);
	}

	private static long micros(Stream st, double pos) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(st.year, st.month - 1, st.day);
		return (c.getTimeInMillis() + (long) (pos * 1000)) * 1000;
	}

	// ---- the stream clock ----

	private static void start(final String key, final Stream st) {
		streams.put(key, st);
		st.task = exec().scheduleAtFixedRate(() -> tick(key, st), 0, 1000 / st.fps, TimeUnit.MILLISECONDS);
	}

	private static boolean stop(String key) {
		Stream st = streams.remove(key);
		if (st == null) {
			return false;
		}
		st.task.cancel(false);
		if (st.writer != null) {
			st.writer.close();
		}
		if (audioSource == st) {
			audioSource = null;
		}
		return true;
	}

	private static void tick(String key, Stream st) {
		Frame f;
		boolean first, audible;
		int ms = 1000 / st.fps;
		synchronized (LOCK) {
			if (streams.get(key) != st || ShadowMobileAPI.stale()) {
				st.task.cancel(false);
				return;
			}
			first = !st.started;
			st.started = true;
			if (st.live) {
				f = new Frame(st.channel, st.width, st.height, ++st.seq, System.currentTimeMillis() * 1000, st.audioOn);
			} else {
				f = playbackFrame(st, ms);
			}
			if (f != null) {
				st.frame = f;
				if (st.writer != null) {
					st.writer.add(f);
				}
			}
			audible = f != null && audioSource == st && st.audioOn
					&& (st.live || (st.sync ? syncSpeed == 1 && !syncPaused : st.speed == 1 && !st.paused));
		}
		if (first) {
			MobileAPI.update(st.live ? 1 : 2, st.dvrId, st.channel, st.live ? 202 : 304, 0, st.flag);
		}
		if (f != null) {
			MobileAPI.requestRender(st.channel, st.dvrId, st.flag);
			if (audible) {
				audio(st, f, ms);
			}
		}
	}

	/** Advances a playback stream (its own clock, or the synchronised one) and gives the frame at its position, if any. */
	private static Frame playbackFrame(Stream st, int ms) {
		boolean step = st.step;
		st.step = false;
		if (st.sync) {
			long now = System.currentTimeMillis();
			if (syncRunning && !syncPaused) {
				syncPos += syncSpeed * (now - syncLast) / 1000.0;
			}
			syncLast = now;
			if (!syncRunning || syncPaused && !step) {
				return null;
			}
			if (syncPos >= st.pos) {
				st.pos = syncPos;
			}
			st.finished = !seekInto(st);
			if (st.finished || st.pos > syncPos) {
				return null;
			}
		} else {
			if (st.finished || st.paused && !step) {
				return null;
			}
			if (!st.paused) {
				st.pos += st.speed * ms / 1000.0;
			}
			st.finished = !seekInto(st);
			if (st.finished) {
				return null;
			}
		}
		return new Frame(st.channel, st.width, st.height, (int) (st.pos * st.fps), micros(st, st.pos), st.audioOn);
	}

	// ---- local file player ----

	static int localStart(String path) {
		List<Frame> frames = path == null ? null : RecordFile.read(path);
		synchronized (LOCK) {
			localStop();
			if (frames == null || frames.isEmpty()) {
				return -1;
			}
			final Local l = new Local();
			l.frames = frames;
			local = l;
			l.task = exec().scheduleAtFixedRate(() -> localTick(l), 0, LOCAL_TICK, TimeUnit.MILLISECONDS);
			return 1;
		}
	}

	static int localStop() {
		synchronized (LOCK) {
			if (local == null) {
				return -1;
			}
			local.task.cancel(false);
			if (audioSource == local) {
				audioSource = null;
			}
			local = null;
			return 0;
		}
	}

	/** what: 0 pause, 1 resume, 2 step, 3 speed (plays on), 4 seek to time (microseconds, as in the file), 5 mute. */
	static int localControl(int what, long value) {
		synchronized (LOCK) {
			Local l = local;
			if (l == null) {
				return -1;
			}
			if (what == 0) {
				l.paused = true;
			} else if (what == 1) {
				l.paused = false;
			} else if (what == 2) {
				l.paused = true;
				if (l.index + 1 < l.frames.size()) {
					l.clock = rel(l, l.index + 1);
				}
			} else if (what == 3) {
				l.speed = speed((int) value);
				l.paused = false;
			} else if (what == 4) {
				int i = 0;
				while (i < l.frames.size() - 1 && l.frames.get(i).pts < value) {
					i++;
				}
				l.index = i - 1;
				l.clock = rel(l, i);
				l.ended = false;
			} else if (value == 0) {
				audioSource = l;
			} else if (audioSource == l) {
				audioSource = null;
			}
			return 0;
		}
	}

	static ArrayList<Long> localRange() {
		synchronized (LOCK) {
			if (local == null) {
				return null;
			}
			ArrayList<Long> range = new ArrayList<Long>();
			range.add(local.frames.get(0).pts);
			range.add(local.frames.get(local.frames.size() - 1).pts);
			return range;
		}
	}

	static long localTime() {
		synchronized (LOCK) {
			return local == null || local.index < 0 ? 0 : local.frames.get(local.index).pts;
		}
	}

	private static double rel(Local l, int i) {
		return l.frames.get(i).pts - l.frames.get(0).pts;
	}

	private static void localTick(Local l) {
		Frame f = null;
		boolean end = false, audible;
		synchronized (LOCK) {
			if (local != l || ShadowMobileAPI.stale()) {
				l.task.cancel(false);
				return;
			}
			if (l.ended) {
				return;
			}
			if (!l.paused) {
				l.clock += l.speed * LOCAL_TICK * 1000;
			}
			while (l.index + 1 < l.frames.size() && rel(l, l.index + 1) <= l.clock) {
				f = l.frames.get(++l.index);
			}
			if (l.index == l.frames.size() - 1 && !l.paused) {
				l.ended = end = true;
			}
			audible = f != null && f.audio && audioSource == l && l.speed == 1 && !l.paused;
		}
		if (f != null) {
			MobileAPI.requestRender(0, 0, f.pts);
			if (audible) {
				audio(l, f, LOCAL_TICK);
			}
		}
		if (end) {
			MobileAPI.update(9999, 0, 0, 0, 0, 0);
		}
	}

	// ---- pictures and sound ----

	/** The frame now shown for dvrId and channel: live, else playback, else (dvrId 0) the local file's. */
	private static Frame current(int dvrId, int channel) {
		Stream st = streams.get(key(true, dvrId, channel));
		if (st == null) {
			st = streams.get(key(false, dvrId, channel));
		}
		if (st != null) {
			return st.frame;
		}
		if (dvrId == 0 && local != null && local.index >= 0) {
			return local.frames.get(local.index);
		}
		return null;
	}

	/** saveFlag 1: the frame held by snapshotCapture, if any. Returns 1 when the image is written. */
	static int snapshot(int dvrId, int channel, String path, int saveFlag) {
		ShadowMobileAPI.sameTest();
		Frame f;
		synchronized (LOCK) {
			f = saveFlag == 1 && captured != null ? captured.get(dvrId + ":" + channel) : null;
			if (f == null) {
				f = current(dvrId, channel);
			}
		}
		return f != null && path != null && RecordFile.writePng(f, path) ? 1 : -1;
	}

	static void capture(boolean hold) {
		ShadowMobileAPI.sameTest();
		synchronized (LOCK) {
			captured = null;
			if (hold) {
				captured = new HashMap<String, Frame>();
				for (Stream st : streams.values()) {
					if (st.frame != null && (st.live || !captured.containsKey(st.dvrId + ":" + st.channel))) {
						captured.put(st.dvrId + ":" + st.channel, st.frame);
					}
				}
			}
		}
	}

	static int render(int dvrId, int view) {
		ShadowMobileAPI.sameTest();
		synchronized (LOCK) {
			Frame f = current(dvrId, view);
			if (f == null) {
				return -1;
			}
			rendered.put(dvrId + ":" + view, f);
			return 0;
		}
	}

	/** The heard stream's sound for ms milliseconds: 8 kHz 16-bit mono, a tone per channel. */
	private static void audio(Object source, Frame f, int ms) {
		boolean init;
		synchronized (LOCK) {
			init = audioInitFor != source;
			audioInitFor = source;
		}
		if (init) {
			MobileAPI.initAudio(8000, 1, 16);
		}
		int n = 8 * ms;
		byte[] pcm = new byte[n * 2];
		double hz = 440 + 110 * f.channel;
		for (int i = 0; i < n; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * hz * ((long) f.seq * n + i) / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		MobileAPI.write(pcm, f.pts);
	}

	// ---- sessions ----

	/** Stops every stream of a logged-out session. */
	static void closeSession(int dvrId) {
		synchronized (LOCK) {
			for (String key : new ArrayList<String>(streams.keySet())) {
				if (streams.get(key).dvrId == dvrId) {
					stop(key);
				}
			}
		}
	}

	/** Runs r on an SDK thread; what the app's callbacks throw there is printed, as the executor would swallow it. */
	static void post(final Runnable r) {
		exec().execute(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	/** Stops everything (SDK destroy, and between tests). */
	static void stopAll() {
		synchronized (LOCK) {
			for (String key : new ArrayList<String>(streams.keySet())) {
				stop(key);
			}
			localStop();
			captured = null;
			rendered.clear();
			audioSource = audioInitFor = null;
			syncRunning = false;
			if (exec != null) {
				exec.shutdownNow();
				exec = null;
			}
		}
	}
}
