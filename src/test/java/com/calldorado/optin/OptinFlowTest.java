package com.calldorado.optin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calldorado.Calldorado;
import com.calldorado.analytics.SdkReset;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.model.Urls;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptinFlowTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        OptinApi.callback = new OptinCallback() {
            @Override
            public void onPermissionStatus(String permission, Status status) {
                reported.add(permission + "=" + status);
            }

            @Override
            public void onCtaClicked(Screens screen) {
                reported.add("cta " + screen);
            }

            @Override
            public void onScreenCta(Screens screen) {
                reported.add("cta " + screen);
            }
        };
    }

    private static Fragment page(OptinActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void answer(OptinActivity activity, String... granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean grant = java.util.Arrays.asList(granted).contains(request.requestedPermissions[i]);
            if (grant) {
                shadowOf(context).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // as Android delivers it: the activity's pending request is cleared first
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void optinWalksThroughTheWelcomeOverlayAndLocationPagesAndReports() {
        Calldorado.a(context, OptinApi.callback);
        Intent start = shadowOf(context).getNextStartedActivity();
        ActivityController<OptinActivity> controller = Robolectric.buildActivity(OptinActivity.class, start).setup();
        OptinActivity activity = controller.get();

        assertTrue(page(activity) instanceof WelcomePage);
        activity.findViewById(R.id.content_accept_btn).performClick();
        answer(activity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        assertTrue(OptinApi.Legality.a(context));
        assertTrue(reported.contains(Manifest.permission.READ_CALL_LOG + "=DENIED_DO_NOT_ASK_AGAIN"));
        assertTrue(reported.contains(Manifest.permission.READ_CONTACTS + "=GRANTED"));

        assertTrue(page(activity) instanceof OverlayPage);
        activity.findViewById(R.id.optin_theme_cta_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.quamerel.todo", settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(reported.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + "=DENIED"));

        assertTrue(page(activity) instanceof LocationPage);
        assertEquals(activity.getString(R.string.optin_theme_title_location), ((TextView) activity.findViewById(R.id.optin_theme_body_title)).getText().toString());
        activity.findViewById(R.id.optin_theme_cta_btn).performClick();
        assertTrue(reported.contains("cta LOCATION_SCREEN"));
        answer(activity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(reported.contains(Manifest.permission.ACCESS_COARSE_LOCATION + "=GRANTED"));

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("BY_FLOW_END", result.getStringExtra("drop_out_source"));
        assertTrue(result.getBooleanExtra("status_consent_eula_granted", false));
        assertTrue(CalldoradoApplication.getInstance(context).getConfig().isOptInReady());
        assertTrue(com.quamerel.todo.genericOptin.OptinHelper.isProviderAccepted(context, ThirdPartyConstants.Providers.OPEN_SIGNAL));

        Calldorado.a(context, OptinApi.callback);
        for (Intent started = shadowOf(context).getNextStartedActivity(); started != null; started = shadowOf(context).getNextStartedActivity()) {
            assertFalse(OptinActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    @Test
    public void changedPartnerTermsShowTheTermsUpdatedDialogFirst() {
        ThirdPartyList accepted = ThirdPartyConstants.getThirdPartyList();
        accepted.setAllThirdPartiesAcceptance(true);
        ThirdPartyList.saveListToPref(context, accepted);
        ThirdPartyList updated = new ThirdPartyList();
        updated.add(new ThirdParty(ThirdPartyConstants.Providers.ELNEZO, 2, accepted.get(0).getUrls()));
        updated.add(accepted.get(1));

        OptinActivity activity = Robolectric.buildActivity(OptinActivity.class, new Intent(context, OptinActivity.class)
                .putParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST", updated)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.update_optin_body));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        dialog.findViewById(R.id.update_optin_accept_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ThirdPartyList.restoreListFromPref(context).getThirdPartyByName(ThirdPartyConstants.Providers.ELNEZO).getConsentId());
        assertTrue(com.quamerel.todo.genericOptin.OptinHelper.isProviderAccepted(context, ThirdPartyConstants.Providers.ELNEZO));
        assertTrue(com.quamerel.todo.genericOptin.OptinHelper.isProviderAccepted(context, ThirdPartyConstants.Providers.OPEN_SIGNAL));
        assertFalse(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void autoStartPageIsShownOnceOnAPhoneWithAutoStartSettings() {
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(autoStart);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(autoStart, new IntentFilter(Intent.ACTION_MAIN));
        PreferencesManager.getInstance(context).setOptinEulaAcceptedCommit(true);
        PreferencesManager.getInstance(context).setOptinPpAcceptedCommit(true);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);

        OptinActivity activity = Robolectric.buildActivity(OptinActivity.class).setup().get();
        assertTrue(page(activity) instanceof ChinesePage);
        activity.findViewById(R.id.optin_theme_cta_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(autoStart, settings.getComponent());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        assertTrue(Robolectric.buildActivity(OptinActivity.class).setup().get().isFinishing());
    }

    @Test
    public void seenButNotAcceptedOptinIsRemindedByANotificationThatReopensIt() {
        PreferencesManager.getInstance(context).incrementOptinCount();
        com.quamerel.todo.genericOptin.OptinInitializer.init(context);
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        android.app.Notification reminder = shadowOf(notifications).getNotification(Utils.NOTIFICATION_ID);
        assertEquals(context.getString(R.string.reoptin_notification_title), reminder.extras.getString("android.title"));

        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        new OptinNotificationBroadcast().onReceive(context, tap);
        assertTrue(PreferencesManager.getInstance(context).isFromNotification(context));
        assertEquals(OptinActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        com.quamerel.todo.genericOptin.OptinInitializer.init(context);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void ccpaCheckAsksTheRegionServiceForAUsInPacificTime() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        standin.RegionServer regions = new standin.RegionServer();
        try {
            regions.put("127.0.0.1", "California");
            PreferencesManager.getInstance(context).setRegionLookupUrl(regions.url());
            shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("us");
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
            assertFalse(Utils.isCCPAUser(context, false));
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Los_Angeles"));
            assertTrue(Utils.isCCPAUser(context, false));

            Utils.isCCPAUser(context, true);
            for (int i = 0; i < 100 && !Utils.isCalifornia; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(Utils.isCalifornia);
        } finally {
            java.util.TimeZone.setDefault(zone);
            regions.stop();
        }
    }
}
