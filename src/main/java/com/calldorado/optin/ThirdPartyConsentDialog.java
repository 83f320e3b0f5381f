/*
 * Builds and shows a modal dialog asking the user to accept updated terms. It shows the app icon,
 * the app name and body text, plus a clickable link to the EULA of the first third party that has
 * valid URLs, if any. Before showing, it updates first-showing flags in PreferencesManager, writes
 * flow_key to the default shared preferences and clears the list's consent-later and never-ask
 * flags in memory. Tapping accept or pressing back both save the cleared list, mark acceptance,
 * pass the list to the listener and dismiss the dialog; only accept sends the accepted stats, and
 * only back sends the back stat.
 */
package com.calldorado.optin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.ThirdParty;

public class ThirdPartyConsentDialog {
    private static final String TAG = ThirdPartyConsentDialog.class.getSimpleName();

    /**
     * The dialog is already showing when it is returned. Accepting and back both call
     * thirdPartyUpdateListener, which must not be null.
     */
    public static Dialog showDialog(Context context, ThirdPartyList thirdPartyList, boolean z, ThirdPartyUpdateListener thirdPartyUpdateListener) {
        Dialog dialog = new Dialog(context);
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView or Android
        // throws.
        dialog.requestWindowFeature(1);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_terms_update, null);
        dialog.setContentView(inflate);
        // Touching outside does nothing, so only the accept button or the back key closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and 17 is Gravity.CENTER.
            dialog.getWindow().setLayout(-1, -2);
            dialog.getWindow().setGravity(17);
        }
        Button button = (Button) dialog.findViewById(R.id.update_optin_accept_btn);
        TextView textView = (TextView) dialog.findViewById(R.id.update_optin_app_name);
        ThirdParty thirdPartyWithFirstValidUrls = thirdPartyList.getThirdPartyWithFirstValidUrls();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(context.getString(R.string.consent_dialog_body_text));

        // When no third party has valid URLs, the body keeps only its plain text and no link is
        // added.
        if (thirdPartyWithFirstValidUrls != null) {
            spannableStringBuilder.append(" ").append(Utils.createClickableText(context, null, context.getString(R.string.consent_dialog_body_text_key), thirdPartyWithFirstValidUrls.getUrls().getEula(), "optin_more_info_eula"));
        } else {
            Log.e(TAG, "showDialog: no urls to show!");
        }
        TextView textView2 = (TextView) dialog.findViewById(R.id.update_optin_body);
        textView2.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for the clickable span to receive taps.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imageView = (ImageView) dialog.findViewById(R.id.update_optin_icon);
        // The icon stays empty if the package lookup fails.
        try {
            imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView.setText(Utils.getAppName(context));
        String str = TAG;
        Log.d(str, "showDialog: ");
        // Only logs; the stored list's consent-later entry does not change what is shown.
        if (ThirdPartyList.restoreListFromPref(context).getThirdPartyConsentLater() != null) {
            Log.d(str, "showDialog: show never");
        }
        PreferencesManager manager = PreferencesManager.getInstance(context);
        if (manager.isOptinConsentDialogUpdateShownFirst()) {
            manager.setOptinConsentDialogUpdateShownFirst(false);
            manager.markFlagOnce("optin_consent_dialog_update_shown_first");
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // flow_key and accepted_key go to the default preferences file, not optin_prefs.
        sharedPreferences.edit().putInt("flow_key", 1).apply();
        // The flags are cleared on the in-memory list only, and reach prefs when accept or back
        // saves the list.
        thirdPartyList.setAllThirdPartiesConsentLater(false);
        thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);
        final SharedPreferences sharedPreferences2 = sharedPreferences;
        final Dialog dialog2 = dialog;
        PreferencesManager preferencesManager = manager;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdPartyList.setAllThirdPartiesConsentLater(false);
                thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);
                ThirdPartyList.saveListToPref(context, thirdPartyList);
                // Both checks read the same key. While it is still false, markFlagOnce also
                // returns false and sets it, so the first-accept stat is sent once; once it is
                // true, short-circuiting skips markFlagOnce.
                if (!preferencesManager.isOptinConsentDialogUpdateAcceptedFirst() && !manager.markFlagOnce("optin_consent_dialog_update_accepted_first")) {
                    Calldorado.sendStat(context, "optin_consent_dialog_update_accepted_first");
                }
                preferencesManager.setOptinConsentDialogUpdateAcceptedFirst(true);
                Calldorado.sendStat(context, "optin_consent_dialog_update_accepted");
                sharedPreferences2.edit().putBoolean("accepted_key", true).apply();
                thirdPartyUpdateListener.onThirdPartyUpdated(thirdPartyList);
                dialog2.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 4 = back key
                if (keyCode == 4) {
                    Calldorado.sendStat(context, "optin_consent_dialog_update_back");
                    thirdPartyList.setAllThirdPartiesConsentLater(false);
                    thirdPartyList.setAllThirdPartiesConsentNeverAsk(false);
                    ThirdPartyList.saveListToPref(context, thirdPartyList);
                    preferencesManager.setOptinConsentDialogUpdateAcceptedFirst(true);
                    sharedPreferences2.edit().putBoolean("accepted_key", true).apply();
                    thirdPartyUpdateListener.onThirdPartyUpdated(thirdPartyList);
                    dialog2.dismiss();
                }
                // Returning true consumes every key event, back included, so the default cancel on
                // back never runs and other keys do nothing.
                return true;
            }
        });
        dialog.show();
        return dialog;
    }

    public interface ThirdPartyUpdateListener {
        void onThirdPartyUpdated(ThirdPartyList thirdPartyList);
    }
}
