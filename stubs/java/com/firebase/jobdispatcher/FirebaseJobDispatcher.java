// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher, not served):
// builds jobs and hands them to the driver, which runs them.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        mDriver.schedule(job);
    }
}
