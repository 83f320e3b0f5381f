package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Stand-in for firebase-jobdispatcher (not served): hands each job to android.app.job.JobScheduler.
 * The job's service extends this package's JobService, which is a framework JobService.
 */
public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * A recurring job runs every 15 minutes (the framework's shortest period) and, with
     * Lifetime.FOREVER, after a reboot too. A job of the same tag is replaced.
     */
    public void mustSchedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        for (String key : job.extras.keySet()) {
            extras.putInt(key, job.extras.getInt(key));
        }
        JobInfo.Builder builder = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setExtras(extras)
                .setBackoffCriteria(30000, job.retryStrategy == RetryStrategy.DEFAULT_EXPONENTIAL
                        ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR)
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        if (job.recurring) {
            builder.setPeriodic(Math.max(JobInfo.getMinPeriodMillis(), job.trigger.windowEnd * 1000L));
        } else {
            builder.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
    }
}
