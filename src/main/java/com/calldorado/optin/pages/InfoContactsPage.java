/*
 * Informational contacts page that is always shown and asks for nothing. Both the CTA and the back
 * key call proceed. proceed hides the page content, notifies the communicator if one is set, then
 * tells the activity to continue past this page. initViews sets the header from the display text,
 * but setupTexts and applyTheme then overwrite the header and body. The preference-driven texts
 * from applyTheme are therefore what remain visible.
 */
package com.calldorado.optin.pages;

import android.os.Bundle;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

public class InfoContactsPage extends BaseInfoPage {

    public static final String TAG3 = InfoContactsPage.class.getSimpleName();
    private PageGenericBinding binding3;

    public static InfoContactsPage newInstance() {

        Bundle args = new Bundle();

        InfoContactsPage fragment = new InfoContactsPage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The content is hidden first so it does not linger during the transition. The communicator is
     * optional, but the activity is always notified, so the activity must have been set.
     */
    private void proceed() {
        setViewsVisibility(View.INVISIBLE);
        if (communicator != null){
            communicator.onContinue();
        }
        getOptinActivity().onPageContinue(this);
    }

    @Override
    protected void setBinding(Object binding) {
        if (binding instanceof PageGenericBinding) {
            binding3 = (PageGenericBinding) binding;
        }
    }

    /**
     * Back behaves exactly like the CTA, moving forward rather than returning. It returns false,
     * so the key is reported as not consumed.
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
        return TAG3;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_generic;
    }

    private void setupImage() {
        binding3.themeImage.setImageResource(R.drawable.optin_theme_image_contacts);
    }

    private void setupTexts() {
        binding3.bodyContent.setText(getString(R.string.optin_theme_body_contacts));
        binding3.bodyTitle.setText(getString(R.string.optin_theme_title_contacts));
        binding3.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextContacts());
    }

    /**
     * Header colour is the first entry of the header-and-background colour list. The text setters
     * here run last in initViews, so their preference values replace the resource texts.
     */
    public void applyTheme() {
        binding3.headerText.setTextColor(
                PreferencesManager.getInstance(getContext()).getHeaderAndBackgroundColors().get(0)
        );

        int secondaryColor = PreferencesManager.getInstance(getContext()).getBodyTextColorSecond();
        binding3.bodyTitle.setTextColor(secondaryColor);
        binding3.bodyContent.setTextColor(secondaryColor);

        binding3.ctaButton.setTextColor(
                PreferencesManager.getInstance(getContext()).getCtaTextColor()
        );
        binding3.bodyTitle.setText(PreferencesManager.getInstance(getContext()).getContactsPermissionTitleText());
        binding3.bodyContent.setText(PreferencesManager.getInstance(getContext()).getContactsPermissionBodyText());
        binding3.ctaButton.setText(PreferencesManager.getInstance(getContext()).getCtaButtonContactsText());
        binding3.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextContacts());
    }

    @Override
    protected void initViews(View view) {
        // The header set here from getDisplayText is replaced right after by setupTexts and
        // applyTheme.
        binding3.ctaButton.setOnClickListener(v -> proceed());
        binding3.headerText.setText(getDisplayText());
        pageReady = true;

        setupTexts();
        setupImage();
        applyTheme();

        setViewsVisibility(View.VISIBLE);
    }

    /**
     * The header text is left out, so it stays visible while the rest is hidden.
     */
    private void setViewsVisibility(int visibility) {
        binding3.themeImage.setVisibility(visibility);
        binding3.ctaButton.setVisibility(visibility);
        binding3.bodyContent.setVisibility(visibility);
        binding3.bodyTitle.setVisibility(visibility);
    }
}
