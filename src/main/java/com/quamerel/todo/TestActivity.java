/*
 * Test screen for install-referrer handling. The floating button sends an explicit
 * INSTALL_REFERRER broadcast carrying a fixed test referrer. getReferral, which has the
 * View-parameter signature of a layout click handler, queries the Play Install Referrer service
 * and writes the result into referralText. Both paths run asynchronously, so their results appear
 * later as toasts, log lines or text.
 */
package com.quamerel.todo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TestActivity extends AppCompatActivity {

    private static final String TAG = TestActivity.class.getSimpleName();
    /**
     * Looked up in onCreate and null-checked in the referrer callback, since findViewById returns
     * null when the layout lacks the view.
     */
    private TextView referralText;

    private void sendTestReferralBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.android.vending.INSTALL_REFERRER");
        // The explicit component makes only the measurement referrer receiver inside this same
        // package get the broadcast, rather than every receiver registered for the action.
        intent.setComponent(new ComponentName("com.quamerel.todo", "com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver"));
        intent.putExtra("referrer", "cdo_test_referral");
        sendBroadcast(intent);
    }

    public void getFirebaseReferral(View view) {
    }


    public void getReferral(View view) {
        Context context = this;

        // A fresh client is built on each call. It is closed on the OK path once the referrer
        // string has been read.
        InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        Log.d(TAG, "getInstallReferrer: Lets try to get the referral " + mReferrerClient);

        InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Toast.makeText(context, "Referral service disconnected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Shown for every response code, including the failure codes that the switch below
                // only logs.
                Toast.makeText(context, "Referral connection established with code " + responseCode, Toast.LENGTH_LONG).show();
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        try {
                            Log.d(TAG, "InstallReferrer service connected");

                            // Read only inside the OK case, because the referrer details are
                            // available once setup has finished successfully. A RemoteException
                            // from the service is caught below.
                            com.android.installreferrer.api.ReferrerDetails response = mReferrerClient.getInstallReferrer();

                            String referral = response.getInstallReferrer();

                            if(referralText != null) {
                                referralText.setText("Referral: " + referral);
                            }

                            // Nothing more is requested from this client, so the connection is
                            // ended right after the value is read.
                            mReferrerClient.endConnection();
                            Log.d(TAG, "ReferrerTrack value = " + referral);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.w(TAG, "InstallReferrer not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.w(TAG, "Unable to connect to the referrer service");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        Log.w(TAG, "InstallReferrer - General errors caused by incorrect usage");
                        break;
                    // Any code not listed above is only logged.
                    default:
                        Log.w(TAG, "responseCode not found for InstallReferrer service");
                }
            }
        };
        // startConnection returns at once and the listener fires later, so getReferral returns
        // before any referral text or toast appears.
        mReferrerClient.startConnection(installReferrerStateListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The returned instance is not stored.
        FirebaseAnalytics.getInstance(this);
        referralText = findViewById(R.id.act_test_referral_tv);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Each tap sends the test broadcast first and then shows a snackbar whose action has no
        // listener.
        fab.setOnClickListener(view -> {
            sendTestReferralBroadcast();
            Snackbar snackbar = Snackbar.make(view, "Broadcasted demo referrer", Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        });
    }

}
