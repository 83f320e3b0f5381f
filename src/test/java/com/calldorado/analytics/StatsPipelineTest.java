package com.calldorado.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.callerid.StatsDatabase;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.OptinApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsPipelineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StatsServer server;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        server = new StatsServer();
        CalldoradoApplication.getInstance(context).getConfig().setReportUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int stored() {
        return StatsDatabase.getInstance(context).getAllEvents().size();
    }

    @Test
    public void recordedEventIsPostedOnTheDailyAlarmAndDeletedAfter200() {
        Calldorado.b(context, "daily_init_app_data");
        StatsWork.run();
        assertEquals(1, stored());

        new StatsReceiver().onReceive(context, new Intent("ACTION_DAILY_ALARM"));
        StatsWork.run();

        assertEquals("[daily_init_app_data]", server.events.toString());
        assertEquals(0, stored());
        boolean nextDispatchScheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent next = shadowOf(alarm.operation).getSavedIntent();
            nextDispatchScheduled |= next.getComponent().getClassName().equals(StatsReceiver.class.getName())
                    && "ACTION_DAILY_ALARM".equals(next.getAction());
        }
        assertTrue(nextDispatchScheduled);
    }

    @Test
    public void failingServerKeepsTheRowsAndWifiConnectRetries() {
        server.setStatus(500);
        Calldorado.sendStat(context, "optin_consent_dialog_update_accepted");
        StatsWork.run();
        StatsCommunicationService.dispatchStatEvent(context);
        StatsWork.run();
        assertEquals(1, stored());
        assertTrue(server.events.isEmpty());

        server.setStatus(200);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new WifiReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StatsWork.run();
        assertEquals("[optin_consent_dialog_update_accepted]", server.events.toString());
        assertEquals(0, stored());
    }

    @Test
    public void eeaUserWithoutAcceptedTermsIsNotRecorded() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("dk");
        Calldorado.b(context, "first");
        StatsWork.run();
        assertEquals(0, stored());

        OptinApi.Legality.a(context, true);
        Calldorado.b(context, "second");
        StatsWork.run();
        assertEquals(1, stored());
    }

    @Test
    public void activeUserPingIsStoredOncePerDay() {
        StatsReceiver.startStatsService(context);
        StatsReceiver.startStatsService(context);
        StatsWork.run();
        assertEquals(StatsDatabase.getInstance(context).getEventNames().toString(), "[ActiveUsers, MonthlyActiveUsers]");
    }
}
