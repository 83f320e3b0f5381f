package com.calldorado.optin.pages;

import android.Manifest;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageWelcomeBinding;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;

import java.util.ArrayList;

/**
 * First opt-in page: the user accepts the terms (the SDK's and the partners') and is asked for the
 * phone, contacts and call-log permissions that caller ID needs.
 */
public class WelcomePage extends BasePage {

    public static final String TAG = "WelcomePage";
    public static final String logTag = TAG;
    private static final int REQUEST_PERMISSIONS = 2801;
    private PageWelcomeBinding binding;

    public static WelcomePage newInstance() {
        WelcomePage fragment = new WelcomePage();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private ArrayList<String> missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG}) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    public boolean shouldShow(OptinActivity activity) {
        return Utils.isOptinRequired(activity) || !missingPermissions().isEmpty();
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_welcome;
    }

    @Override
    protected void setBinding(Object binding) {
        this.binding = (PageWelcomeBinding) binding;
    }

    @Override
    protected void initViews(View root) {
        trackCalldoradoEvent("optin_screen_welcome_shown");
        binding.headerText.setText(getDisplayText());
        binding.content1Text.setText(getPreferencesManager().getIntroText());
        binding.content22Text.setText(getPreferencesManager().getPhonePermissionBodyText());
        binding.content32Text.setText(getPreferencesManager().getContactsPermissionBodyText());
        ThirdParty terms = ThirdPartyList.restoreListFromPref(getOptinActivity()).getThirdPartyWithFirstValidUrls();
        binding.content4Text.setText(Utils.highLightTextAndAddUrlPattern(getOptinActivity(), null, getString(R.string.optin_welcome_terms),
                new LinkifyModel("###", terms == null ? "optin_more_info_data" : terms.getUrls().getEula(), "optin_more_info_eula")));
        binding.content4Text.setMovementMethod(LinkMovementMethod.getInstance());
        for (android.widget.TextView more : new android.widget.TextView[]{binding.contentMore1Text, binding.contentMore2Text}) {
            more.setText(Utils.highLightTextAndAddUrlPattern(getOptinActivity(), null, getString(R.string.optin_more_info),
                    new LinkifyModel("###", "optin_more_info_data", "optin_more_info_data")));
            more.setMovementMethod(LinkMovementMethod.getInstance());
        }
        binding.acceptButton.setText(getPreferencesManager().getWelcomeButtonText());
        binding.acceptButton.setOnClickListener(v -> accept());
        binding.themeImage.setImageResource(R.drawable.optin_theme_image_phone);
    }

    private void accept() {
        actionTaken = true;
        trackEvent("optin_cta_welcome_first");
        trackCalldoradoEvent("optin_welcome_accepted");
        getPreferencesManager().setOptinEulaAcceptedCommit(true);
        getPreferencesManager().setOptinPpAcceptedCommit(true);
        OptinApi.Legality.a(getOptinActivity(), true);
        ThirdPartyList thirdPartyList = ThirdPartyList.restoreListFromPref(getOptinActivity());
        thirdPartyList.setAllThirdPartiesAcceptance(true);
        ThirdPartyList.saveListToPref(getOptinActivity(), thirdPartyList);
        PreferenceManager.getDefaultSharedPreferences(getOptinActivity()).edit().putBoolean("accepted_key", true).apply();

        ArrayList<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            getOptinActivity().showNextPage();
        } else {
            getPreferencesManager().setOptinWelcomeRequested(true);
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        actionTaken = false;
        for (String permission : permissions) {
            if (hasPermission(permission)) {
                reportStatus(permission, 0);
            } else {
                getOptinActivity().setPermissionDenied(true);
                reportStatus(permission, shouldShowRequestPermissionRationale(permission) ? 1 : 2);
            }
        }
        getPreferencesManager().setPhonePermissionHandled(true);
        getPreferencesManager().setContactsPermissionHandled(true);
        getOptinActivity().showNextPage();
    }
}
