/*
 * Page that sends the user to the device's auto-start settings. It is shown only while the helper
 * reports auto-start support and the "first CTA" preference is still set. initViews gets the
 * helper, fills maker-specific content, then lets setupTexts and applyTheme write the final texts,
 * with applyTheme's preference values written last. Tapping the CTA clears that preference, marks
 * the action taken and opens settings. When the page resumes afterwards, onResume sees
 * sentToSettings and asks the activity to finalize the page.
 */
package com.calldorado.optin.pages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calldorado.Calldorado;
import com.calldorado.optin.AutoStartPermissionHelper;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

public class ChinesePage extends BasePage {

    public static final String TAG2 = ChinesePage.class.getSimpleName();
    private PageGenericBinding binding2;
    /**
     * Once set, back presses are no longer forwarded to the activity.
     */
    private boolean ctaClicked = false;
    /**
     * Set by sendToSettings and read by onResume to detect the return from the settings screen.
     */
    private boolean sentToSettings = false;
    /**
     * Assigned in initViews, so it is null until the view exists. sendToSettings and setupContent
     * rely on that assignment.
     */
    AutoStartPermissionHelper autoStartHelper;

    public static ChinesePage newInstance() {

        Bundle args = new Bundle();

        ChinesePage fragment = new ChinesePage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is told about the CTA before anything else. The preference is cleared before
     * settings open, so shouldShow returns false for this page from then on.
     */
    private void onCtaClicked() {

        if (OptinApi.callback != null) {
            OptinApi.callback.onScreenCta(OptinCallback.Screens.CHINESE_SCREEN);
        }

        getPreferencesManager().setOptinCtaChineseFirst(false);

        actionTaken = true;
        ctaClicked = true;
        Calldorado.b(getOptinActivity(), "optin_permission_battery_optimized_requested");
        sendToSettings();

        // This stat is limited to the first run; the event tracked after it is not.
        if (isFirstRun()) {
            getOptinActivity().sendStat("optin_cta_chinese_first");
        }

        trackCalldoradoEvent("optin_notification_autostart_requested");
    }

    /**
     * If the dedicated auto-start screen cannot be opened, the generic settings screen is opened
     * instead. sentToSettings is still forced true, so onResume finalizes the page in either case.
     */
    private void sendToSettings() {
        sentToSettings = autoStartHelper.openAutoStartSettings(getOptinActivity());
        if (sentToSettings) {

            Log.d(TAG2, "sendToSettings: successfullySentToSettings! Let's see if the user" +
                    " can toggle it on");
        } else {
            Log.e(TAG2, "sendToSettings: sent to generic settings");
            sentToSettings = true;
            autoStartHelper.openGenericSettings();
        }
    }

    @Override
    protected void setBinding(Object binding) {
        if (binding instanceof PageGenericBinding) {
            binding2 = (PageGenericBinding) binding;
        }
    }

    /**
     * Before the CTA is clicked, back is forwarded to the activity's handlePageBack(true); after
     * the click it is ignored. It always returns false, meaning the key is reported as not
     * consumed.
     */
    @Override
    public boolean handleBackPressed() {
        if (!ctaClicked) {
            getOptinActivity().handlePageBack(true);
        }
        return false;
    }

    @Override
    public String getPageName() {
        return TAG2;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.page_generic;
    }

    private void setupImage() {
        binding2.themeImage.setImageResource(R.drawable.optin_theme_image_chinese);
    }

    private void setupTexts() {
        binding2.bodyTitle.setText(getString(R.string.optin_theme_title_chinese));
        binding2.bodyContent.setText(getString(R.string.optin_theme_body_chinese));
        binding2.ctaButton.setText(getString(R.string.optin_theme_cta_chinese));
        binding2.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextChinese());
    }

    /**
     * Header colour is the first entry of the header-and-background colour list. The text setters
     * here run after setupTexts and setupContent, so the preference texts are the ones that stay
     * on screen.
     */
    public void applyTheme() {
        binding2.headerText.setTextColor(
                PreferencesManager.getInstance(getContext()).getHeaderAndBackgroundColors().get(0)
        );

        int secondaryColor = PreferencesManager.getInstance(getContext()).getBodyTextColorSecond();
        binding2.bodyTitle.setTextColor(secondaryColor);
        binding2.bodyContent.setTextColor(secondaryColor);

        binding2.ctaButton.setTextColor(
                PreferencesManager.getInstance(getContext()).getCtaTextColor()
        );
        binding2.bodyTitle.setText(PreferencesManager.getInstance(getContext()).getChinesePermissionTitleText());
        binding2.bodyContent.setText(PreferencesManager.getInstance(getContext()).getChinesePermissionBodyText());
        binding2.ctaButton.setText(PreferencesManager.getInstance(getContext()).getCtaButtonChineseText());
        binding2.headerText.setText(PreferencesManager.getInstance(getContext()).getHeaderTextChinese());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code finalizes the page; results for any other code are ignored.
        if (requestCode == 59731) {
            Log.d(TAG2, "onActivityResult: Back from chinese");
            getOptinActivity().finalizePage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both branches of the version check call finalizePage, so any resume after leaving for
        // settings ends this page regardless of OS version.
        if (sentToSettings) {
            Log.d(TAG2, "onResume: Returning from settings. Finalizing");
            if (android.os.Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.M) {
                getOptinActivity().finalizePage();
            } else {
                Log.d(TAG2, "onResume: How did you get here? Go home!");
                getOptinActivity().finalizePage();
            }
        }
    }

    /**
     * The helper comes from the passed activity, but the preference check goes through
     * getPreferencesManager and thus this page's own activity field. setActivity must therefore
     * run before this is called.
     */
    @Override
    public boolean shouldShow(OptinActivity activity) {
        AutoStartPermissionHelper helper
                = AutoStartPermissionHelper.getInstance(activity);
        Log.d(TAG2, "shouldShow: "
                + getPreferencesManager().isOptinCtaChineseFirst());
        return helper.isAutoStartAvailable() && getPreferencesManager().isOptinCtaChineseFirst();
    }

    @Override
    protected void initViews(View view) {
        Log.d(TAG2, "layoutReady: ");

        // Opt-in still required is treated as the first open for this event.
        if (Utils.isOptinRequired(getOptinActivity())) {
            Calldorado.b(getOptinActivity(), "first_open_autorun");

        }

        binding2.ctaButton.setOnClickListener(v -> onCtaClicked());
        // The helper must be assigned before setupContent, which queries it for the device maker.
        autoStartHelper
                = AutoStartPermissionHelper.getInstance(getOptinActivity());
        setupContent();
        setupImage();
        setupPlaceholder();
        setupTexts();
        applyTheme();
        setImageVisibility(View.VISIBLE);
        trackCalldoradoEvent("optin_notification_autostart_shown");
        trackEvent("optin_notification_autostart_shown_first");
    }

    private void setupPlaceholder() {
    }

    /**
     * mainText stays empty when none of the three device checks match, which leaves bodyContent
     * blank until applyTheme sets it. On the first maker, Android N and later use the generic body
     * plus the shared extra text, and older versions use the short description instead. The other
     * two makers also replace the title.
     */
    private void setupContent() {
        String mainText = "";
        if (autoStartHelper.isHuawei()) {

            binding2.bodyTitle.setText(getString(R.string.optin_theme_title_chinese));
            String moreInfo = getString(R.string.optin_chinese_content_2_all);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mainText = getString(R.string.optin_theme_body_chinese) + "\n\n" + moreInfo;
            } else {
                String huaweiShortDesc = getString(R.string.optin_chinese_content_3_huawei_old);
                mainText = huaweiShortDesc + "\n\n" + moreInfo;
            }
        } else if (autoStartHelper.isOppo()) {

            String title = getString(R.string.optin_chinese_content_1_oppo);
            String huaweiShortDesc = getString(R.string.optin_chinese_content_3_oppo);

            String moreInfo = getString(R.string.optin_chinese_content_2_all);

            binding2.bodyTitle.setText(title);
            mainText = huaweiShortDesc + "\n\n" + moreInfo;
        } else if (autoStartHelper.isXiaomi()) {
            String title = getString(R.string.optin_chinese_content_1_xiaomi);
            String huaweiShortDesc = getString(R.string.optin_chinese_content_3_xiaomi);

            String moreInfo = getString(R.string.optin_chinese_content_2_all);

            binding2.bodyTitle.setText(title);
            mainText = huaweiShortDesc + "\n\n" + moreInfo;
        }
        binding2.bodyContent.setText(mainText);
    }


    private void setImageVisibility(int visibility) {

        binding2.themeImage.setVisibility(visibility);
    }
}
