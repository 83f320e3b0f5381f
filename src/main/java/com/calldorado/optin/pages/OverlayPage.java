/*
 * Shows the draw-over-other-apps opt-in screen and, when its button is tapped, sends the user to
 * the system overlay settings for this app. startOverlayFlow disables the button, opens settings
 * for a result, posts a guide activity after a configured delay and starts a watcher thread that
 * polls the permission. The watcher and onActivityResult share the volatile watching flag. The
 * watcher relaunches OptinActivity if the permission appears while watching is still set.
 * onActivityResult clears the flag, records accept or deny once through handleOverlayResult, and
 * shows the next page.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OverlayGuideActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.Arrays;

public class OverlayPage extends BasePage {

    public static final String logTag = OverlayPage.class.getSimpleName();
    /**
     * Set when the button is tapped and read through getOverlayRequested.
     */
    private boolean overlayRequested;

    // these are made for the watchdog for the overlay check
    private volatile boolean watching = true;
    /**
     * Polls the permission every 200 ms, at most 100 times (about 20 seconds). watching is written
     * on the main thread and read here, and its volatile declaration makes the write visible to
     * this thread.
     */
    Thread overlayWatcher = new Thread() {
        @Override
        public void run() {
            int i = 0;
            // The loop ends when the permission is granted, when watching is cleared, or after 100
            // polls.
            while (!Settings.canDrawOverlays(getOptinActivity()) && watching && i < 100) {
                i++;
                try {
                    Log.d(logTag, "run: still no permission");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The i < 100 check separates a grant from a timeout. A grant first seen after the
            // hundredth sleep leaves i at 100 and is treated as a timeout, so no relaunch happens.
            if (watching && i < 100) {
                // The fragment may have been detached during the polling, so the relaunch is
                // skipped then.
                if (getOptinActivity() != null && isAdded()) {
                    Intent i1 = new Intent(getOptinActivity(), OptinActivity.class);
                    i1.putExtra("from_overlay", true);
                    // CLEAR_TOP returns to an existing OptinActivity in the task by closing
                    // activities above it. The from_overlay extra marks this relaunch.
                    i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i1);
                }
            }
        }
    };
    private PageGenericBinding binding6;
    /**
     * Makes handleOverlayResult report at most once per page instance.
     */
    boolean handled = false;

    public static OverlayPage newInstance() {
        Bundle args = new Bundle();

        OverlayPage fragment = new OverlayPage();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestOverlayPermission() {
        Log.d(logTag, "checkOverlay: requestedOverlay");
        getPreferencesManager().setOptinOverlayRequested(true);

        Calldorado.b(getOptinActivity(), "optin_permission_overlay_requested");
        // The package URI opens the overlay setting for this app specifically. Request code 2803
        // is the one onActivityResult handles.
        Intent i = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getOptinActivity().getPackageName()));
        startActivityForResult(i, 2803);
    }

    private void handleOverlayResult() {
        if (handled) {
            return;
        }

        handled = true;
        // Below Android M nothing is reported, yet handled is already true, so later calls also do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getOptinActivity())) {
                // Permission Accept

                Log.d(logTag, "onActivityResult: StatConstants.OVERLAY_PERMISSION_ACCEPT");
                Calldorado.b(getOptinActivity(), "optin_permission_overlay_accepted");
                trackCalldoradoEvent("optin_notification_overlay_accepted");
                trackEvent("optin_notification_overlay_accepted_first");

                if (isFirstRun()) {
                    Log.d(logTag, "onActivityResult: StatConstants.FIRST_OVERLAY_PERMISSION_ACCEPT");
                    getOptinActivity().logEvent("optin_permission_overlay_accepted_first");
                    getOptinActivity().reportEvent("optin_permission_overlay_accepted_first");
                }

                // Status 0 marks acceptance and 1 marks denial, both keyed by the settings action
                // string.
                reportStatus(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 0);
            } else {
                // Permission Denied

                Log.d(logTag, "onActivityResult: StatConstants.OVERLAY_PERMISSION_DENY");
                trackCalldoradoEvent("optin_notification_overlay_denied");
                Calldorado.b(getOptinActivity(), "optin_permission_overlay_denied");
                getOptinActivity().setPermissionDenied(true);
                reportStatus(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 1);
            }
        }
    }

    private void startOverlayFlow() {
        overlayRequested = true;
        OptinCallback callback = OptinApi.callback;
        if (callback != null) {
            callback.onCtaClicked(OptinCallback.Screens.OVERLAY_SCREEN);
        }
        // Disabling the button keeps a second tap from rerunning the flow, including starting the
        // watcher thread again.
        binding6.ctaButton.setEnabled(false);
        requestOverlayPermission();
        // The Handler posts to the calling thread's looper. The guide opens after the configured
        // delay even if the user has already returned from settings.
        scheduleGuideActivity();
        startWatcher();

        trackCalldoradoEvent("optin_notification_overlay_requested");
        if (isFirstRun()) {
            getOptinActivity().logEvent("optin_cta_overlay_first");
            getOptinActivity().reportEvent("optin_cta_overlay_first");
        }
    }

    private void setOverlayImage() {
        binding6.themeImage.setImageResource(R.drawable.optin_theme_image_overlay);
    }

    private void bindTexts() {
        binding6.bodyTitle.setText(getString(R.string.optin_theme_title_overlay));
        binding6.bodyContent.setText(getString(R.string.optin_theme_body_overlay));
        binding6.ctaButton.setText(getString(R.string.optin_theme_cta_overlay));
        binding6.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextOverlay());
    }

    private void scheduleGuideActivity() {
        final Intent accService = new Intent(getOptinActivity(), OverlayGuideActivity.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(accService);
            }
        }, getPreferencesManager().getOverlayTutorialDelayMs());
    }

    private void startWatcher() {
        // A Thread can be started only once. A repeat call throws IllegalThreadStateException,
        // which this empty catch absorbs.
        try {
            overlayWatcher.start();
        } catch (Exception e) {

        }
    }

    @Override
    public String getPageName() {
        return logTag;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_generic;
    }

    public boolean getOverlayRequested() {
        return overlayRequested;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult: ");
        switch (requestCode) {
            case 2803:
                // Clearing watching makes the watcher exit at its next check, within about 200 ms,
                // so it does not relaunch the activity after the result is handled here.
                if (overlayWatcher.isAlive()) {
                    Log.d(logTag, "onActivityResult: ALIVE");
                    watching = false;
                }
                handleOverlayResult();

                // Moves on whether the permission was granted or denied.
                getOptinActivity().showNextPage();
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult requestCode = " + requestCode + ",\n" +
                "permissions = " + Arrays.toString(permissions) + ",\n" +
                "grantResults = " + Arrays.toString(grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ");
    }

    public void bindCustomViews() {
        binding6.headerText.setTextColor(((int) PreferencesManager.getInstance(getContext()).getHeaderAndBackgroundColors().get(0)));
        int textColorBasic = PreferencesManager.getInstance(getContext()).getBodyTextColorMain();

        binding6.bodyTitle.setTextColor(textColorBasic);
        binding6.bodyContent.setTextColor(textColorBasic);
        binding6.ctaButton.setTextColor(PreferencesManager.getInstance(getContext()).getCtaTextColor());

        binding6.bodyTitle.setText(Utils.getOverlayTitle(getContext()));
        // Unlike the location page, the body is always replaced by the stored text, even when that
        // text is empty.
        binding6.bodyContent.setText(PreferencesManager.getInstance(getContext()).getOverlayPermissionBodyText());
        binding6.ctaButton.setText(PreferencesManager.getInstance(getContext()).getCtaButtonOverlayText());
        binding6.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextOverlay());
    }

    @Override
    protected void setBinding(Object binding) {
        if (binding instanceof PageGenericBinding) {
            this.binding6 = (PageGenericBinding) binding;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean shouldShow(OptinActivity activity) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);

        boolean locationLoop = false;
        // On Android Q and later the skipped flag is ignored, so the page can reappear after being
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationLoop = true;
        }

        // Shown only on Android M and later, when overlays are not yet allowed,
        // SYSTEM_ALERT_WINDOW is declared, the target SDK is at least M, and (below Q) the overlay
        // was not skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !(Settings.canDrawOverlays(activity)) &&
                Utils.isPermissionDeclared(activity, Manifest.permission.SYSTEM_ALERT_WINDOW) &&
                Utils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M &&
                (locationLoop || !preferencesManager.isOverlaySkipped())) {

            return true;
        }
        return false;
    }

    @Override
    protected void initViews(View view) {
        Log.d(logTag, "layoutReady: ");
        if (getOptinActivity() != null) {
            Calldorado.b(getOptinActivity(), "optin_screen_overlay_shown");
        }

        binding6.ctaButton.setOnClickListener(v -> startOverlayFlow());

        setImageVisibility(View.VISIBLE);
        // Resource texts are set first, and bindCustomViews then replaces the title, body, button
        // and header with stored values.
        bindTexts();
        setOverlayImage();
        bindCustomViews();
        trackCalldoradoEvent("optin_notification_overlay_shown");
        trackEvent("optin_notification_overlay_shown_first");
    }

    private void setImageVisibility(int visibility) {
        binding6.themeImage.setVisibility(visibility);
    }
}
