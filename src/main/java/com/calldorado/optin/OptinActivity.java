package com.calldorado.optin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.lists.PageList;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.pages.BasePage;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;

/**
 * The opt-in: shows, one after the other, the pages of PreferencesManager's screen order that
 * apply on this device. A third-party list in the intent (EXTRA_THIRD_PARTY_LIST) that differs
 * from the stored one is shown first as "terms updated".
 */
public class OptinActivity extends FragmentActivity {

    private static final String TAG = OptinActivity.class.getSimpleName();

    public enum ActivityFinishingSource {
        BY_PAGE, BY_BACK, BY_FLOW_END
    }

    private final PageList pages = new PageList();
    private int current = -1;
    private boolean permissionDenied;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        preferencesManager.incrementOptinCount();
        preferencesManager.setOptinShownTimestamp(System.currentTimeMillis());

        ThirdPartyList thirdPartyList = Utils.parseThirdPartyList(getIntent());
        if (thirdPartyList != null && Utils.compareThirdPartyListToLocal(this, thirdPartyList)) {
            ThirdPartyConsentDialog.showDialog(this, thirdPartyList, false, list -> {
                list.setAllThirdPartiesAcceptance(true);
                ThirdPartyList.saveListToPref(this, list);
                startPages();
            });
        } else {
            if (thirdPartyList != null && ThirdPartyList.restoreListFromPref(this).isEmpty()) {
                ThirdPartyList.saveListToPref(this, thirdPartyList);
            }
            startPages();
        }
    }

    private void startPages() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        for (String name : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? preferencesManager.getScreenOrderQ() : preferencesManager.getScreenOrder()) {
            BasePage page = WelcomePage.TAG.equals(name) ? WelcomePage.newInstance()
                    : LocationPage.logTag.equals(name) ? LocationPage.newInstance()
                    : OverlayPage.logTag.equals(name) ? OverlayPage.newInstance() : ChinesePage.newInstance();
            page.setActivity(this);
            if (page.shouldShow(this)) {
                pages.add(page);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setProgress(i, pages.size());
        }
        showNextPage();
    }

    public void showNextPage() {
        current++;
        if (current >= pages.size()) {
            finishOptin(ActivityFinishingSource.BY_FLOW_END, RESULT_OK, current > 0 ? pages.get(current - 1).getPageName() : null);
            return;
        }
        Log.d(TAG, "showing " + pages.get(current).getPageName());
        getSupportFragmentManager().beginTransaction().replace(container.getId(), pages.get(current)).commitAllowingStateLoss();
    }

    public void onPageContinue(BasePage page) {
        showNextPage();
    }

    public void finalizePage() {
        showNextPage();
    }

    public void handlePageBack(boolean skip) {
        if (skip) {
            showNextPage();
        }
    }

    public void setPermissionDenied(boolean permissionDenied) {
        this.permissionDenied = permissionDenied;
    }

    public boolean isStatsEnabled() {
        return CalldoradoApplication.getInstance(this).getConfig().isStatsEnabled();
    }

    public void sendStat(String event) {
        Calldorado.b(this, event);
    }

    public void reportEvent(String event) {
        sendStat(event);
    }

    public void logEvent(String event) {
        Utils.sendFirebaseEventIfPossible(this, event, getPackageName());
    }

    /**
     * Ends the opt-in with its result: where and how it ended, and whether the terms are accepted.
     * An ended flow with a denied permission, or any other end, counts as a drop-out.
     */
    public void finishOptin(ActivityFinishingSource source, int resultCode, String step) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        preferencesManager.setOptinDropOut(source != ActivityFinishingSource.BY_FLOW_END || permissionDenied);
        CalldoradoApplication.getInstance(this).getConfig().setOptInReady(true);
        Intent result = new Intent().putExtra("drop_out_step", step).putExtra("drop_out_source", source.name())
                .putExtra("status_consent_eula_granted", preferencesManager.isOptinEulaAccepted())
                .putExtra("status_consent_pp_granted", preferencesManager.isOptinPpAccepted());
        setResult(resultCode, result);
        sendStat("optin_finished_" + source.name().toLowerCase());
        finish();
    }

    @Override
    public void onBackPressed() {
        int page = current;
        if (page < pages.size() && !pages.get(page).handleBackPressed() && page == current) {
            finishOptin(ActivityFinishingSource.BY_BACK, RESULT_CANCELED, pages.get(page).getPageName());
        }
    }

    /**
     * The auto-start settings are started with this activity (request 59731): their result goes to
     * the page that started them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 59731 && current < pages.size()) {
            pages.get(current).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent from_overlay=" + intent.getBooleanExtra("from_overlay", false));
    }
}
