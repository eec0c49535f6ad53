package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.network.DataReceiverInterface;
import com.dallatia.rxcam.util.DataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the native library's callbacks on to every registered DataObserver, on the calling
 * thread. Argument mapping (observer arguments are type, code, status, dvrId, channel, flag):
 * MobileAPI.update(command, viewId, channel, subType, status, data) becomes
 * viewInfoUpdate(command, subType, status, viewId, channel, data), so viewId carries the dvrId
 * (the SDK's userId), channel the channel, subType the message code and data the flag of the
 * request; MobileAPI.requestRender(type, userId, p2p) becomes viewUpdate(userId, type, p2p), so
 * userId carries the dvrId and type the channel.
 */
public class DataUpdater implements DataReceiverInterface {

	private static DataUpdater dataUpdater;

	private final List<DataObserver> observers = new ArrayList<DataObserver>();

	private DataUpdater() {
	}

	public static synchronized DataUpdater getInstance() {
		if (dataUpdater == null) {
			dataUpdater = new DataUpdater();
		}
		return dataUpdater;
	}

	public void registerObserver(DataObserver observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	public void unRegisterObserver(DataObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	// Observers may unregister while being called, so each dispatch walks a copy.
	private DataObserver[] getObservers() {
		synchronized (observers) {
			return observers.toArray(new DataObserver[observers.size()]);
		}
	}

	@Override
	public void viewUpdate(int type, int userId, long p2p) {
		for (DataObserver observer : getObservers()) {
			observer.viewUpdate(userId, type, p2p);
		}
	}

	@Override
	public void update(int command, int viewId, int channel, int subType, int status, long data) {
		for (DataObserver observer : getObservers()) {
			observer.viewInfoUpdate(command, subType, status, viewId, channel, data);
		}
	}
}
