package com.dallatia.rxcam.service.firebaseservice;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job MyFirebaseMessagingService schedules after a data message. The message itself has
 * already gone to NotificationService, so the job only records that it ran and is then done.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing scheduled job " + job.getTag());
        return false; // nothing left running
    }
}
