/*
 * Fragment base shared by every opt-in page. On first view creation it inflates the subclass
 * layout with data binding, caches the binding, and passes it to the subclass through setBinding.
 * onViewCreated then runs the subclass's initViews before the shared styling: progress bar, image
 * scale type and button corners. That is why subclasses must hold their typed binding before those
 * steps run. The owning activity must call setActivity, and setProgress for the bar, before the
 * view is created. The permission helpers combine runtime checks with the "already requested"
 * flags in preferences to detect a permission the user has blocked for good.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;
import com.calldorado.optin.databinding.PageWelcomeBinding;
import com.calldorado.optin.progressbar.StateProgressBar;

public abstract class BasePage extends Fragment {

    private static final String TAG = BasePage.class.getSimpleName();
    /**
     * Supplied through setActivity rather than taken from the fragment host, so it stays null
     * until the owner sets it. The tracking helpers return early while it is null.
     */
    private OptinActivity activity;
    /**
     * Zero-based index into StateProgressBar.StateNumber values. It is used together with
     * totalPages, and both are written only by setProgress.
     */
    private int currentState = 0;
    private int totalPages = 0;

    protected boolean actionTaken = false;
    protected boolean pageReady = false;
    protected boolean viewPending = false;

    /**
     * Holds either a PageGenericBinding or a PageWelcomeBinding. It is kept across view recreation
     * so onCreateView can hand back the same root instead of inflating again.
     */
    private Object binding;


    public void setActivity(OptinActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends only when stats are enabled and opt-in is still required, so this event is recorded on
     * the first run only.
     */
    public void trackEvent(String name) {
        if (getOptinActivity() != null && (getOptinActivity().isStatsEnabled() && isFirstRun())) {
            getOptinActivity().sendStat(name);
        }
    }

    /**
     * Unlike trackEvent, this has no first-run condition: it fires whenever stats are enabled and
     * the activity is set.
     */
    public void trackCalldoradoEvent(String name) {
        if (getOptinActivity() != null && getOptinActivity().isStatsEnabled()) {
            Calldorado.b(getOptinActivity(), name);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.d(TAG, "onHiddenChanged: hidden=" + hidden + " for "
                + getPageName());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Log.d(TAG, "setMenuVisibility: visible=" + menuVisible + " for "
                + getPageName());
    }

    /**
     * @return true if this page should be shown
     */
    public abstract boolean shouldShow(OptinActivity activity);

    protected OptinActivity getOptinActivity() {
        return activity;
    }

    protected PreferencesManager getPreferencesManager() {
        return PreferencesManager.getInstance(getOptinActivity());
    }

    /**
     * @return true if the back key was consumed
     */
    public abstract boolean handleBackPressed();

    /**
     * @return record friendly name
     */
    public abstract String getPageName();

    public int getTotalPages() {
        return totalPages;
    }

    public boolean isActionTaken() {
        return actionTaken;
    }

    protected String getDisplayText() {
        return Utils.getHeaderText(activity);
    }

    protected abstract int getLayoutResId();

    /**
     * Any binding that is not a PageGenericBinding is cast to PageWelcomeBinding. This needs a
     * non-null binding, which onCreateView provides before onViewCreated calls this.
     */
    protected void applyCornerBackground() {
        View view = null;
        if (binding instanceof PageGenericBinding) {
            view = ((PageGenericBinding) binding).ctaButton;

        } else {
            view = ((PageWelcomeBinding) binding).acceptButton;
        }
        view.setBackground(getOptinActivity().getResources()
                .getDrawable(R.drawable.shape_soft_corner));
    }

    protected void applyScaleType() {
        if (binding instanceof PageWelcomeBinding) {
            ((PageWelcomeBinding) binding).themeImage.setScaleType(
                    getPreferencesManager().getOptinImageScaleType());
        } else if (binding instanceof PageGenericBinding) {
            ((PageGenericBinding) binding).themeImage.setScaleType(
                    getPreferencesManager().getOptinImageScaleType());
        }
    }

    /**
     * Maps the page counts onto enum constants by index. For example, setProgress(1, 3) picks the
     * third StateNumber constant as the maximum and the second as the current one. totalPages must
     * be at least 1 and currentState below the number of constants, otherwise the array lookup
     * throws.
     */
    protected void setupProgressBar() {
        Log.d(TAG, "setupProgressBar: " + currentState + " out of " +
                totalPages + ", binding = " + binding);
        StateProgressBar pb = null;
        if (binding instanceof PageWelcomeBinding) {
            pb = ((PageWelcomeBinding) binding).progressBar;
        } else if (binding instanceof PageGenericBinding) {
            pb = ((PageGenericBinding) binding).progressBar;
        }

        // A null binding, or one of neither known type, leaves the page without a progress bar.
        if (pb == null) return;

        // The colours are stored as strings in preferences; Color.parseColor throws
        // IllegalArgumentException if they are not parseable.
        pb.setStateNumberForegroundColor(Color.parseColor(
                PreferencesManager.getInstance(getContext()).getProgressBarTextColor()));
        pb.setForegroundColor(Color.parseColor(PreferencesManager.getInstance(getContext()).getProgressBarBackgroundColor()));
        pb.setMaxStateNumber(StateProgressBar.StateNumber.values()[totalPages - 1]);
        pb.setCurrentStateNumber(StateProgressBar.StateNumber.values()[currentState]);
        pb.b(true);
        pb.setAnimationDuration(500);

        // A flow of fewer than two states has nothing to show progress between, so the bar is
        // removed from layout.
        if (pb.getMaxStateNumber() < 2) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Treats "opt-in still required" as the first run. This gates trackEvent and the first-run
     * stats in subclasses.
     */
    protected boolean isFirstRun() {
        return Utils.isOptinRequired(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "layoutCreated() for " + getPageName());
        View rootView = null;
        // A cached binding returns its root straight away. These early returns leave viewPending
        // unchanged and do not call setBinding again, because the subclass already holds the
        // reference.
        if (binding != null) {
            if (binding instanceof PageGenericBinding) {
                return ((PageGenericBinding) binding).getRoot();
            } else
                return ((PageWelcomeBinding) binding).getRoot();
        } else {
            // A layout id of -1 means no layout: nothing is inflated and a null root is returned.
            if (getLayoutResId() != -1) {
                binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false);
                if (binding instanceof PageGenericBinding) {
                    rootView = ((PageGenericBinding) binding).getRoot();
                } else if (binding instanceof PageWelcomeBinding)
                    rootView = ((PageWelcomeBinding) binding).getRoot();
                // Hands the new binding to the subclass before onViewCreated runs initViews, so
                // the subclass's typed field is ready when its views are wired.
                setBinding(binding);
            }
        }

        viewPending = false;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first so the subclass has wired its binding and texts. The shared styling
        // below then reads the same binding.
        initViews(view);

        setupProgressBar();
        applyScaleType();
        applyCornerBackground();
    }

    protected abstract void initViews(View root);

    /**
     * Must be called before the view is created, because setupProgressBar reads both values in
     * onViewCreated.
     */
    public void setProgress(int current, int total) {
        this.currentState = current;
        this.totalPages = total;
    }

    /**
     * state indexes OptinCallback.Status.values(), so it must be a valid ordinal or the lookup
     * throws. Nothing is reported when no callback is registered.
     */
    protected void reportStatus(String permission, int state) {
        if (OptinApi.callback != null) {
            OptinCallback.Status status = OptinCallback.Status.values()[state];
            OptinApi.callback.onPermissionStatus(permission, status);
        }
    }

    /**
     * READ_CALL_LOG counts as granted whenever Utils reports it was not requested, so pages do not
     * treat it as missing. Every other permission goes to the runtime check.
     */
    protected boolean hasPermission(String requestedPermission) {
        if (requestedPermission.equals(Manifest.permission.READ_CALL_LOG)) {
            if (!Utils.isPermissionRequested(
                    getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
                return true;
            }
        }
        return ContextCompat.checkSelfPermission(getOptinActivity(), requestedPermission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the page's preference flag says the request was made before, the
     * permission is still not granted, and no rationale is to be shown. For example, a WelcomePage
     * that was requested, denied and has rationale false returns true. OverlayPage and ChinesePage
     * never consult the rationale, so requestedBlock stays false for them. An unknown page name
     * leaves shown false and always yields false.
     */
    protected boolean isPermanentlyDenied(String pageName,
                                          String permission) {
        boolean requestedBlock = false;
        boolean shown = false;
        switch (pageName) {
            case "WelcomePage":
                requestedBlock = ActivityCompat
                        .shouldShowRequestPermissionRationale(getOptinActivity(), permission);
                shown = getPreferencesManager().isOptinWelcomeRequested();
                break;
            case "LocationPage":
                requestedBlock = ActivityCompat
                        .shouldShowRequestPermissionRationale(getOptinActivity(), permission);
                shown = getPreferencesManager().isOptinLocationRequested();
                break;
            case "OverlayPage":
                shown = getPreferencesManager().isOptinOverlayRequested();
                break;
            case "ChinesePage":
                shown = getPreferencesManager().isOptinCtaChineseFirst();
                break;

        }

        Log.d(TAG, "isNeverAskAgain: shown: " + shown + "\n" +
                hasPermission(permission) + "\n" + requestedBlock);
        return shown && !hasPermission(permission) && !requestedBlock;
    }

    /**
     * @param binding can be casted into:
     *                {@link PageGenericBinding} for text and image pages or
     *                {@link PageWelcomeBinding} for the initial page
     */
    protected abstract void setBinding(Object binding);
}
