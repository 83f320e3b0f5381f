package com.calldorado.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callerid.BaseStrings;
import app.callerid.Logger;
import app.callerid.UiUtils;
import callerid.LinkTextBuilder;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.optin.OptinApi;

/**
 * The EEA consent screen, in the device language's consent texts: accepting records the terms
 * as accepted and goes on to the permission requests; declining leaves the terms unaccepted.
 * Either way the opt-in is done (ClientConfig opt-in ready).
 */
public class DynamicOptIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(DynamicOptIn.class.getSimpleName(), "Started from " + getIntent().getStringExtra("from"));
        BaseStrings.LanguageStrings strings = BaseStrings.getStrings(this);
        int padding = UiUtils.dpToPx(24, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        for (String text : new String[]{strings.thanksForDownloadText, strings.acceptTermsToUseText, strings.noPersonalDataText}) {
            TextView textView = new TextView(this);
            textView.setText(text);
            textView.setTextSize(16);
            textView.setPadding(0, 0, 0, padding / 2);
            layout.addView(textView);
        }
        TextView terms = new TextView(this);
        String termsText = BaseStrings.getInstance(this).termsText;
        terms.setText(new LinkTextBuilder(this).build(null, termsText, termsText, LinkTextBuilder.LinkState.Enabled));
        terms.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        layout.addView(terms);
        Button accept = new Button(this);
        accept.setText(strings.acceptButton);
        accept.setOnClickListener(v -> finishConsent(true));
        layout.addView(accept);
        Button decline = new Button(this);
        decline.setText(strings.declineButton);
        decline.setOnClickListener(v -> finishConsent(false));
        layout.addView(decline);
        setContentView(layout);
    }

    private void finishConsent(boolean accepted) {
        OptinApi.Legality.a(this, accepted);
        CalldoradoApplication.getInstance(this).getConfig().setOptInReady(true);
        Calldorado.b(this, accepted ? "eea_consent_accepted" : "eea_consent_declined");
        if (accepted) {
            startActivity(new android.content.Intent(this, PermissionCheckActivity.class));
        }
        finish();
    }
}
