package com.quamerel.todo.genericOptin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callerid.StatsDatabase;

import com.calldorado.analytics.SdkReset;
import com.calldorado.analytics.StatsWork;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.ThirdPartyConstants;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.lists.ThirdPartyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HostReceiversTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        OptinApi.callback = null;
    }

    @Test
    public void appStartSchedulesTheDailyAlarmAndTheLocalActionRegistersTheCallbackAndOpensTheOptin() {
        boolean dauScheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            dauScheduled |= DAUAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
                    && alarm.interval == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(dauScheduled);
        assertTrue(context.getSharedPreferences("calldorado", 0).getBoolean("sdkIsInitialized", false));

        context.onCreate();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEANER_CLASS_SET_IT_ACTION"));
        ShadowLooper.idleMainLooper();
        assertTrue(OptinApi.callback instanceof OptinCallback);
        Intent optin = shadowOf(context).getNextStartedActivity();
        assertEquals(OptinActivity.class.getName(), optin.getComponent().getClassName());
        assertEquals(2, optin.getParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST").size());
    }

    @Test
    public void upgradeMigratesTheConsentAndStoresTheColours() {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getConfig();
        clientConfig.setEulaAccepted(true);
        clientConfig.setPrivacyPolicyAccepted(true);

        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        assertTrue(preferencesManager.isOptinEulaAccepted() && preferencesManager.isOptinPpAccepted());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("accepted_key", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dau_3rd_party_user_reloaded", false));
        assertTrue(OptinApi.Legality.a(context));
        assertTrue(preferencesManager.isUserUpgraded());
        assertEquals(Color.WHITE, clientConfig.getInfoTextColor());
        assertEquals(Color.parseColor("#4784dd"), clientConfig.getGradientEndColor());
    }

    @Test
    public void upgradeWithoutAcceptanceMigratesNothingButMarksTheMigration() {
        new UpgradeReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("accepted_key", false));
        assertFalse(OptinApi.Legality.a(context));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dau_3rd_party_user_reloaded", false));
    }

    @Test
    public void ccpaBroadcastPassesTheDoNotSellChoiceOn() {
        PreferencesManager.getInstance(context).setSellMyInfoEnabled(true);
        new CCPABroadcastReceiver().onReceive(context, new Intent("ccpaOptinCalldorado").putExtra("ccpaState", 1));
        assertFalse(CalldoradoApplication.getInstance(context).getConfig().isCcpaDataSaleAllowed());

        PreferencesManager.getInstance(context).setSellMyInfoEnabled(false);
        new CCPABroadcastReceiver().onReceive(context, new Intent("ccpaOptinCalldorado"));
        assertFalse(CalldoradoApplication.getInstance(context).getConfig().isCcpaDataSaleAllowed());
    }

    @Test
    public void dailyTickRecordsTheEventsOfTheAcceptedPartners() {
        OptinApi.Legality.a(context, true);
        ThirdPartyList partners = ThirdPartyConstants.getThirdPartyList();
        partners.getThirdPartyByName(ThirdPartyConstants.Providers.ELNEZO).setAcceptance(new com.calldorado.optin.model.Acceptance(true, true));
        ThirdPartyList.saveListToPref(context, partners);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        new DAUAlarmReceiver().onReceive(context, new Intent());
        StatsWork.run();

        assertEquals("[daily_init_app_data, daily_init_data_partner_cellrebel, daily_init_data_partner_cu, dau_cu_location, dau_cu_consent]",
                StatsDatabase.getInstance(context).getEventNames().toString().replace("ActiveUsers, MonthlyActiveUsers, ", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("dau_timestamp_of_last_run", 0) > 0);
    }
}
