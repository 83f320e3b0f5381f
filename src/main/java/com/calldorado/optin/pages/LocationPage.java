/*
 * Shows the location opt-in screen inside OptinActivity and, when its button is tapped, asks for
 * coarse, fine and background location in one system request. initViews fills the shared generic
 * layout in a fixed order (default texts, image, custom colours and texts, then the linked
 * partners text) and wires the button to requestLocationPermission. The system answer arrives in
 * onRequestPermissionsResult. It reads the live coarse state, records accept, deny or never-ask,
 * and then moves to the next page. shouldShow decides whether the page appears at all, partly from
 * the requested flag in PreferencesManager, which requestLocationPermission sets before asking.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;
import com.calldorado.optin.model.LinkifyModel;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationPage extends BasePage {

    public static final String logTag = LocationPage.class.getSimpleName();
    /**
     * Assigned only by setBinding. Every view method here dereferences it, so it has to be set
     * before initViews or bindCustomViews run.
     */
    private PageGenericBinding binding5;

    private SharedPreferences prefs;
    private PreferencesManager preferencesManager;
    private boolean done;
    /**
     * Holds the text between the first two ### markers of the constant body string. It stays empty
     * when the string has fewer than two markers. The partners link callback compares clicked text
     * against it.
     */
    private String linkText = "";
    /**
     * All three are requested together in one call, but onRequestPermissionsResult examines only
     * the coarse entry.
     */
    private ArrayList<String> permissions = new ArrayList<String>() {
        {
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    };

    public static LocationPage newInstance() {
        Bundle args = new Bundle();
        LocationPage fragment = new LocationPage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a string like "See ###our partners### here", the first substring leaves "our partners###
     * here" and the second cuts at the next marker, giving "our partners". With only one marker,
     * linkText keeps its previous value.
     */
    private void extractLinkText() {
        String linkTextRaw = getString(R.string.optin_theme_body_location_constant);
        if (linkTextRaw.indexOf("###") != -1) {
            linkTextRaw = linkTextRaw.substring(linkTextRaw.indexOf("###") + 3);
            if (linkTextRaw.indexOf("###") != -1) {
                linkText = linkTextRaw.substring(0, linkTextRaw.indexOf("###"));
            }
        }
    }

    /**
     * Returns true only when this page has never recorded a request, coarse location is denied,
     * and no rationale would be shown. Once requestLocationPermission has run, this returns false
     * from then on.
     */
    private boolean isPermanentlyDenied() {
        Log.d(logTag, "isNeverAskAgain: " + (getPreferencesManager().isOptinLocationRequested()) + "\n"
                + ((ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)) + "\n"
                + (!(ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))));
        return !getPreferencesManager().isOptinLocationRequested() &&
                ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED &&
                !(ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private void requestLocationPermission() {
        // Set before the request so that isPermanentlyDenied returns false from now on, keeping
        // the page eligible while coarse is not granted.
        getPreferencesManager().setOptinLocationRequested(true);

        OptinCallback callback = OptinApi.callback;
        if (callback != null) {
            callback.onCtaClicked(OptinCallback.Screens.LOCATION_SCREEN);
        }

        // Marks the request as in flight; onRequestPermissionsResult resets it to false when the
        // answer arrives.
        actionTaken = true;
        String[] tempPermission = new String[permissions.size()];
        tempPermission = permissions.toArray(tempPermission);
        // requestPermissions returns at once, and the answer comes later to
        // onRequestPermissionsResult. That method only handles this exact request code.
        requestPermissions(tempPermission, 2802);


        if (isFirstRun())
            getOptinActivity().logEvent("optin_cta_location_first");
        trackCalldoradoEvent("optin_notification_location_requested");

        // This check runs right after the request is issued and before the user answers, so it
        // sees the state from before the system prompt. The event is sent only when coarse was not
        // yet granted.
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                Calldorado.b(getOptinActivity(), "optin_permission_location_requested");
            }
        }
        // prefs is assigned in initViews before the button listener is attached, so it is set by
        // the time a tap reaches here.
        prefs.edit().putBoolean("accepted_key", true).apply();
    }

    private void setLocationImage() {
        binding5.themeImage.setImageResource(R.drawable.optin_theme_image_location);
    }

    private void setupPartnersLink() {
        // Pairs the ### marker with the partners URL so the marked span in the body becomes a
        // link.
        LinkifyModel model = new LinkifyModel("###", getPreferencesManager().getPartnersUrl(), null);

        // The lambda reads linkText at click time, so extractLinkText running after
        // setupPartnersLink in initViews still fills it in time. done becomes true only when the
        // clicked text equals linkText exactly.
        Utils.LinkifyClickCallback callback = str -> {
            if (str.equals(linkText)) {
                setDone(true);
            }
        };

        // Built from whatever bodyContent currently shows, so this has to run after bindTexts and
        // bindCustomViews have set and possibly reordered the body.
        SpannableStringBuilder string = Utils.highLightTextAndAddUrlPattern(getOptinActivity(),
                callback,
                binding5.bodyContent.getText().toString(),
                model);
        binding5.bodyContent.setText(string);
        // Without LinkMovementMethod the clickable spans would not react to taps.
        binding5.bodyContent.setMovementMethod(LinkMovementMethod.getInstance());
        Log.d(logTag, "setPartnersLink: success");
    }

    /**
     * Sets resource defaults. bindCustomViews later overrides the title, button and header, and
     * either the optional body or the paragraph order of bodyContent. bodyContent receives the raw
     * constant text, markers included.
     */
    private void bindTexts() {
        binding5.bodyTitle.setText(getString(R.string.optin_theme_title_location));
        binding5.bodyContentOptional.setText(getString(R.string.optin_theme_body_location));
        binding5.bodyContentOptional.setVisibility(View.VISIBLE);
        binding5.bodyContent.setText(getString(R.string.optin_theme_body_location_constant));
        binding5.ctaButton.setText(getString(R.string.optin_theme_cta_location));
        binding5.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextLocation());
    }

    @Override
    protected void setBinding(Object binding) {
        // Any other binding type is ignored, leaving binding5 unchanged.
        if (binding instanceof PageGenericBinding) {
            this.binding5 = (PageGenericBinding) binding;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_generic;
    }

    /**
     * True once the partners link whose text matches linkText has been clicked.
     */
    public boolean getDone() {
        return done;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult: ");
        // Only this request code finishes the opt-in flow from this page. Any other result is just
        // logged.
        if (requestCode == 59731) {
            Log.d(logTag, "requestCode for Autostart = 59731");
            getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, -1, logTag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult requestCode = " + requestCode + ",\n" +
                "permissions = " + Arrays.toString(permissions) + ",\n" +
                "grantResults = " + Arrays.toString(grantResults));

        // Clears the in-flight marker set by requestLocationPermission, for any request code.
        actionTaken = false;
        switch (requestCode) {
            case 2802:
                boolean flag;

                // Iterates the permissions parameter from the system result, which shadows the
                // field. Only the coarse entry is acted on. If the array is empty, no status is
                // reported but the page still advances.
                for (String permission : permissions) {

                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)) {
                        // Reads the live permission state instead of grantResults.
                        flag = ContextCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED;

                        if (flag) {
                            // On Android Q and later the grant is stored and split into
                            // all-the-time or only-while-using, depending on whether background
                            // location was also granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
                                preferencesManager.setLocationPermissionGiven(true);

                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    Calldorado.b(getOptinActivity(), "optin_permission_location_allthetime");
                                } else {
                                    Calldorado.b(getOptinActivity(), "optin_permission_location_onlywhileusing");
                                }

                            }

                            Log.d(logTag, "onRequestPermissionsResult: StatConstants.optin_web_location_accept");
                            Calldorado.b(getOptinActivity(), "optin_permission_location_accepted");
                            // Status codes as used in this method: 0 granted, 1 denied but askable
                            // again, 2 denied with no rationale.
                            reportStatus(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                            trackCalldoradoEvent("optin_notification_location_accepted");
                            trackEvent("optin_notification_location_accepted_first");

                            if (isFirstRun()) {
                                Log.d(logTag, "onRequestPermissionsResult: StatConstants.first_location_accept");
                                getOptinActivity().logEvent("optin_permission_location_accepted_first");
                                getOptinActivity().reportEvent("optin_permission_location_accepted_first");
                            }

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                preferencesManager.setLocationPermissionGiven(false);
                            }

                            Log.d(logTag, "onRequestPermissionsResult: StatConstants.optin_web_location_deny");


                            // After a denial, a true rationale means the app may still ask again.
                            // False means the system will no longer show the prompt, so it is
                            // recorded as never-ask with status 2.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                Calldorado.b(getOptinActivity(), "optin_permission_location_denied");
                                trackCalldoradoEvent("optin_notification_location_denied");
                                reportStatus(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
                                // Only the ordinary denial marks the activity as having a denied
                                // permission; the never-ask branch does not.
                                getOptinActivity().setPermissionDenied(true);
                            } else {
                                Calldorado.b(getOptinActivity(), "optin_permission_location_neverask");
                                trackCalldoradoEvent("optin_notification_location_neverask");
                                reportStatus(Manifest.permission.ACCESS_COARSE_LOCATION,
                                        2);
                            }
                        }
                    }
                }

                // Runs after every result for this request code, whether granted or denied.
                moveToNext(true);
                break;

            default:
                Log.e(logTag, "How did you end up here!?");
                break;

        }
    }

    public void bindCustomViews() {
        // Uses the first entry of the header and background colour list as the header text colour.
        binding5.headerText.setTextColor(((int) PreferencesManager.getInstance(getContext()).getHeaderAndBackgroundColors().get(0)));
        int textColorBasic = PreferencesManager.getInstance(getContext()).getBodyTextColorMain();

        binding5.bodyTitle.setTextColor(textColorBasic);
        binding5.bodyContent.setTextColor(textColorBasic);
        binding5.ctaButton.setTextColor(PreferencesManager.getInstance(getContext()).getCtaTextColor());

        binding5.bodyTitle.setText(Utils.getLocationTitle(getContext()));

        // A non-empty custom body goes into the optional paragraph and leaves bodyContent alone.
        // Otherwise bodyContent is reordered below.
        if (!PreferencesManager.getInstance(getContext()).getLocationPermissionBodyText().isEmpty()) {
            binding5.bodyContentOptional.setText(PreferencesManager.getInstance(getContext()).getLocationPermissionBodyText());
        } else {
            String text = binding5.bodyContent.getText().toString();
            // Swaps the first two paragraphs and drops any after them. For example "A\n\nB\n\nC"
            // splits into three parts and becomes "B\n\nA". Text without a blank line is set back
            // unchanged.
            String[] stringArray = text.split("\n\n");
            if (stringArray.length > 1) {
                Log.d(logTag, "setupForCustomViews: " + stringArray[1] + "\n\n" + stringArray[0]);
                binding5.bodyContent.setText(stringArray[1] + "\n\n" +
                        stringArray[0]);
            } else {
                binding5.bodyContent.setText(text);
            }

        }
        binding5.ctaButton.setText(PreferencesManager.getInstance(getContext()).getCtaButtonLocationText());
        binding5.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextLocation());
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean shouldShow(OptinActivity activity) {
        Log.d(logTag, "checkPermissions " + permissions.toString());

        Log.d(logTag, "checkPermissions: shouldShowRationale = " + (ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE) + ", welcomeFirstReq = " + getPreferencesManager().isWelcomeFirstRequest()));
        // Shows the page on Android M and later only while coarse location is not granted and
        // isPermanentlyDenied is false. After a request has been recorded, that second test no
        // longer blocks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !isPermanentlyDenied()) {
            return true;
        }
        return false;
    }

    @Override
    protected void initViews(View view) {
        Log.d(logTag, "layoutReady: ");
        Calldorado.b(getOptinActivity(), "optin_screen_location_shown");
        trackCalldoradoEvent("optin_notification_location_shown");
        trackEvent("optin_notification_location_shown_first");


        // The field is set here, and onRequestPermissionsResult uses it, so a result handled
        // before initViews would find it null.
        preferencesManager = PreferencesManager.getInstance(getContext());

        // Fires when a previous grant stored by onRequestPermissionsResult is still flagged as the
        // page is shown again.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.Q && preferencesManager.isLocationPermissionGiven()) {
            Calldorado.b(getOptinActivity(), "optin_permission_location_allowonce");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getOptinActivity());
        // Resets flow_key to 0 in the default preferences each time the page is laid out.
        prefs.edit().putInt("flow_key", 0).apply();

        // Attached after prefs is assigned, so a tap cannot reach requestLocationPermission with
        // prefs unset.
        binding5.ctaButton.setOnClickListener(v -> requestLocationPermission());

        getPreferencesManager().setOptinLocationScreenShown(true);
        setImageVisibility(View.VISIBLE);
        // Order matters: defaults first, then overrides, then link styling of the final body text,
        // then the link text lookup.
        bindTexts();
        setLocationImage();
        bindCustomViews();
        setupPartnersLink();
        extractLinkText();
    }

    @Override
    public String getPageName() {
        return logTag;
    }

    private void moveToNext(boolean animate) {
        Log.d(logTag, "moveNext() animate = " + animate);
        // viewPending is set before the next page is requested. The location-pending flag is
        // cleared afterwards.
        viewPending = true;
        getOptinActivity().showNextPage();
        getPreferencesManager().setLocationPagePending(false);
    }

    private void setImageVisibility(int visibility) {
        binding5.themeImage.setVisibility(visibility);
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
