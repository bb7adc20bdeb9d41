// Stand-in for firebase-jobdispatcher's GooglePlayDriver (not served). On a device the driver hands the job to
// Google Play services, which later starts the job's service; Play services is absent here, so the driver
// starts the service itself with the ACTION_EXECUTE intent the library's services are declared for.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(mContext, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        mContext.startService(intent);
    }
}
