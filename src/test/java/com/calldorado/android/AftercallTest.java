package com.calldorado.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calldorado.analytics.SdkReset;
import com.calldorado.analytics.StatsWork;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.CarouselView;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.data.Setting;
import com.quamerel.todo.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.LookupServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AftercallTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LookupServer lookup;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        FakePhoneProvider.contacts.clear();
        FakePhoneProvider.calls.clear();
        Robolectric.setupContentProvider(FakePhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakePhoneProvider.class, CallLog.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        lookup = new LookupServer();
        CalldoradoApplication.getInstance(context).getConfig().setSearchUrl(lookup.url());
        Robolectric.buildService(CalldoradoJobSchedulerService.class).create();
        shadowOf(context).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        lookup.stop();
    }

    private void phoneState(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    private Intent awaitScreen() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(context).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void missedCallFromAContactShowsTheAftercallScreen() throws Exception {
        FakePhoneProvider.contacts.add(new Object[]{7L, "Anna Berg", "+4512345678"});
        FakePhoneProvider.calls.add(new Object[]{1L, "Anna Berg", System.currentTimeMillis() - 1000, "+4512345678", CallLog.Calls.MISSED_TYPE, "0"});
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4512345678");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent screen = awaitScreen();
        assertEquals(CallerIdActivity.class.getName(), screen.getComponent().getClassName());
        CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class, screen).setup().get();
        ListView list = activity.findViewById(R.id.follow_up_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("Anna Berg", text(list, R.id.contact_name_mini));
        assertTrue(text(list, R.id.phonenumber).replace(" ", "").contains("12345678"));
        assertTrue(text(list, R.id.call_status).startsWith("Missed call"));
        assertEquals("Anna Berg", text(list, R.id.nameTv));
        assertEquals("Missed call", text(list, R.id.header_view));
        CarouselView carousel = null;
        View hostView = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CarouselView) {
                carousel = (CarouselView) list.getChildAt(i);
            }
            if (list.getChildAt(i).findViewById(com.quamerel.todo.R.id.native_layout) != null) {
                hostView = list.getChildAt(i).findViewById(com.quamerel.todo.R.id.native_layout);
            }
        }
        assertEquals(6, ((ViewGroup) carousel.findViewById(R.id.carousel_container)).getChildCount());
        View callButton = ((ViewGroup) ((ViewGroup) carousel.findViewById(R.id.carousel_container)).getChildAt(2).findViewById(R.id.carousel_item)).getChildAt(0);
        assertEquals("Call", callButton.getContentDescription());
        callButton.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+4512345678", dial.getData().getSchemeSpecificPart());

        hostView.performClick();
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), host.getComponent().getClassName());
        assertTrue(host.getBooleanExtra("isFromCalldorado", false));
    }

    @Test
    public void completedCallFromAnUnknownNumberTakesTheNameFromTheLookupServer() throws Exception {
        lookup.add("+4587654321", "Pizza Roma", true, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4587654321");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent screen = awaitScreen();
        assertEquals("Pizza Roma", screen.getStringExtra(CallerIdActivity.EXTRA_NAME));
        assertTrue(screen.getBooleanExtra(CallerIdActivity.EXTRA_BUSINESS, false));
        CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class, screen).setup().get();
        ListView list = activity.findViewById(R.id.follow_up_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("Pizza Roma", text(list, R.id.contact_name_mini));
        assertTrue(text(list, R.id.call_status).startsWith("Call completed"));
    }

    @Test
    public void outgoingCallKeepsTheNumberOfTheSecondCopy() throws Exception {
        lookup.add("+4587654321", "Pizza Roma", true, false);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+4587654321");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent screen = awaitScreen();
        assertEquals("+4587654321", screen.getStringExtra(CallerIdActivity.EXTRA_NUMBER));
        assertEquals("Pizza Roma", screen.getStringExtra(CallerIdActivity.EXTRA_NAME));
    }

    @Test
    public void switchedOffSettingShowsNoScreen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.Switch) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).performClick();
        Setting setting = CalldoradoApplication.getInstance(context).getConfig().getClientSetting();
        assertTrue(!setting.isMissedCall() && setting.isCompletedCall());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4511111111");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(awaitScreen());
    }

    @Test
    public void startingTheSdkSchedulesTheJobThatKeepsTheReceivers() {
        com.calldorado.Calldorado.startCalldorado(context, null);
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(CalldoradoJobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(1, job.getExtras().getInt("job_scheduler_source"));
        assertTrue(job.isPeriodic());
        assertNotNull(shadowOf(context).getRegisteredReceivers());
    }
}
