package com.dallatia.rxcam.network;

/**
 * Receiver of the callbacks MobileAPI.requestRender and MobileAPI.update pass on from the native
 * library.
 */
public interface DataReceiverInterface {
	void viewUpdate(int type, int userId, long p2p);

	void update(int command, int viewId, int channel, int subType, int status, long data);
}
