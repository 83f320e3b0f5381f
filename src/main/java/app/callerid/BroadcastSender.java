package app.callerid;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.service.DataUtilityService;
import com.calldorado.android.ui.CallerIdActivity;

import java.util.ArrayList;

/**
 * Sends reporting events as implicit broadcasts. The action strings and extra keys form the
 * contract with receivers, so renaming either breaks delivery.
 */
public class BroadcastSender {

    private static final String logTag = BroadcastSender.class.getSimpleName();

    /**
     * Sends a broadcast with the results of a scrap session.
     * @param context The service used to send the broadcast
     * @param failedScraps An ArrayList with the scrap IDs that failed
     * @param scrapTime Total amount of time it took to complete all scraps
     * @param timeSpentOnSources Total amount of time spent on sources
     * @param completeTime The complete time
     */
    public static void broadcastScrapResult(DataUtilityService context, ArrayList<String> failedScraps, long scrapTime, long timeSpentOnSources, long completeTime){
        // All time extras are longs. "error" carries the list of failed scrap IDs.
        Intent intent = new Intent();
        intent.setAction("com.cdo.rapporting.scrap");
        intent.putStringArrayListExtra("error", failedScraps);
        intent.putExtra("sourcetime", timeSpentOnSources);
        intent.putExtra("scraptime", scrapTime);
        intent.putExtra("completetime", completeTime);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the results of the waterfall implementation for Ad.
     * @param caller CallerIdActivity's context. Used to send the broadcast
     * @param result The ad result providing the fill state and the provider
     * @param reborn Tells if the ad was reborn
     */
    public static void broadcastAdImpression(CallerIdActivity caller, AdFillResult result, boolean reborn){
        Intent intent = new Intent();
        intent.setAction("com.cdo.ad.impression");
        // result and its ad profile are dereferenced here and again in the log line, so neither
        // may be null.
        intent.putExtra("fill", result.getFill());
        intent.putExtra("provider", result.getAdProfile().getProvider());
        intent.putExtra("reborn", reborn);
        Logger.info(logTag, "broadCastAdFill fill=" + result.getFill() + ", provider=" + result.getAdProfile().getProvider() + ", reborn=" + reborn);
        caller.sendBroadcast(intent);
    }
    /**
     * Carries no extras; receivers see only the action.
     */
    public static void broadcastPageImpression(CallerIdActivity caller){
        Intent intent = new Intent();
        intent.setAction("com.cdo.page.impression");
        Logger.info(logTag, "broadcastPageImpression");
        caller.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the time it took to complete the AdView
     * @param caller CallerIdActivity's context. Used to send the broadcast
     * @param time The time in String format
     */
    public static void broadcastAdImpressionTime(CallerIdActivity caller, String time){
        Intent intent = new Intent();
        intent.setAction("com.cdo.ad.impression_time");
        // The time is sent as a string, not as a number.
        intent.putExtra("time", time);
        Logger.info(logTag, "broadCastAdImpressionTime time=" + time);
        caller.sendBroadcast(intent);
    }


    /**
     * Sends a broadcast with the waterfall logs for the DFP ads
     *
     * @param context The context used to send the broadcast
     * @param classTag The class that sent the broadcast
     * @param methodTag The method that sent the broadcast
     * @param message The message for the waterfall logs
     */
    public static void broadcastDfpWaterfallLog(Context context, String classTag, String methodTag, String message) {
        // The waterfall log senders share the classTag and methodTag keys. They differ only in the
        // action and the final key.
        Intent intent = new Intent();
        intent.setAction("com.cdo.rapporting.waterfall_dfp_logs");
        intent.putExtra("classTag", classTag);
        intent.putExtra("methodTag", methodTag);
        intent.putExtra("message", message);
        Logger.info(logTag, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", message=" + message);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the waterfall logs for the Facebook ads
     *
     * @param context The context used to send the broadcast
     * @param classTag The class that sent the broadcast
     * @param methodTag The method that sent the broadcast
     * @param message The message for the waterfall logs
     */
    public static void broadcastFacebookWaterfallLog(Context context, String classTag, String methodTag, String message) {
        Intent intent = new Intent();
        intent.setAction("com.cdo.rapporting.waterfall_facebook_logs");
        intent.putExtra("classTag", classTag);
        intent.putExtra("methodTag", methodTag);
        intent.putExtra("message", message);
        Logger.info(logTag, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", message=" + message);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the waterfall exceptions that occurred
     *
     * @param context The context used to send the broadcast
     * @param classTag The class that sent the broadcast
     * @param methodTag The method that sent the broadcast
     * @param exception The exception that happened
     */
    public static void broadcastWaterfallException(Context context, String classTag, String methodTag, String exception) {
        Intent intent = new Intent();
        // The detail text goes under the key "exception" rather than "message".
        intent.setAction("com.cdo.rapporting.waterfall_exceptions");
        intent.putExtra("classTag", classTag);
        intent.putExtra("methodTag", methodTag);
        intent.putExtra("exception", exception);
        Logger.info(logTag, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", exception=" + exception);
        context.sendBroadcast(intent);
    }

}
