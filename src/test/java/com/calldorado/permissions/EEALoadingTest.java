package com.calldorado.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calldorado.analytics.SdkReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EEALoadingTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
    }

    private static android.widget.Button retry(android.view.View view) {
        if (view instanceof android.widget.Button) {
            return (android.widget.Button) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.Button found = retry(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void offlineLoadingOffersRetryAndMovesOnToTheConsentOnceInitialized() {
        context.getSharedPreferences("calldorado", 0).edit().putBoolean("sdkIsInitialized", false).commit();
        android.net.ConnectivityManager connectivity = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CalldoradoPermissionHandler.init(context);

        ActivityController<EEALoadingActivity> controller = Robolectric.buildActivity(EEALoadingActivity.class).setup();
        EEALoadingActivity loading = controller.get();
        assertEquals("0%", loading.percentText.getText().toString());
        android.widget.Button retry = retry(loading.getWindow().getDecorView());
        assertEquals(android.view.View.VISIBLE, ((android.view.View) retry.getParent()).getVisibility());
        retry.performClick();
        assertFalse(context.getSharedPreferences("calldorado", 0).getBoolean("sdkIsInitialized", false));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        assertTrue(context.getSharedPreferences("calldorado", 0).getBoolean("sdkIsInitialized", false));
        controller.pause().resume();
        Intent consent = shadowOf(loading).getNextStartedActivity();
        assertEquals(DynamicOptIn.class.getName(), consent.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        DynamicOptIn optIn = Robolectric.buildActivity(DynamicOptIn.class, consent).setup().get();
        retry(optIn.getWindow().getDecorView()).performClick();
        assertTrue(com.calldorado.optin.OptinApi.Legality.a(context));
        assertEquals(PermissionCheckActivity.class.getName(), shadowOf(optIn).getNextStartedActivity().getComponent().getClassName());
    }
}
