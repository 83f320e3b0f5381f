package core;

import android.content.Context;
import android.os.Bundle;

import app.callerid.Logger;

import com.calldorado.analytics.StatsCommunicationService;
import com.calldorado.analytics.StatsReceiver;

/**
 * The SDK's periodic work, run when the job is scheduled with source 2: the active-user ping and
 * the dispatch of the stored stats.
 */
public class ScheduledJobTask {

    public ScheduledJobTask(Context context, String caller, Bundle extras) {
        Logger.d("ScheduledJobTask", "run for " + caller);
        StatsReceiver.startStatsService(context);
        StatsCommunicationService.dispatchStatEvent(context);
    }
}
