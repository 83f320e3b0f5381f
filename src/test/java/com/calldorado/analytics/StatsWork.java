package com.calldorado.analytics;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: keeps the work that JobIntentService.enqueueWork hands to the JobScheduler, and runs
 * it through StatsCommunicationService as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class StatsWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> queue = new ArrayList<>();

    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        queue.add(work.getIntent());
        return super.enqueue(job, work);
    }

    public static void run() {
        while (!queue.isEmpty()) {
            Intent intent = queue.remove(0);
            Robolectric.buildService(StatsCommunicationService.class, intent).create().get().onHandleWork(intent);
        }
    }
}
