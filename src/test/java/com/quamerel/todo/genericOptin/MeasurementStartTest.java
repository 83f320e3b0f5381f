package com.quamerel.todo.genericOptin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calldorado.analytics.SdkReset;
import com.calldorado.optin.OptinApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MeasurementServer;

@RunWith(RobolectricTestRunner.class)
public class MeasurementStartTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private MeasurementServer server;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        server = new MeasurementServer(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appStartAfterAcceptedTermsStartsTheSdkWhoseRegistrationIsRefused() throws Exception {
        OptinInitializer.init(context);
        assertEquals(0, server.registrations.size());

        OptinApi.Legality.a(context, true);
        OptinInitializer.init(context);
        long end = System.currentTimeMillis() + 15000;
        while (server.registrations.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, server.registrations.size());
        assertTrue(server.registrations.get(0).contains("registrationKey=none"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(context.getSharedPreferences("TU_SDK_Prefs", Context.MODE_PRIVATE).getString("DeploymentKey", null));
    }
}
