/*
 * Keeps one Session per dvrId in a static map guarded by LOCK. login stores the session, then
 * posts a connect step through SdkMedia.post, which matches the address (or the P2P id, once
 * initP2P has registered that type) against DvrRegistry and only then marks the session logged in.
 * Getters answer only for logged-in sessions. Setters also need an admin user or bit 2 of
 * UserSetRight, and setUserParameter needs an admin. Calls that pass through sameTest wipe every
 * session, P2P module and media stream when Robolectric's Application instance changes, so device
 * state set up in one test is gone in the next.
 */
package com.dallatia.rxcam.host;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ConfDVRStreamData;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;
import com.dallatia.rxcam.viewdata.ConfMotionData;
import com.dallatia.rxcam.viewdata.ConfNVRLiveData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the vendor's native device SDK behind MobileAPI's native methods (RSIOSNet,
 * P2PTunnelAPIs, t2u, ffmpeg, HW_H265dec_Andr). Sessions log in to the stand-in DVRs of
 * DvrRegistry and every call answers from those devices' state; results come back through
 * MobileAPI.update(command, dvrId, channel, code, 0, flag) as DataUpdater reads them. Media calls
 * go to SdkMedia. Conventions: init* 1 / -1, get* null when not logged in, set* 1 / -1.
 */
@Implements(MobileAPI.class)
public class ShadowMobileAPI {

	static final Object LOCK = new Object();

	/** One login of the app's dvrId to a device. */
	static class Session {
		int dvrId, port, loginType, p2pType;
		String address, userName, password;
		long flag;
		StandInDvr dvr;
		StandInDvr.User user;
		boolean logined;
		int changedChannel = -1;
		final Map<Integer, ArrayList<SearchChannelObject>> days = new HashMap<Integer, ArrayList<SearchChannelObject>>();
	}

	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final Set<Integer> p2pModules = new HashSet<Integer>();
	private static boolean glReady;
	private static int focusedDvrId = -1, focusedView = -1;
	private static Object epoch;

	/** Robolectric runs no @Resetter of a custom shadow: a new test (a new Application) starts with a fresh SDK. */
	static void sameTest() {
		Object app = RuntimeEnvironment.getApplication();
		synchronized (LOCK) {
			if (epoch != app) {
				epoch = app;
				shutDown();
			}
		}
	}

	/** True on an SDK thread left over from an earlier test. */
	static boolean stale() {
		return RuntimeEnvironment.getApplication() != epoch;
	}

	static Session logged(int dvrId) {
		sameTest();
		synchronized (LOCK) {
			Session s = sessions.get(dvrId);
			return s != null && s.logined ? s : null;
		}
	}

	private static Session setter(int dvrId) {
		Session s = logged(dvrId);
		return s != null && (s.user.admin || (s.user.rights.UserSetRight & 2) != 0) ? s : null;
	}

	/** What render() last drew for dvrId and view, for checks. */
	public static RecordFile.Frame rendered(int dvrId, int view) {
		synchronized (LOCK) {
			return SdkMedia.rendered.get(dvrId + ":" + view);
		}
	}

	/** The stream type (0 main, 1 sub, 2 third) of the open live stream of dvrId's channel, -1 when none; for checks. */
	public static int liveStream(int dvrId, int channel) {
		synchronized (LOCK) {
			SdkMedia.Stream st = SdkMedia.streams.get(SdkMedia.key(true, dvrId, channel));
			return st == null ? -1 : st.type;
		}
	}

	/** Whether the live stream of dvrId's channel is the one heard; for checks. */
	public static boolean heard(int dvrId, int channel) {
		synchronized (LOCK) {
			SdkMedia.Stream st = SdkMedia.streams.get(SdkMedia.key(true, dvrId, channel));
			return st != null && SdkMedia.audioSource == st;
		}
	}

	private static void shutDown() {
		SdkMedia.stopAll();
		synchronized (LOCK) {
			sessions.clear();
			p2pModules.clear();
			glReady = false;
		}
	}

	@Implementation
	public int init() {
		return 0;
	}

	@Implementation
	protected void destroy() {
		shutDown();
	}

	@Implementation
	public int initP2P(String p2pId, int type) {
		sameTest();
		synchronized (LOCK) {
			p2pModules.add(type);
		}
		return 0;
	}

	@Implementation
	public void releaseP2P(int type) {
		synchronized (LOCK) {
			p2pModules.remove(type);
		}
	}

	// ---- login ----

	/** The callers fill the slots as (ip-or-id, port, user, pass), dvrId, loginType (1: P2P id), p2pType, flag. */
	@Implementation
	public int login(String[] info, int dvrId, int loginType, int p2pType, long flag) {
		if (info == null || info.length < 4) {
			return -1;
		}
		Session s = new Session();
		s.dvrId = dvrId;
		s.address = info[0];
		s.port = port(info[1]);
		s.userName = info[2];
		s.password = info[3];
		s.loginType = loginType;
		s.p2pType = p2pType;
		s.flag = flag;
		sameTest();
		synchronized (LOCK) {
			if (sessions.put(dvrId, s) != null) {
				SdkMedia.closeSession(dvrId);
			}
		}
		connect(s);
		return 0;
	}

	private static int port(String p) {
		try {
			return Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Reports 101, or 2 (no device answers), 103 (no such user), 106 (account off), 104 (wrong password). */
	private static void connect(final Session s) {
		SdkMedia.post(() -> {
			int code;
			synchronized (LOCK) {
				if (sessions.get(s.dvrId) != s) {
					return;
				}
				StandInDvr d = s.loginType != 1 ? DvrRegistry.byAddress(s.address, s.port)
						: p2pModules.contains(s.p2pType) ? DvrRegistry.byId(s.address) : null;
				StandInDvr.User u = d == null ? null : d.user(s.userName);
				if (d == null) {
					code = 2;
				} else if (u == null) {
					code = 103;
				} else if (!u.active) {
					code = 106;
				} else if (u.passwordOn && !u.password.equals(s.password)) {
					code = 104;
				} else {
					code = 101;
					s.dvr = d;
					s.user = u;
				}
				s.logined = code == 101;
			}
			MobileAPI.update(0, s.dvrId, 0, code, 0, s.flag);
		});
	}

	@Implementation
	public int loginOut(int dvrId) {
		synchronized (LOCK) {
			if (sessions.remove(dvrId) == null) {
				return -1;
			}
			SdkMedia.closeSession(dvrId);
			return 0;
		}
	}

	/** Points the session at another address (or P2P id) and logs in again; port -1 only changes the address. */
	@Implementation
	public int resetIPAndPort(int dvrId, String address, int port) {
		Session s;
		synchronized (LOCK) {
			s = sessions.get(dvrId);
			if (s == null) {
				return -1;
			}
			s.address = address;
			if (port < 0) {
				return 0;
			}
			s.port = port;
			s.logined = false;
			SdkMedia.closeSession(dvrId);
		}
		connect(s);
		return 0;
	}

	@Implementation
	public LoginRsp getLoginRsp(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		LoginRsp r = new LoginRsp();
		r.setMacAddr(bytes(s.dvr.mac));
		r.setP2pId(bytes(s.dvr.p2pId));
		r.setIsAdmin(s.user.admin ? 1 : 0);
		r.setChannelNum(s.dvr.channels);
		r.setAnalogChNum(s.dvr.channels);
		r.setUiType(s.dvr.uiType);
		r.setPushType(s.dvr.pushType);
		r.setDevType(s.dvr.devType);
		r.setHybirdDVRFlag(s.dvr.hybrid);
		r.setPageControl(s.dvr.pageControl);
		return r;
	}

	@Implementation
	public int getChannelNum(int dvrId) {
		Session s = logged(dvrId);
		return s == null ? -1 : s.dvr.channels;
	}

	/** The product line of the model, (devType >> 40) & 0xf, which AppUtil.getDeviceType also reads. */
	@Implementation
	public int getDeviceType(int dvrId) {
		Session s = logged(dvrId);
		return s == null ? -1 : (int) ((s.dvr.devType >> 40) & 0x0f);
	}

	/** The callers pass the dvrId; 3 keeps the time display settings per channel. */
	@Implementation
	public int getUiType(int dvrId) {
		Session s = logged(dvrId);
		return s == null ? -1 : s.dvr.uiType;
	}

	@Implementation
	public int isAdmin(int dvrId) {
		Session s = logged(dvrId);
		return s == null ? -1 : s.user.admin ? 1 : 0;
	}

	@Implementation
	public int getUserRight(int dvrId, UserRightParam param) {
		Session s = logged(dvrId);
		if (s == null || param == null) {
			return -1;
		}
		copy(s.user.rights, param);
		return 0;
	}

	/** Changes the logged-in user's password on the device; 1 when done. */
	@Implementation
	public int resetUserPassword(int dvrId, String pwd) {
		Session s = logged(dvrId);
		if (s == null || pwd == null) {
			return -1;
		}
		s.user.password = pwd;
		return 1;
	}

	// ---- channel names and status ----

	@Implementation
	public ArrayList<ChannelName> getDVRChName(int dvrId) {
		return getNewChName(dvrId);
	}

	@Implementation
	public int setDVRChName(int dvrId, String name, int channel) {
		return setNewChName(dvrId, name, channel);
	}

	@Implementation
	public ArrayList<ChannelName> getNewChName(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ChannelName> list = new ArrayList<ChannelName>();
		for (String name : s.dvr.channelNames) {
			ChannelName c = new ChannelName();
			c.setChannelName(bytes(name));
			list.add(c);
		}
		return list;
	}

	/** Renames a channel; every client of the device is told the channel changed (4 / 190). */
	@Implementation
	public int setNewChName(int dvrId, String name, int channel) {
		Session s = setter(dvrId);
		if (s == null || name == null || channel < 0 || channel >= s.dvr.channels) {
			return -1;
		}
		synchronized (LOCK) {
			s.dvr.channelNames[channel] = name;
			for (final Session o : sessions.values()) {
				if (o.logined && o.dvr == s.dvr) {
					o.changedChannel = channel;
					SdkMedia.post(() -> MobileAPI.update(4, o.dvrId, 0, 190, 0, o.flag));
				}
			}
		}
		return 1;
	}

	/** Asks for the status of every channel; the answer comes as 4 with code 0 (all channels). */
	@Implementation
	public int initChanneslStatus(int dvrId, int channelNum) {
		final Session s = logged(dvrId);
		if (s == null) {
			return -1;
		}
		SdkMedia.post(() -> MobileAPI.update(4, s.dvrId, 0, 0, 0, s.flag));
		return 0;
	}

	@Implementation
	public ArrayList<RemoteChnStatusRptData> getChanneslStatus(int dvrId, int channelNum) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		ArrayList<RemoteChnStatusRptData> list = new ArrayList<RemoteChnStatusRptData>();
		for (int c = 0; c < s.dvr.channels; c++) {
			DevChnInfoData info = new DevChnInfoData();
			info.setDevType(s.dvr.devType);
			info.setCurChnName(bytes(s.dvr.channelNames[c]));
			info.setCurChnState(2);
			info.setRecState(s.dvr.schedule[c][0][now.get(Calendar.DAY_OF_WEEK) - 1][31 - now.get(Calendar.HOUR_OF_DAY)] == '1' ? 1 : 0);
			info.setHddState(1);
			info.setChannelNum(1);
			info.setProtocolType(1);
			info.setAbilities(s.dvr.abilities);
			RemoteChnStatusRptData r = new RemoteChnStatusRptData();
			r.setChnInfo(info);
			list.add(r);
		}
		return list;
	}

	/** The channel of the last change reported with 190. */
	@Implementation
	public DevStatRptData getOneChannelStatus(int dvrId) {
		Session s = logged(dvrId);
		if (s == null || s.changedChannel < 0) {
			return null;
		}
		DevStatRptData d = new DevStatRptData();
		d.setChannel(s.changedChannel);
		d.setStatus(2);
		d.setProtocolType(1);
		d.setAbilities(s.dvr.abilities);
		return d;
	}

	// ---- live, pictures, records ----

	@Implementation
	public int liveStart(int dvrId, int channel, int streamType, long flag) {
		return SdkMedia.liveStart(dvrId, channel, streamType, flag);
	}

	@Implementation
	public int liveStop(int dvrId, int channel) {
		return SdkMedia.liveStop(dvrId, channel);
	}

	@Implementation
	public int liveMute(int dvrId, int channel, int mute) {
		return SdkMedia.mute(true, dvrId, channel, mute);
	}

	@Implementation
	public void setFocusedView(int dvrId, int view) {
		synchronized (LOCK) {
			focusedDvrId = dvrId;
			focusedView = view;
		}
	}

	@Implementation
	public void opengl2Init() {
		synchronized (LOCK) {
			glReady = true;
		}
	}

	/** Records the frame it was asked to draw; -1 when that stream has none. */
	@Implementation
	public int render(int dvrId, int view) {
		return SdkMedia.render(dvrId, view);
	}

	@Implementation
	public int snapshot(int dvrId, int channel, String path, int saveFlag) {
		return SdkMedia.snapshot(dvrId, channel, path, saveFlag);
	}

	@Implementation
	public void snapshotCapture() {
		SdkMedia.capture(true);
	}

	@Implementation
	public void releaseSnapshotCapture() {
		SdkMedia.capture(false);
	}

	@Implementation
	public int liveStartRecord(int dvrId, int channel, String name) {
		return SdkMedia.startRecord(true, dvrId, channel, name);
	}

	@Implementation
	public int liveStopRecord(int dvrId, int channel) {
		return SdkMedia.stopRecord(true, dvrId, channel);
	}

	@Implementation
	public int playRecordStart(int dvrId, int channel, String name) {
		return SdkMedia.startRecord(false, dvrId, channel, name);
	}

	@Implementation
	public int playRecordStop(int dvrId, int channel) {
		return SdkMedia.stopRecord(false, dvrId, channel);
	}

	// ---- local files ----

	@Implementation
	public int localStart(String fileName) {
		sameTest();
		return SdkMedia.localStart(fileName);
	}

	@Implementation
	public int localStop() {
		return SdkMedia.localStop();
	}

	@Implementation
	public int localPause() {
		return SdkMedia.localControl(0, 0);
	}

	@Implementation
	public int localResume() {
		return SdkMedia.localControl(1, 0);
	}

	@Implementation
	public int localStep() {
		return SdkMedia.localControl(2, 0);
	}

	@Implementation
	public int localPlayFF(int ff) {
		return SdkMedia.localControl(3, ff);
	}

	@Implementation
	public int localSeek(long time) {
		return SdkMedia.localControl(4, time);
	}

	@Implementation
	public void localPlayMute(int mute) {
		SdkMedia.localControl(5, mute);
	}

	@Implementation
	public ArrayList<Long> getLocalRange() {
		return SdkMedia.localRange();
	}

	@Implementation
	public long getLocalTime() {
		return SdkMedia.localTime();
	}

	// ---- search ----

	/** Reports 1001 with bit d-1 set for each day d that has recordings on a channel of the mask. */
	@Implementation
	public int searchMonth(int dvrId, int channelMask, int year, int month, int typeMask, final long flag, int sub) {
		Session s = logged(dvrId);
		if (s == null) {
			return -1;
		}
		int days = 0;
		synchronized (LOCK) {
			for (StandInDvr.Recording r : s.dvr.recordings) {
				if (r.year == year && r.month == month && ((channelMask >> r.channel) & 1) == 1 && (r.type & typeMask) != 0) {
					days |= 1 << (r.day - 1);
				}
			}
		}
		final int found = days;
		final int channel = channelMask == 0 ? 0 : Integer.numberOfTrailingZeros(channelMask);
		SdkMedia.post(() -> MobileAPI.update(1001, dvrId, channel, found, 0, flag));
		return 0;
	}

	@Implementation
	public int searchDay(int dvrId, int channel, int year, int month, int day, int typeMask, final long flag, int sub) {
		Session s = logged(dvrId);
		if (s == null) {
			return -1;
		}
		ArrayList<SearchChannelObject> list = new ArrayList<SearchChannelObject>();
		synchronized (LOCK) {
			for (StandInDvr.Recording r : s.dvr.recordings(channel, year, month, day, typeMask)) {
				SearchChannelObject o = new SearchChannelObject();
				o.type = r.type;
				o.startHour = r.start / 3600;
				o.startMin = r.start / 60 % 60;
				o.startSec = r.start % 60;
				o.endHour = r.end / 3600;
				o.endMin = r.end / 60 % 60;
				o.endSec = r.end % 60;
				list.add(o);
			}
			s.days.put(channel, list);
		}
		SdkMedia.post(() -> MobileAPI.update(1002, dvrId, channel, 0, 0, flag));
		return 0;
	}

	/** The segments of the last day searched on that channel; null when there are none. */
	@Implementation
	public ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int channel) {
		Session s = logged(dvrId);
		synchronized (LOCK) {
			ArrayList<SearchChannelObject> list = s == null ? null : s.days.get(channel);
			return list == null || list.isEmpty() ? null : new ArrayList<SearchChannelObject>(list);
		}
	}

	// ---- remote playback ----

	/** Slots as the callers fill them: dvrId, channel, day, start, end, sync (the tablet's sync mode), flag, sub stream. */
	@Implementation
	public int playStart(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond, boolean sync, long flag, int sub) {
		return SdkMedia.playStart(dvrId, channel, year, month, day, hour, minute, second, endHour, endMinute, endSecond,
				sync, flag, sub);
	}

	/** Slots as the callers fill them: dvrId, channel, year, month, day, start, end, sync. */
	@Implementation
	public int playSeek(int dvrId, int channel, int year, int month, int day, int hour, int minute, int second,
			int endHour, int endMinute, int endSecond, boolean sync) {
		return SdkMedia.playSeek(dvrId, channel, hour, minute, second, endHour, endMinute, endSecond);
	}

	@Implementation
	public int playStop(int dvrId, int channel, boolean isReFlush) {
		return SdkMedia.playStop(dvrId, channel);
	}

	@Implementation
	public int playPause(int dvrId, int channel) {
		return SdkMedia.playControl(dvrId, channel, 0, 0);
	}

	@Implementation
	public int playResume(int dvrId, int channel) {
		return SdkMedia.playControl(dvrId, channel, 1, 0);
	}

	@Implementation
	public int playSingleFrame(int dvrId, int channel) {
		return SdkMedia.playControl(dvrId, channel, 2, 0);
	}

	@Implementation
	public void playFF(int dvrId, int channel, int ff) {
		SdkMedia.playControl(dvrId, channel, 3, ff);
	}

	/** 0 sound on; 1 or -1 off. */
	@Implementation
	public void playMute(final int dvrId, final int channel, final int mute) {
		SdkMedia.mute(false, dvrId, channel, mute == 0 ? 0 : -1);
	}

	@Implementation
	public long getPlayTime(int dvrId, int channel) {
		return SdkMedia.playTime(dvrId, channel);
	}

	@Implementation
	public int playReplayRecord(int dvrId, int channel) {
		return SdkMedia.replay(dvrId, channel);
	}

	@Implementation
	public int startPlaySync() {
		return SdkMedia.sync(0, 0);
	}

	@Implementation
	public int stopPlaySync(boolean isReFlush) {
		return SdkMedia.sync(1, 0);
	}

	@Implementation
	public int playPauseSync() {
		return SdkMedia.sync(2, 0);
	}

	@Implementation
	public int playResumeSync() {
		return SdkMedia.sync(3, 0);
	}

	@Implementation
	public int playSingleFrameSync() {
		return SdkMedia.sync(4, 0);
	}

	@Implementation
	public void playFFSync(int ff) {
		SdkMedia.sync(5, ff);
	}

	@Implementation
	public long getPlayTimeSync() {
		return SdkMedia.syncTime();
	}

	// ---- PTZ ----

	/** Directions and lens commands move while param3 is 1 (pressed) and stop on 0; 21 toggles scanning; 91/92/93 set, clear, go to preset param1. */
	@Implementation
	public int ptzControl(int dvrId, int channel, int command, int param1, int param2, int param3) {
		Session s = logged(dvrId);
		if (s == null || channel < 0 || channel >= s.dvr.channels || s.user.rights.UserPtzControl == 0
				|| ((s.user.rights.PtzControlChannel >> channel) & 1) == 0) {
			return -1;
		}
		StandInDvr d = s.dvr;
		synchronized (d) {
			double[] pos = d.settlePtz(channel, System.currentTimeMillis());
			if (command >= 1 && command <= 8 || command >= 11 && command <= 16) {
				d.ptzMoving[channel] = param3 != 0 ? command : 0;
				d.ptzSpeed[channel] = param2;
			} else if (command == 21) {
				if (param3 != 0) {
					d.ptzScan[channel] = !d.ptzScan[channel];
					d.ptzSpeed[channel] = param2;
				}
			} else if (command == 91) {
				d.presets.get(channel).put(param1, pos);
			} else if (command == 92) {
				d.presets.get(channel).remove(param1);
			} else if (command == 93) {
				double[] preset = d.presets.get(channel).get(param1);
				if (preset == null) {
					return -1;
				}
				d.ptz[channel] = preset.clone();
				d.ptzMoving[channel] = 0;
				d.ptzScan[channel] = false;
			} else {
				return -1;
			}
		}
		return 0;
	}

	// ---- configuration ----

	private static int ready(int dvrId) {
		return logged(dvrId) == null ? -1 : 1;
	}

	@Implementation
	public int initInfoParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ConfInfoData getInfoParameter(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ConfInfoData i = new ConfInfoData();
		i.setDeviceName(bytes(s.dvr.name));
		i.setDeviceId(s.dvr.deviceId);
		i.setDeviceType(bytes(s.dvr.typeText));
		i.setHardwareVer(bytes(s.dvr.hardwareVer));
		i.setSoftwareVer(bytes(s.dvr.softwareVer));
		i.setIeClientVer(bytes(s.dvr.clientVer));
		i.setMacAddress(bytes(s.dvr.mac));
		return i;
	}

	@Implementation
	public int initLiveParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ConfLiveOsdSetData getConfLiveOsdSetData(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ConfLiveOsdSetData o = new ConfLiveOsdSetData();
		o.setPreviewTimeSet(s.dvr.osdPreviewTime);
		o.setRecordTimeSet(s.dvr.osdRecordTime);
		return o;
	}

	@Implementation
	public ArrayList<ConfLiveData> getConfLiveDataList(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfLiveData> list = new ArrayList<ConfLiveData>();
		for (int c = 0; c < s.dvr.channels; c++) {
			ConfLiveData l = new ConfLiveData();
			l.setChannelName(bytes(s.dvr.channelNames[c]));
			l.setPosition(s.dvr.livePosition[c]);
			l.setPreview(s.dvr.livePreview[c]);
			l.setPreviewTimeSet(s.dvr.livePreviewTime[c]);
			l.setRecordTimeSet(s.dvr.liveRecordTime[c]);
			list.add(l);
		}
		return list;
	}

	@Implementation
	public int setLiveParameter(int dvrId, ArrayList<ConfLiveData> list, ConfLiveOsdSetData data) {
		Session s = setter(dvrId);
		if (s == null || list == null) {
			return -1;
		}
		synchronized (LOCK) {
			for (int c = 0; c < Math.min(list.size(), s.dvr.channels); c++) {
				ConfLiveData l = list.get(c);
				if (l.getChannelName() != null) {
					s.dvr.channelNames[c] = new String(l.getChannelName(), StandardCharsets.UTF_8);
				}
				s.dvr.livePosition[c] = l.getPosition();
				s.dvr.livePreview[c] = l.getPreview();
				s.dvr.livePreviewTime[c] = l.getPreviewTimeSet();
				s.dvr.liveRecordTime[c] = l.getRecordTimeSet();
			}
			setOsd(s, data);
		}
		return 1;
	}

	private static void setOsd(Session s, ConfLiveOsdSetData data) {
		if (data != null) {
			s.dvr.osdPreviewTime = data.getPreviewTimeSet();
			s.dvr.osdRecordTime = data.getRecordTimeSet();
		}
	}

	@Implementation
	public int initNVRLiveParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ConfLiveOsdSetData getNVRConfLiveOsdSetData(int dvrId) {
		return getConfLiveOsdSetData(dvrId);
	}

	@Implementation
	public ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int dvrId, int divisionMode) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfNVRLiveData> list = new ArrayList<ConfNVRLiveData>();
		for (int c = 0; c < s.dvr.channels; c++) {
			list.add(new ConfNVRLiveData());
		}
		return list;
	}

	@Implementation
	public int setNVRLiveParameter(int dvrId, ArrayList<ConfNVRLiveData> list, ConfLiveOsdSetData data) {
		Session s = setter(dvrId);
		if (s == null) {
			return -1;
		}
		synchronized (LOCK) {
			setOsd(s, data);
		}
		return 1;
	}

	@Implementation
	public int initMainStreamParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ConfDVRStreamData getMainStreamParameter(int dvrId, int channelNum) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ConfDVRStreamData data = new ConfDVRStreamData();
		for (int c = 0; c < s.dvr.channels; c++) {
			ConfMainStreamData m = new ConfMainStreamData();
			m.setMainFps(s.dvr.mainFps[c]);
			m.setMainBitrate(s.dvr.mainBitrate[c]);
			m.setMainAudio(s.dvr.mainAudio[c]);
			data.getMainStreamDatas().add(m);
		}
		return data;
	}

	@Implementation
	public int setMainStreamParameter(int dvrId, ConfDVRStreamData para) {
		Session s = setter(dvrId);
		if (s == null || para == null) {
			return -1;
		}
		synchronized (LOCK) {
			List<ConfMainStreamData> rows = para.getMainStreamDatas();
			for (int c = 0; c < Math.min(rows.size(), s.dvr.channels); c++) {
				s.dvr.mainFps[c] = rows.get(c).getMainFps();
				s.dvr.mainBitrate[c] = rows.get(c).getMainBitrate();
				s.dvr.mainAudio[c] = rows.get(c).getMainAudio();
			}
		}
		return 1;
	}

	@Implementation
	public int initSubStreamParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ArrayList<ConfSubStreamData> getSubStreamParameter(int dvrId, int channelNum) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfSubStreamData> list = new ArrayList<ConfSubStreamData>();
		for (int c = 0; c < s.dvr.channels; c++) {
			ConfSubStreamData d = new ConfSubStreamData();
			d.setSubFps(s.dvr.subFps[c]);
			d.setSubBitrate(s.dvr.subBitrate[c]);
			d.setSubAudio(s.dvr.subAudio[c]);
			d.setSubVideo(s.dvr.subVideo[c]);
			list.add(d);
		}
		return list;
	}

	@Implementation
	public int setSubStreamParameter(int dvrId, ArrayList<ConfSubStreamData> list) {
		Session s = setter(dvrId);
		if (s == null || list == null) {
			return -1;
		}
		synchronized (LOCK) {
			for (int c = 0; c < Math.min(list.size(), s.dvr.channels); c++) {
				s.dvr.subFps[c] = list.get(c).getSubFps();
				s.dvr.subBitrate[c] = list.get(c).getSubBitrate();
				s.dvr.subAudio[c] = list.get(c).getSubAudio();
				s.dvr.subVideo[c] = list.get(c).getSubVideo();
			}
		}
		return 1;
	}

	@Implementation
	public int initNetworkParameter(int dvrId) {
		return ready(dvrId);
	}

	@Implementation
	public ConfNetworkData getNetworkParameter(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		StandInDvr d = s.dvr;
		ConfNetworkData n = new ConfNetworkData();
		n.setNetworkType(d.netType);
		n.setClientPort(d.clientPort);
		n.setHttpPort(d.httpPort);
		n.setMobilePort(d.mobilePort);
		n.setIpAddr(bytes(d.ip));
		n.setSubnetMask(bytes(d.mask));
		n.setGateway(bytes(d.gateway));
		n.setDns1(bytes(d.dns1));
		n.setDns2(bytes(d.dns2));
		n.setUpnp(d.upnp);
		return n;
	}

	@Implementation
	public int setNetworkParameter(int dvrId, ConfNetworkData n) {
		Session s = setter(dvrId);
		if (s == null || n == null) {
			return -1;
		}
		synchronized (LOCK) {
			StandInDvr d = s.dvr;
			d.netType = n.getNetworkType();
			d.clientPort = n.getClientPort();
			d.httpPort = n.getHttpPort();
			d.mobilePort = n.getMobilePort();
			d.ip = text(n.getIpAddr(), d.ip);
			d.mask = text(n.getSubnetMask(), d.mask);
			d.gateway = text(n.getGateway(), d.gateway);
			d.dns1 = text(n.getDns1(), d.dns1);
			d.dns2 = text(n.getDns2(), d.dns2);
			d.upnp = n.getUpnp();
		}
		return 1;
	}

	@Implementation
	public int initUserParameter(int dvrId) {
		return ready(dvrId);
	}

	/** The device's accounts in order, without their passwords. */
	@Implementation
	public ArrayList<ConfUserData> getUserParameter(int dvrId) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfUserData> list = new ArrayList<ConfUserData>();
		synchronized (LOCK) {
			for (StandInDvr.User u : s.dvr.users) {
				ConfUserData c = new ConfUserData();
				c.setUserName(bytes(u.name));
				c.setHaveSwitch(u.passwordOn ? 1 : 0);
				c.setHaveUser(u.active ? 1 : 0);
				UserRightParam r = new UserRightParam();
				copy(u.rights, r);
				c.setUserRights(r);
				list.add(c);
			}
		}
		return list;
	}

	/** Admin only. Entries match the accounts by position; a password given (password2, else password) replaces the old one. */
	@Implementation
	public int setUserParameter(int dvrId, ArrayList<ConfUserData> list) {
		Session s = logged(dvrId);
		if (s == null || !s.user.admin || list == null) {
			return -1;
		}
		synchronized (LOCK) {
			for (int i = 0; i < Math.min(list.size(), s.dvr.users.size()); i++) {
				ConfUserData c = list.get(i);
				StandInDvr.User u = s.dvr.users.get(i);
				u.name = text(c.getUserName(), u.name);
				u.passwordOn = c.getHaveSwitch() == 1;
				u.active = c.getHaveUser() == 1;
				if (c.getUserRights() != null) {
					copy(c.getUserRights(), u.rights);
				}
				u.password = text(c.getPassword2(), text(c.getPassword(), u.password));
			}
		}
		return 1;
	}

	@Implementation
	public int initMotionParameter(int dvrId, int channel) {
		return ready(dvrId);
	}

	@Implementation
	public ArrayList<ConfMotionData> getMotionParameter(int dvrId, int channelNum) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfMotionData> list = new ArrayList<ConfMotionData>();
		for (int c = 0; c < s.dvr.channels; c++) {
			ConfMotionData m = new ConfMotionData();
			m.setPushSwitch(s.dvr.motionPush[c]);
			list.add(m);
		}
		return list;
	}

	@Implementation
	public int setMotionParameter(int dvrId, ArrayList<ConfMotionData> list, int channelNum) {
		Session s = setter(dvrId);
		if (s == null || list == null) {
			return -1;
		}
		synchronized (LOCK) {
			for (int c = 0; c < Math.min(list.size(), s.dvr.channels); c++) {
				s.dvr.motionPush[c] = list.get(c).getPushSwitch();
			}
		}
		return 1;
	}

	@Implementation
	public int initScheduleParameter(int dvrId, int channel) {
		return ready(dvrId);
	}

	/** One entry per channel, each with the normal, motion and alarm hours of the seven days. */
	@Implementation
	public ArrayList<ConfScheduleData> getScheduleParameter(int dvrId, int channelNum) {
		Session s = logged(dvrId);
		if (s == null) {
			return null;
		}
		ArrayList<ConfScheduleData> list = new ArrayList<ConfScheduleData>();
		synchronized (LOCK) {
			for (int c = 0; c < s.dvr.channels; c++) {
				ConfScheduleData d = new ConfScheduleData();
				d.setNormalHours(week(s.dvr.schedule[c][0]));
				d.setMotionHours(week(s.dvr.schedule[c][1]));
				d.setAlarmHours(week(s.dvr.schedule[c][2]));
				list.add(d);
			}
		}
		return list;
	}

	@Implementation
	public int setScheduleParameter(int dvrId, ArrayList<ConfScheduleData> list, int channelNum) {
		Session s = setter(dvrId);
		if (s == null || list == null) {
			return -1;
		}
		synchronized (LOCK) {
			for (int c = 0; c < Math.min(list.size(), s.dvr.channels); c++) {
				s.dvr.schedule[c][0] = week(list.get(c).getNormalHours());
				s.dvr.schedule[c][1] = week(list.get(c).getMotionHours());
				s.dvr.schedule[c][2] = week(list.get(c).getAlarmHours());
			}
		}
		return 1;
	}

	// ---- helpers ----

	private static byte[][] week(byte[][] days) {
		byte[][] copy = new byte[7][];
		for (int w = 0; w < 7; w++) {
			copy[w] = days[w].clone();
		}
		return copy;
	}

	private static void copy(UserRightParam from, UserRightParam to) {
		to.UserPreview = from.UserPreview;
		to.UserPlayBack = from.UserPlayBack;
		to.UserBackup = from.UserBackup;
		to.UserPtzControl = from.UserPtzControl;
		to.UserSetRight = from.UserSetRight;
		to.PreviewChannel = from.PreviewChannel;
		to.PlayBackChannel = from.PlayBackChannel;
		to.BackupChannel = from.BackupChannel;
		to.PtzControlChannel = from.PtzControlChannel;
	}

	private static byte[] bytes(String s) {
		return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
	}

	private static String text(byte[] b, String old) {
		return b == null || b.length == 0 ? old : new String(b, StandardCharsets.UTF_8);
	}
}
