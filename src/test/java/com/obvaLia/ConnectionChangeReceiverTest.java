package com.obvaLia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallatia.rxcam.host.AddressLookupStandIn;
import com.dallatia.rxcam.host.AppHost;
import com.video.h264.GlobalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's connectivity receiver looks up the public address on a Wi-Fi connection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	/** The phone's Wi-Fi joins (or leaves) a network, and the system says so. */
	private static void wifi(Application app, boolean connected) {
		// Type is Wi-Fi with subtype 0 and marked available; both the detailed and the coarse
		// state follow `connected`.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The info is set before the broadcast so the receiver reads the new state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void wifiConnectionLooksUpPublicAddress() throws Exception {
		AddressLookupStandIn lookup = AddressLookupStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			wifi(app, true);
			assertTrue(AppHost.waitFor(() -> "127.0.0.1".equals(GlobalUtil.LocalHost), 10000));
			wifi(app, false);
			// A disconnect must clear LocalHost back to null.
			assertTrue(AppHost.waitFor(() -> GlobalUtil.LocalHost == null, 10000));
		} finally {
			lookup.stop();
		}
	}
}
