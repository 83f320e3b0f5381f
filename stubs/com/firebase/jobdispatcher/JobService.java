package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for firebase-jobdispatcher's JobService (see FirebaseJobDispatcher): a framework
 * JobService that passes the framework's job on with its extras.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(new Bundle(params.getExtras())));
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(new Bundle(params.getExtras())));
    }
}
