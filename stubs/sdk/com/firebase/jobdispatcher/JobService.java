// Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher), which no
// registry serves. Each start by the driver runs onStartJob; a job that returns false is done
// and the service stops.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	static final String EXTRA_TAG = "tag";

	public abstract boolean onStartJob(JobParameters job);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || !onStartJob(new JobParameters(intent.getStringExtra(EXTRA_TAG)))) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
