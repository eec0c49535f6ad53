// Stand-in for the P2P link SDK's GooLinkClient, which no registry serves. The app only
// implements its link callback and destroys links by uid; it opens none in this build, so the
// stand-in keeps the uids whose links were destroyed for a run to check.
package com.example.gooanliansdk;

import java.util.ArrayList;
import java.util.List;

public class GooLinkClient {

	public interface SydeFenCallBack {
		void onCreateCallBack(String uid, int localPort, int direct);
	}

	public static final List<String> destroyedUids = new ArrayList<String>();

	public static synchronized void destroyByUID(String uid) {
		destroyedUids.add(uid);
	}
}
