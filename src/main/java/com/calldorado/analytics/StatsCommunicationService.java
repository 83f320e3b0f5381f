/*
 * Queues analytics work on a JobIntentService worker thread and handles it there: storing event
 * strings in a local stats database, uploading all stored events as one POST batch, and sending
 * active or inactive user pings. The static helpers set an action on an Intent and enqueue it, and
 * onHandleWork checks the stats and consent settings before switching on that action. A dispatch
 * reads the whole batch from StatsDatabase, posts it to the configured stats URL with the country
 * ISO in front, and passes the batch, marked as success or failure, to
 * StatsHelper.handleBatchDispatch. Saving a consent-revoked event queues an immediate dispatch.
 */
package com.calldorado.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import android.text.TextUtils;
import android.widget.Toast;

import app.callerid.BaseStrings;
import app.callerid.EventNames;
import app.callerid.Logger;
import app.callerid.StatBatch;
import app.callerid.StatModel;
import app.callerid.StatsDatabase;
import app.callerid.StatsHelper;
import core.Util;

import com.calldorado.android.CalldoradoApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;

import java.net.HttpURLConnection;

public class StatsCommunicationService extends JobIntentService {

    private static final String TAG = StatsCommunicationService.class.getSimpleName();


    /**
     * Action strings that onHandleWork switches on; each static helper below sets exactly one of
     * them before enqueueing.
     */
    public static final String ACTION_PING = "com.calldorado.stats.action.ping_event";
    public static final String ACTION_PING_INACTIVE = "com.calldorado.stats.action.inactive_ping_event";
    public static final String ACTION_PING_ARRAY_EVENT_STRING =
            "com.calldorado.stats.action.dispatch_stat_array_event_string";

    public static final String ACTION_DISPATCH_STAT_EVENT = "com.calldorado.stats.action.dispatch_stat_event";
    public static final String ACTION_INSERT_STAT_EVENT = "com.calldorado.stats.action.insert_stat_event";
    public static final String ACTION_TEST = "com.calldorado.stats.action.test";

    /**
     * Extra keys read by the insert cases: a single event string, a string ArrayList of events, an
     * ad unit id and a long timestamp.
     */
    public static final String PARAM_EXTRA_EVENT_STRING = "com.calldorado.stats.receiver.extra.event_string";
    public static final String PARAM_EXTRA_EVENT_ARRAY = "com.calldorado.stats.receiver.extra.event_array";
    public static final String PARAM_EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";

    /**
     * When this extra is absent, getLongExtra falls back to 0, so the event is stored with
     * timestamp 0.
     */
    public static final String PARAM_EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";

    public StatsCommunicationService() {
    }

    /**
     * Builds a fresh explicit Intent, so the caller supplies only a Context; handled by the
     * ACTION_PING case.
     */
    public static void sendPingEvent(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction(StatsCommunicationService.ACTION_PING);
        Logger.d(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            // Every helper enqueues with job id 0, because JobIntentService expects one consistent
            // job id per service class. Any exception from enqueueing is printed and swallowed, so
            // the event is lost rather than crashing the caller.
            enqueueWork(context, StatsCommunicationService.class, 0, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendInactivePingEvent(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction(StatsCommunicationService.ACTION_PING_INACTIVE);
        Logger.d(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, 0, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the action on the caller's Intent, so the caller must already have put
     * PARAM_EXTRA_EVENT_STRING and optionally the timestamp and ad unit id extras on it.
     */
    public static void insertStatEvent(Context context, Intent intent) {
        intent.setAction(StatsCommunicationService.ACTION_INSERT_STAT_EVENT);
        Logger.d(TAG, "insertStatEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, 0, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like insertStatEvent, but the caller's Intent must carry the PARAM_EXTRA_EVENT_ARRAY string
     * list.
     */
    public static void insertStatArrayEvent(Context context, Intent intent) {
        intent.setAction(StatsCommunicationService.ACTION_PING_ARRAY_EVENT_STRING);
        Logger.d(TAG, "insertStatArrayEvent - intent=" + intent.toString());
        try {
            enqueueWork(context, StatsCommunicationService.class, 0, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for an upload of everything currently stored; also called from saveEventToDb when
     * consent is revoked.
     */
    public static void dispatchStatEvent(Context context) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.setAction(StatsCommunicationService.ACTION_DISPATCH_STAT_EVENT);
        try {
            enqueueWork(context, StatsCommunicationService.class, 0, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the JobIntentService background thread, one work item at a time, so the blocking
     * HTTP call below is allowed here.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        boolean serverEnabledStats =
                CalldoradoApplication.getInstance(StatsCommunicationService.this).getConfig().isStatsEnabled();
        // Two gates apply to every action, inserts included: stats disabled in config, or an EEA
        // user who needs consent but has not accepted the terms. In either case the work item is
        // dropped, not kept for later.
        if (!serverEnabledStats) {
            Logger.d(TAG, "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + serverEnabledStats);
        } else if (Util.isEeaUser(StatsCommunicationService.this) && Util.isConsentRequired(StatsCommunicationService.this) && !CalldoradoApplication.getInstance(getApplicationContext()).getConfig().isTermsAccepted()) {
            // The user is in the EEA and the necessary consent has not been given.
            Logger.w(TAG, "Blocking stats in EEA - terms not accepted");
        } else {
            // A null intent or a null action is silently ignored.
            String action = intent != null ? intent.getAction() : null;
            if (action != null) {
                switch (action) {
                    case ACTION_INSERT_STAT_EVENT:
                        saveEventToDb(
                                intent.getStringExtra(PARAM_EXTRA_EVENT_STRING),
                                intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                                intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING)
                        );
                        break;
                    case ACTION_PING_ARRAY_EVENT_STRING:

                        // Every element of the list is stored as its own row, and all of them
                        // share the Intent's single timestamp and ad unit id.
                        for (String x : intent.getStringArrayListExtra(PARAM_EXTRA_EVENT_ARRAY)) {
                            saveEventToDb(
                                    x,
                                    intent.getLongExtra(PARAM_EXTRA_EVENT_TIMESTAMP, 0),
                                    intent.getStringExtra(PARAM_EXTRA_AD_UNIT_ID_STRING)
                            );
                            Logger.i(TAG, "ACTION_PERMISSION_CLICK_EVENT: " + x);
                        }
                        break;
                    case ACTION_DISPATCH_STAT_EVENT:
                        Logger.d(TAG, "ACTION_DISPATCH_STAT_EVENT");

                        // Reads all pending events at once, so one dispatch uploads the whole
                        // table as a single batch.
                        StatBatch toSend = StatsDatabase
                                .getInstance(StatsCommunicationService.this)
                                .getAllEvents();

                        // With nothing to send, no request is made, but the daily alarm is still
                        // rescheduled before returning.
                        if (toSend.isEmpty()) {
                            Logger.d(TAG, "Rows are empty, returning");
                            StatsHelper.scheduleDailyAlarm(this);
                            return;
                        }

                        Logger.i(TAG, "Trying to dispatch " + toSend.size() + " event(s) in this batch");

                        // Get CountryISO and prepend it to the events.
                        String cIso = StatsHelper.getCountryIso(StatsCommunicationService.this);
                        String pkg = toSend.getEventsString();

                        Logger.d(TAG, "allEvents = " + pkg);
                        // The country ISO is joined directly, with no separator; for example "dk"
                        // and an events string "a,b" become "dka,b".
                        pkg = cIso + pkg;
                        //Send data through post to server
                        boolean statusCode = false;
                        Util.logDebug(TAG, "Dispatching event: " + pkg);

                        // Any exception between here and the response code leaves statusCode
                        // false, so the batch goes through the failure path below.
                        HttpURLConnection conn = null;
                        try {
                            String urlString =
                                    CalldoradoApplication.getInstance(StatsCommunicationService.this).getConfig().getStatsUrl();
                            Logger.d(TAG, "url = " + urlString);
                            // Create the url for the post request
                            URL obj = new URI(urlString).toURL();
                            conn = (HttpURLConnection) obj.openConnection();

                            // Add our special headers
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            conn.setRequestProperty("Content-Length", Integer.toString(pkg.length()));
                            // Connect and read timeouts are 10000 ms each, so a stalled server
                            // gives up after about 10 seconds per phase and is reported as
                            // SocketTimeoutException.
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            conn.setUseCaches(false);
                            conn.setDoOutput(true);
                            // Chunk length 0 lets HttpURLConnection choose its default chunk size
                            // instead of buffering the whole body first.
                            conn.setChunkedStreamingMode(0);
                            // Write the event data to the request body.
                            OutputStream os =
                                    new BufferedOutputStream(conn.getOutputStream());
                            BufferedWriter wr =
                                    new BufferedWriter(
                                            new OutputStreamWriter(os, "UTF-8"));
                            // The body is written as UTF-8 before the response is read; closing
                            // the writer finishes the request body.
                            wr.write(pkg);
                            wr.flush();
                            wr.close();
                            os.close();

                            conn.connect();
                            // Send request and store the status code
                            Logger.d(TAG, toSend.size() + " event(s) strings dispatched");
                            int requestStatusCode = conn.getResponseCode();
                            // Only an exact 200 counts as success; any other code, such as 201 or
                            // 204, marks the batch as failed.
                            if (requestStatusCode == 200) {
                                statusCode = true;
                                Logger.d(TAG, "RequestStatusCode from statserver: " + requestStatusCode);
                                Util.logDebug(TAG, "Successfully dispatched " + toSend.size() + " event(s) with the following rowIds " + toSend.toString());
                            } else {
                                statusCode = false;
                                Logger.w(TAG, "Http request failed with " + "requestStatusCode: " + requestStatusCode);
                                Logger.w(TAG, "Failed to dispatch " + toSend.size() + " event(s)");
                            }
                        } catch (SocketTimeoutException ex) {
                            Logger.e(TAG, "Stat transmission failed because of a SocketTimeoutException! The batch of " + toSend.size() + " events" +
                                    " not sent this round.");
                        } catch (Exception ex) {
                            Logger.e(TAG, "Stat transmission failed! The batch of " + toSend.size() + " events not sent this round.");
                        } finally {
                            // Runs on success and on every caught failure, so the connection is
                            // released whatever the outcome.
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }

                        //Check status code from server,
                        if (statusCode) {
                            if (toSend.isEmpty()) {
                                Logger.e(TAG, "statBatchList is empty in reportSuccess");
                            } else {
                                // The status is set on the batch before handleBatchDispatch, which
                                // receives the batch object together with its outcome.
                                toSend.setStatus(StatBatch.StatStatus.STATUS_SUCCESS);
                                Util.logDebug(TAG, "Handle dispatch completed reportSuccess for " +
                                        "ids above");

                                StatsHelper.handleBatchDispatch(StatsCommunicationService.this
                                        , toSend);

                                // Util.onConsentRevoked runs only after a revocation event has
                                // been sent successfully.
                                if (toSend.containsEvent(EventNames.USER_CONSENT_REVOKED_BY_USER)) {
                                    Util.onConsentRevoked(StatsCommunicationService.this);
                                }
                            }
                        } else {
                            if (toSend.isEmpty()) {
                                Logger.e(TAG, "ids = null in reportError");
                            } else {
                                // Failed batches also go through handleBatchDispatch, which is
                                // passed the STATUS_FAIL status instead of STATUS_SUCCESS.
                                toSend.setStatus(StatBatch.StatStatus.STATUS_FAIL);
                                Util.logDebug(TAG, "Handle dispatch completed reportError for ids above");

                                StatsHelper.handleBatchDispatch(StatsCommunicationService.this
                                        , toSend);

                                if (toSend.containsEvent(EventNames.USER_CONSENT_REVOKED_BY_USER)) {
                                    // Toast needs a Looper thread, and this code runs on the
                                    // worker thread, so the message is posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(StatsCommunicationService.this, BaseStrings
                                                            .getStrings(StatsCommunicationService.this).text
                                                            .replace(": ## -", ","),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    );
                                }
                            }
                        }
                        // Reached after both success and failure, so the alarm is rescheduled
                        // after each attempted upload.
                        StatsHelper.scheduleDailyAlarm(this);
                        break;
                    case ACTION_PING:
                        // Daily and monthly active user pings.
                        Logger.d(TAG, "ACTION_PING");
                        // Both daily and monthly pings are sent in one work item; the inactive
                        // case below does the same with its own pair.
                        StatsHelper.sendDailyActiveUsers(this);
                        StatsHelper.sendMonthlyActiveUsers(this);
                        break;
                    case ACTION_PING_INACTIVE:
                        // Daily and monthly inactive user pings.
                        Logger.d(TAG, "ACTION_PING_INACTIVE");
                        StatsHelper.sendDailyInactiveUsers(this);
                        StatsHelper.sendMonthlyInactiveUsers(this);
                        break;
                    // Accepted with no work, after the stats and consent gates have already been
                    // checked.
                    case ACTION_TEST:
                        break;
                    // Unknown actions are logged and dropped.
                    default:
                        Logger.e(TAG, "Default case...");
                }
            }
        }
    }


    /**
     * Stores one event row; its callers are the two insert cases, and each row carries the SDK
     * version from CalldoradoApplication.
     */
    private void saveEventToDb(String eventString, long eventTimestamp, String adUnitId) {
        Logger.d(TAG,
                "Saving event to local db: " + eventString);

        // Null or empty strings are skipped without a database write.
        if (eventString != null && !TextUtils.isEmpty(eventString)) {
            String cdoVersion = CalldoradoApplication.getInstance(StatsCommunicationService.this).getCdoVersion();
            StatModel event = new StatModel(eventString,
                    eventTimestamp, adUnitId, cdoVersion);

            long rowID = StatsDatabase
                    .getInstance(StatsCommunicationService.this)
                    .insertEvent(event);

            Logger.i(TAG, "handleStringEventDispatch for rowID = " + rowID);
            // When consent is revoked, dispatch all pending stats immediately.
            if (EventNames.USER_CONSENT_REVOKED_BY_USER.equals(eventString)) {
                // The dispatch is enqueued, not run inline, so it is processed as a later work
                // item after this insert has finished.
                dispatchStatEvent(StatsCommunicationService.this);
            }
        }
    }
}
