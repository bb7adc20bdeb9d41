/*
 * Job target that the messaging service's fallback scheduleJob dispatches to; it only logs when
 * started.
 */
package com.braletor.common.eaglefcm.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "FCM";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // False tells the dispatcher that no work continues on another thread, so the job counts
        // as finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
