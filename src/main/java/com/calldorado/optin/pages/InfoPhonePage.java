/*
 * Informational phone page that is always shown and asks for nothing. Both the CTA and the back
 * key call proceed. proceed hides the image, notifies the communicator if one is set, then tells
 * the activity to continue. initViews may set a call-log title when READ_CALL_LOG is requested.
 * setupTexts and applyTheme run after it and set the title again, so the preference text from
 * applyTheme is what finally shows.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

public class InfoPhonePage extends BaseInfoPage {

    public static final String TAG4 = InfoPhonePage.class.getSimpleName();
    private PageGenericBinding binding4;

    public static InfoPhonePage newInstance() {

        Bundle args = new Bundle();

        InfoPhonePage fragment = new InfoPhonePage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the image is hidden here; the texts and button stay visible during the transition. The
     * activity is always notified, so it must have been set.
     */
    private void proceed() {
        setImageVisibility(View.INVISIBLE);
        if (communicator != null){
            communicator.onContinue();
        }
        getOptinActivity().onPageContinue(this);
    }

    @Override
    protected void setBinding(Object binding) {
        if (binding instanceof PageGenericBinding) {
            binding4 = (PageGenericBinding) binding;
        }
    }

    /**
     * Back behaves like the CTA and moves forward. It returns false, so the key is reported as not
     * consumed.
     */
    @Override
    public boolean handleBackPressed() {
        proceed();
        return false;
    }

    /**
     * No condition applies: this page is included in every flow that offers it.
     */
    @Override
    public boolean shouldShow(OptinActivity activity) {
        return true;
    }

    @Override
    public String getPageName() {
        return TAG4;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_generic;
    }

    private void setupImage() {
        binding4.themeImage.setImageResource(R.drawable.optin_theme_image_phone);
    }

    private void setupTexts() {
        binding4.bodyTitle.setText(getString(R.string.optin_theme_title_phone));
        binding4.bodyContent.setText(getString(R.string.optin_theme_body_phone));
        binding4.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextPhone());
    }

    /**
     * Header colour is the first entry of the header-and-background colour list. These text
     * setters run last in initViews, so the preference texts are what remain on screen.
     */
    public void applyTheme() {
        binding4.headerText.setTextColor(
                PreferencesManager.getInstance(getContext()).getHeaderAndBackgroundColors().get(0)
        );

        int secondaryColor = PreferencesManager.getInstance(getContext()).getBodyTextColorSecond();
        binding4.bodyTitle.setTextColor(secondaryColor);
        binding4.bodyContent.setTextColor(secondaryColor);

        binding4.ctaButton.setTextColor(
                PreferencesManager.getInstance(getContext()).getCtaTextColor()
        );
        binding4.bodyTitle.setText(PreferencesManager.getInstance(getContext()).getPhonePermissionTitleText());
        binding4.bodyContent.setText(PreferencesManager.getInstance(getContext()).getPhonePermissionBodyText());
        binding4.ctaButton.setText(PreferencesManager.getInstance(getContext()).getCtaButtonPhoneText());
        binding4.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextPhone());
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG4, "layoutReady: ");

        binding4.ctaButton.setOnClickListener(v -> proceed());

        // This title is chosen only when READ_CALL_LOG is requested. The two calls that follow
        // both write bodyTitle again afterwards.
        if (Utils.isPermissionRequested(getOptinActivity(),
                Manifest.permission.READ_CALL_LOG)) {
            binding4.bodyTitle.setText(getString(R.string.optin_content_info_phone_1_calllog));
        }

        setupTexts();
        setupImage();
        applyTheme();
        setImageVisibility(View.VISIBLE);
    }

    /**
     * Only the theme image changes visibility; proceed hides it and initViews shows it.
     */
    private void setImageVisibility(int visibility) {

        binding4.themeImage.setVisibility(visibility);
    }
}
