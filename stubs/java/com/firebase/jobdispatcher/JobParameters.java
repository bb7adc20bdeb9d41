// Stand-in for firebase-jobdispatcher's JobParameters (not served): the job a JobService is asked to run.
package com.firebase.jobdispatcher;

public final class JobParameters {

    private final String mTag;

    JobParameters(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
