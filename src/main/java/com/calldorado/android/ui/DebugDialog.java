/*
 * Builds and runs a developer debug dialog entirely in code, with no layout resources: a themed
 * title, a scrolling column of diagnostic readouts and input rows, and an OK button that closes
 * it. Nearly every readout and input reads or writes one shared client configuration object taken
 * from the application singleton. The timeout row also binds to the ad loading service, pushes the
 * new timeout into it and then refreshes the waterfall and buffer counters from the service.
 * onStart and onStop pair the registration of a local broadcast receiver, and dismiss unbinds the
 * service connection field only when the bound flag is set. refreshAdQueue rebuilds an ad queue
 * section at the bottom of the content column on each call.
 */
package com.calldorado.android.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.callerid.AdFillResult;
import callerid.AdQueue;
import callerid.AdRefreshListener;
import app.callerid.AdZoneIds;
import app.callerid.DebugConfigFetcher;
import callerid.DrawableUtils;
import app.callerid.Logger;
import callerid.RippleHelper;
import app.callerid.UiUtils;
import app.callerid.WaterfallItem;
import app.callerid.WaterfallItemList;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdLoadingService;

class DebugDialog extends Dialog implements AdRefreshListener
{

    private static final String TAG = DebugDialog.class.getSimpleName();
    /**
     * Horizontal row holding the "Displayed ad info" label and adInfoText; it is appended near the
     * end of the content column.
     */
    private LinearLayout adInfoLayout;
    /**
     * Filled with the service's buffer size once the timeout row's service connection reports
     * itself connected; until then it shows its placeholder label.
     */
    private TextView bufferSizeText;
    /**
     * Filled with the service's active waterfall count by the same connection callback that fills
     * bufferSizeText.
     */
    private TextView activeWaterfallsText;
    /**
     * Passed to bindService at the end of onCreate and to unbindService in dismiss. The timeout
     * row binds through its own anonymous connection instead, so that binding is separate from
     * this field.
     */
    private ServiceConnection serviceConnection;
    /**
     * Registered for the "ad-received-status" local broadcast in onStart and unregistered in
     * onStop, so it only receives while the dialog is started.
     */
    private BroadcastReceiver adReceiver;
    /**
     * Holds the ad queue section built by the most recent refreshAdQueue call, so the next call
     * can remove it before appending a new one; null until the first rebuild.
     */
    private LinearLayout adQueueLayout;
    /**
     * The scrolling column that every section is added to. refreshAdQueue also appends to it after
     * creation.
     */
    private LinearLayout contentLayout;
    /**
     * refreshAdQueue checks this field for null before it reads the queue. The timeout row's
     * connection callback stores its service in a local variable, not here.
     */
    private AdLoadingService adLoadingService;
    /**
     * Set to true or false by the timeout row's connection callbacks. It gates both the unbind in
     * dismiss and the rebuild in refreshAdQueue.
     */
    private boolean boundToAdLoadingService;
    private TextView adInfoText;
    private TextView waterfallStatusText;
    /**
     * Written with the service's start command id by the timeout row's connection callback.
     */
    private TextView startCmdText;
    private Context context;

    /**
     * Builds the whole view tree in one pass: title holder, then the scroll view with its content
     * column, then the button row. At the end it binds the ad loading service and sets the root as
     * the content view. All section views are created before they are added, and the add order
     * fixes the on-screen order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams titleParams;

        LinearLayout.LayoutParams dialogParams;

        LinearLayout.LayoutParams scrollParams;

        titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Theme
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature on the previous line must run before setContentView at the end of
        // this method, or the platform rejects the request. The window background is set here so
        // it sits behind the white root.
        this.getWindow()
                .setBackgroundDrawable(DrawableUtils.getWindowBackground(context));

        // Root Holder
        LinearLayout roots = new LinearLayout(context);

        roots.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        roots.setOrientation(LinearLayout.VERTICAL);
        roots.setBackgroundColor(Color.WHITE);

        // TITLE HOLDER

        LinearLayout titleHolder = new LinearLayout(context);
        titleHolder.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText("Debug Dialog");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        title.setTextColor(XMLAttributes.getInstance(context).getTitleTextColor());
        title.setBackgroundColor(XMLAttributes.getInstance(context).getTitleBackgroundColor());

        // Each padding value converts dp to pixels and rounds up with Math.ceil, or uses 0 when
        // context is null. For example, 20dp at density 2.0 gives 40px, and 16dp at density 1.33
        // gives 21.28, which rounds up to 22px.
        title.setPadding(context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                                context.getResources().getDisplayMetrics())) : 0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                context.getResources().getDisplayMetrics())) : 0);

        titleHolder.addView(title);

        roots.addView(titleHolder, titleParams);

        // SCROLLER
        final ScrollView scroll = new ScrollView(context);
        scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 2.0f);

        scrollParams.topMargin = context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0;
        scrollParams.bottomMargin = context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0;
        // Fill-viewport stretches the content column to the scroll view's height when the content
        // is shorter than the visible area.
        scroll.setFillViewport(true);
        scroll.setLayoutParams(scrollParams);

        scroll.setPadding(context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        context.getResources().getDisplayMetrics())) : 0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                                context.getResources().getDisplayMetrics())) : 0, 0);

        /**
         * VIEWS GO HERE
         */

        final ClientConfig clientConfig = CalldoradoApplication.getInstance(
                context).getClientConfig();

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        activeWaterfallsText = new TextView(context);
        activeWaterfallsText.setText("Active wazerfalls");
        activeWaterfallsText.setTextColor(Color.BLACK);

        bufferSizeText = new TextView(context);
        bufferSizeText.setText("Buffersize");
        bufferSizeText.setTextColor(Color.BLACK);

        TextView afterCall = new TextView(context);
        // This text and the other readouts built from clientConfig are computed once here. They do
        // not update while the dialog stays open.
        afterCall.setText("Aftercall created at = " + clientConfig.getAfterCallCreatedAt() + "\n" +
                          "Load type = " + clientConfig.getLoadType());
        afterCall.setTextColor(Color.BLACK);

        LinearLayout layoutTimeOut = new LinearLayout(context);
        layoutTimeOut.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams timeOutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);

        TextView timeText = new TextView(context);
        timeText.setText("Set timeout in seconds: ");
        timeText.setTextColor(Color.BLACK);

        // One field serves three purposes. The OK button below treats the words "staging" and
        // "production" as environment switches and any other numeric text as an ad timeout.
        final EditText time = new EditText(getContext());
        time.setHint("(0=default)");
        time.setTextColor(Color.BLACK);

        Button ok = new Button(getContext());
        ok.setText("Ok");
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The branches are checked in order and matched without regard to case, so
                // "Staging" selects the first branch. Empty or non-numeric text matches none of
                // them, and the click then does nothing.
                final String s = time.getText().toString();

                if ("staging".equalsIgnoreCase(s))
                {
                    clientConfig.setStagingEnabled(true);
                    // trafficUrl is a static field, so this switch affects every reader in the
                    // process, not just this dialog. The report URL and the debug-URL flag are
                    // changed along with it.
                    CalldoradoApplication.trafficUrl = "https://staging-traffic.example";
                    clientConfig.setAllowDebugUrl(false);
                    clientConfig.setReportUrl(
                            "https://staging-traffic.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.trafficUrl,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else if ("production".equalsIgnoreCase(s))
                {
                    clientConfig.setStagingEnabled(false);
                    CalldoradoApplication.trafficUrl = "https://traffic.example";
                    clientConfig.setReportUrl(
                            "https://stats.example/r/Report.ashx");
                    clientConfig.setAllowDebugUrl(false);
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.trafficUrl,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else if (!TextUtils.isEmpty(s) && UiUtils.isNumeric(s))
                {
                    // Example: entering "30" stores 30 as the debug ad timeout, then binds the
                    // service so the live service gets the same value.
                    clientConfig.setDebugAdTimeout(Long.valueOf(s));
                    Logger.debug(TAG, "time = " + s);
                    Intent serviceIntent = new Intent(getContext(), AdLoadingService.class);
                    // Each click creates a fresh anonymous connection that no field keeps. Every
                    // numeric entry therefore makes its own binding.
                    getContext().bindService(serviceIntent, new ServiceConnection()
                    {
                        @Override
                        public void onServiceConnected(ComponentName className,
                                                       IBinder service)
                        {
                            Logger.debug(TAG,
                                    "binding to AdLoadingService to set " +
                                    "debug time");

                            Logger.debug(TAG, "clientConfig.getDebugAdTimeout() = " +
                                              clientConfig.getDebugAdTimeout());
                            boundToAdLoadingService = true;
                            // The cast to LocalBinder works because the binder comes from the
                            // in-process service. The local variable shadows the field of the same
                            // name.
                            AdLoadingService adLoadingService = ((AdLoadingService.LocalBinder) service)
                                    .getService();
                            // The timeout is read back from clientConfig rather than parsed from
                            // the text again, so the service gets exactly the value stored at the
                            // click.
                            adLoadingService.setDebugAdTimeout(
                                    clientConfig.getDebugAdTimeout());
                            Toast.makeText(getContext(), "Debug time updated = " + s,
                                    Toast.LENGTH_SHORT
                            ).show();

                            startCmdText.setText(
                                    "start cmd id = " + adLoadingService.getStartCmdId());
                            activeWaterfallsText.setText(
                                    "Active waterfalls = " +
                                    adLoadingService.getActiveWaterfalls());
                            bufferSizeText.setText(
                                    "Buffersize = " +
                                    adLoadingService.getBufferSize());

                            activeWaterfallsText.invalidate();
                            bufferSizeText.invalidate();
                            startCmdText.invalidate();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName arg0)
                        {
                            // The platform calls this when the service's process is lost
                            // unexpectedly, not when the dialog unbinds.
                            boundToAdLoadingService = false;
                            Logger.debug(TAG, "unbinding from AdLoadingService");
                        }
                    }, Context.BIND_AUTO_CREATE);
                }
            }
        });

        // All three children share one params object with width 0 and weight 1. This splits the
        // row's width into equal thirds among the label, the field and the button.
        layoutTimeOut.addView(timeText, timeOutParams);
        layoutTimeOut.addView(time, timeOutParams);
        layoutTimeOut.addView(ok, timeOutParams);

        adInfoLayout = new LinearLayout(context);
        adInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView adInfoTitle = new TextView(context);
        adInfoTitle.setText("Displayed ad info = ");
        adInfoTitle.setTextColor(Color.BLACK);
        adInfoLayout.addView(adInfoTitle);

        TextView referrer = new TextView(getContext());
        referrer.setTextColor(Color.BLACK);

        final TextView premiumTextView = new TextView(context);
        premiumTextView.setTextColor(Color.BLACK);
        premiumTextView.setText("Is premium = " + !clientConfig.isPremium() +
                                "\nOwned itens = " + clientConfig.getOwnedItems() +
                                "\nActive subs = " + clientConfig.getActiveSubs() +
                                "\nSku from app = " + clientConfig.getSkuFromApp() +
                                "\nSku from cdo = " + clientConfig.getSkuFromCdo());

        referrer.setText(
                "Referrer = " + clientConfig.getReferrer() +
        "\nTimeAPI = " + clientConfig.getTimeApi() +
        "\nTimeBroadcast = " + clientConfig.getTimeBroadcast());

        TextView targetSdk = new TextView(context);
        targetSdk.setTextColor(Color.BLACK);
        targetSdk.setText("Target SDK = " + UiUtils.getTargetSdk(context));

        // A fixed comma-separated list of dependency coordinates. Replacing each comma with a
        // newline shows one coordinate per line.
        String sdkList = "com.google.android.gms:play-services-ads:11.8.0,com.facebook.android:audience-network-sdk:4.27.0,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0"
                .replace(",", "\n");
        TextView playpermission = new TextView(context);
        playpermission.setTextColor(Color.BLACK);

        playpermission.setText(sdkList);
        adInfoText = new TextView(context);
        adInfoText.setTextColor(Color.BLACK);
        adInfoLayout.addView(adInfoText);

        TextView serverSide = new TextView(context);
        serverSide.setTextColor(Color.BLACK);
        // Shows the server-side values first, then the web values. Each web value is passed
        // through UiUtils.formatValue together with the web config object.
        serverSide.setText("FROM SERVER\nMarsMedia: " + clientConfig
                .getMarsMediaServer() + "\nP3: " + clientConfig
                .getP3Server() + "\n" + "\nFROM WEB\nMarsMedia: " +
                           UiUtils.formatValue(clientConfig.getWebConfig(),
                                   clientConfig.getWebMarsMedia()) +
                           "\nP3: " + UiUtils.formatValue(
                        clientConfig.getWebConfig(),
                        clientConfig.getWebP3()));
        final Button sendConfigButton = new Button(getContext());
        sendConfigButton.setText("Send config");
        sendConfigButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The callback disables the button and changes its label when the fetch starts,
                // then restores both when it finishes. This stops a second send from starting
                // while one is still running.
                DebugConfigFetcher.fetchDebugConfig(getContext(),
                        new DebugConfigFetcher.DebugCallback()
                        {
                            @Override
                            public void onStarted()
                            {
                                sendConfigButton.setEnabled(false);
                                sendConfigButton.setText("Sending config...");

                            }

                            @Override
                            public void onFinished()
                            {
                                sendConfigButton.setEnabled(true);
                                sendConfigButton.setText("Send config");
                            }
                        });
            }
        });

        LinearLayout dialogLayout = new LinearLayout(getContext());
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);

        final TextView debugConfigTitle = new TextView(context);
        debugConfigTitle.setTextColor(Color.BLACK);
        debugConfigTitle.setText("Debug config");

        final CheckBox debugConfigBox = new CheckBox(getContext());
        // The initial state is set before the listener is attached. Loading the stored value
        // therefore does not trigger a write back to the config.
        debugConfigBox.setChecked(clientConfig.isDebugConfig());
        debugConfigBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        clientConfig.setDebugConfig(b);
                    }
                });

        final Button updateConfigButton = new Button(getContext());
        updateConfigButton.setText("Update config");
        updateConfigButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This calls the same fetcher as the send button; only the labels shown while it
                // runs differ.
                DebugConfigFetcher.fetchDebugConfig(getContext(),
                        new DebugConfigFetcher.DebugCallback()
                        {
                            @Override
                            public void onStarted()
                            {
                                updateConfigButton.setEnabled(false);
                                updateConfigButton.setText("Getting config...");

                            }

                            @Override
                            public void onFinished()
                            {
                                updateConfigButton.setEnabled(true);
                                updateConfigButton.setText("Update config");
                            }
                        });
            }
        });

        dialogLayout.addView(debugConfigTitle);
        dialogLayout.addView(debugConfigBox);
        dialogLayout.addView(updateConfigButton);

        // Dumps the whole config through its toString; the same text is also logged further down.
        TextView cfg = new TextView(context);
        cfg.setTextColor(Color.BLACK);
        cfg.setText(clientConfig.toString());

        LinearLayout dummyView = new LinearLayout(getContext());
        dummyView.setOrientation(LinearLayout.HORIZONTAL);

        TextView dummyHttpTitle = new TextView(context);
        dummyHttpTitle.setTextColor(Color.BLACK);
        dummyHttpTitle.setText("Dummy http code");
        LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dummyView.addView(dummyHttpTitle, dummyParams);

        //setup layout for http code
        final EditText dummyText = new EditText(getContext());
        // The number input type limits the keyboard to digits. The hint shows the code currently
        // stored, so the field starts empty.
        dummyText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dummyText.setHint("" + clientConfig.getDummyHttpCode());
        LinearLayout.LayoutParams dummyParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dummyView.addView(dummyText, dummyParams1);

        //setup okay button and add it to Layout
        Button dummyTextB = new Button(getContext());
        dummyTextB.setText("ok");
        dummyTextB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String s = dummyText.getText().toString();
                if (!TextUtils.isEmpty(s))
                {
                    Logger.debug(TAG, "Code = " + s);
                    // After a successful set, the field is cleared and its hint is replaced with
                    // the new value, so the hint keeps showing the current code. Example: entering
                    // 500 stores 500, and the field then shows an empty box with hint "500".
                    clientConfig.setDummyHttpCode(Integer.valueOf(s));
                    Toast.makeText(getContext(), "Code set to " + s, Toast.LENGTH_SHORT).show();
                    dummyText.setText("");
                    dummyText.setHint(s);
                }
            }
        });
        LinearLayout.LayoutParams dummyParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dummyView.addView(dummyTextB, dummyParams3);

        //timer set
        LinearLayout timerLayout = new LinearLayout(getContext());
        timerLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView timer = new TextView(context);
        timer.setTextColor(Color.BLACK);
        timer.setText("Stat timer");
        LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timerLayout.addView(timer, timerParams);

        final EditText timerText = new EditText(getContext());
        timerText.setInputType(InputType.TYPE_CLASS_NUMBER);
        timerText.setHint("Milliseconds");
        LinearLayout.LayoutParams timerParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        timerLayout.addView(timerText, timerParams1);

        Button timerB = new Button(getContext());
        timerB.setText("ok");
        timerB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The value is taken as milliseconds, per the hint. Unlike the http code row, the
                // text is left in the field after it is set.
                String s = timerText.getText().toString();

                if (!TextUtils.isEmpty(s))
                {
                    Logger.debug(TAG, "Code = " + s);
                    clientConfig.setStatTimer(Long.valueOf(s));
                    Toast.makeText(getContext(), "Timer set to " + s, Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout.LayoutParams timerParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timerLayout.addView(timerB, timerParams3);

        //Waterfalls
        LinearLayout waterfallStatusView = new LinearLayout(getContext());
        waterfallStatusView.setOrientation(LinearLayout.VERTICAL);

        TextView waterfallStatusTitle = new TextView(context);
        waterfallStatusTitle.setTextColor(Color.BLACK);
        waterfallStatusTitle.setText("\nWaterfall status:");
        LinearLayout.LayoutParams waterfallstatusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        waterfallStatusView.addView(waterfallStatusTitle, waterfallstatusParams);

        waterfallStatusText = new TextView(getContext());
        waterfallStatusText.setTextColor(Color.BLACK);

        // This must follow the creation of waterfallStatusText, because updateWaterfallStatus
        // writes into that field.
        updateWaterfallStatus();
        LinearLayout.LayoutParams waterfallStatusTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        waterfallStatusView.addView(waterfallStatusText, waterfallStatusTextParams);

        //Add to Debug dialog
        contentLayout.addView(waterfallStatusView);

        TextView endLine = new TextView(context);
        endLine.setText(
                "\n\r---------------------------------------\n\r");
        endLine.setTextColor(Color.BLACK);
        contentLayout.addView(endLine);

        contentLayout.addView(targetSdk);

        TextView endLine3 = new TextView(context);
        endLine3.setText(
                "\n\r---------------------------------------\n\r");
        endLine3.setTextColor(Color.BLACK);
        contentLayout.addView(endLine3);

        TextView endLine0 = new TextView(context);
        endLine0.setText(
                "\n\r---------------------------------------\n\r");
        endLine0.setTextColor(Color.BLACK);
        contentLayout.addView(endLine0);

        contentLayout.addView(referrer);

        TextView endLine2 = new TextView(context);
        endLine2.setText(
                "\n\r---------------------------------------\n\r");
        endLine2.setTextColor(Color.BLACK);
        contentLayout.addView(endLine2);
        contentLayout.addView(activeWaterfallsText);
        contentLayout.addView(bufferSizeText);

        TextView endLine4 = new TextView(context);
        endLine4.setText(
                "\n\r---------------------------------------\n\r");
        endLine4.setTextColor(Color.BLACK);
        contentLayout.addView(endLine4);
        contentLayout.addView(afterCall);

        TextView endLine5 = new TextView(context);
        endLine5.setText(
                "\n\r---------------------------------------\n\r");
        endLine5.setTextColor(Color.BLACK);
        contentLayout.addView(endLine5);
        contentLayout.addView(layoutTimeOut);

        TextView endLine7 = new TextView(context);
        endLine7.setText(
                "\n\r---------------------------------------\n\r");
        endLine7.setTextColor(Color.BLACK);
        contentLayout.addView(endLine7);
        contentLayout.addView(premiumTextView);

        TextView endLine6 = new TextView(context);
        endLine6.setText(
                "\n\r---------------------------------------\n\r");
        endLine6.setTextColor(Color.BLACK);
        contentLayout.addView(endLine6);
        contentLayout.addView(playpermission);

        TextView endLine1 = new TextView(context);
        endLine1.setText(
                "\n\r---------------------------------------\n\r");
        endLine1.setTextColor(Color.BLACK);
        contentLayout.addView(endLine1);
        contentLayout.addView(adInfoLayout);

        TextView endLine8 = new TextView(context);
        endLine8.setText(
                "\n\r---------------------------------------\n\r");
        endLine8.setTextColor(Color.BLACK);
        contentLayout.addView(endLine8);
        contentLayout.addView(serverSide);

        TextView endLine9 = new TextView(context);
        endLine9.setText(
                "\n\r---------------------------------------\n\r");
        endLine9.setTextColor(Color.BLACK);
        contentLayout.addView(endLine9);
        contentLayout.addView(sendConfigButton);

        contentLayout.addView(dialogLayout);

        TextView endLine10 = new TextView(context);
        endLine10.setText(
                "\n\r---------------------------------------\n\r");
        endLine10.setTextColor(Color.BLACK);
        contentLayout.addView(endLine10);
        contentLayout.addView(cfg);
        Logger.debug(TAG, clientConfig.toString());
        TextView endLine11 = new TextView(context);
        endLine11.setText(
                "\n\r---------------------------------------\n\r");
        endLine11.setTextColor(Color.BLACK);
        contentLayout.addView(endLine11);
        contentLayout.addView(dummyView);
        contentLayout.addView(timerLayout);

        /**
         * VIEWS END HERE
         */
        scroll.addView(contentLayout);

        // The scroll view is added with dialogParams, which replace any params set on it earlier.
        roots.addView(scroll, dialogParams);

        // BUTTON LAYOUT PARAMS
        LinearLayout buttonLayout = new LinearLayout(context);

        // Weight 1 with match-parent width lets the OK button span the full button row.
        LinearLayout.LayoutParams startButParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);

        /**
         * OK BUTTON
         */

        Button startbut = new Button(context);

        startbut.setText(android.R.string.ok);

        startbut.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        startbut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        startbut.setTextColor(XMLAttributes.getInstance(context).getButtonTextColor());
        startbut.setBackgroundColor(XMLAttributes.getInstance(context).getButtonBackgroundColor());

        startbut.setClickable(true);
        // On press, a partly transparent white filter in SRC_ATOP mode lightens the background;
        // release or cancel clears it. Returning false leaves the event unconsumed, so the click
        // listener below still fires.
        startbut.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        Button b = (Button) v;
                        b.getBackground()
                                .setColorFilter(0xAAFFFFFF, PorterDuff.Mode.SRC_ATOP);
                        b.invalidate();
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        Button b = (Button) v;
                        b.getBackground().clearColorFilter();
                        b.invalidate();
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
                return false;
            }
        });
        startbut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        LinearLayout.LayoutParams buttonListParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);

        // Vertical padding of 10dp, rounded up to whole pixels, plus a 40dp minimum height keep
        // the button tall enough to tap even with short text.
        startbut.setPadding(0, context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics())) : 0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                context.getResources().getDisplayMetrics())) : 0);

        startbut.setMinHeight(context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        context.getResources().getDisplayMetrics())) : 0);
        // On Lollipop and later, the button is wrapped in a FrameLayout painted with the button
        // color, and a ripple is applied to it. Older versions get a plain background drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {

            // Ripple enabler
            FrameLayout fm = new FrameLayout(context);
            fm.setBackgroundColor(
                    XMLAttributes.getInstance(context).getButtonBackgroundColor());
            fm.addView(startbut);
            buttonLayout.addView(fm, startButParams);
            new RippleHelper().applyRipple(context, startbut,
                    XMLAttributes.getInstance(context).getRippleColor());
        }
        else
        {
            buttonLayout.addView(startbut, startButParams);
            startbut.setBackgroundDrawable(DrawableUtils.getButtonBackground(context));
        }

        roots.addView(buttonLayout, buttonListParams);

        // Binding here, after every view exists, uses the serviceConnection field; dismiss later
        // unbinds that same field.
        Intent serviceIntent = new Intent(getContext(), AdLoadingService.class);
        getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Installs the finished tree as the dialog's content.
        setContentView(roots);
    }

    /**
     * Lists the waterfall items returned for zone id 2, one line per item. A ready item shows
     * "name status", and any other item shows "name waiting...". For example, a ready item A with
     * status X followed by an unready item B gives "A X\nB waiting...\n". An empty list leaves the
     * text empty. Each item is also logged in full.
     */
    private void updateWaterfallStatus()
    {
        WaterfallItemList adProfileModels = CalldoradoApplication.getInstance(
                context).getAdProvider().getWaterfallManager().getWaterfalls(
                AdZoneIds.forId(2)).getItems();
        Logger.debug(TAG, "adProfileModels size = " + adProfileModels.size());
        this.waterfallStatusText.setText("");
        StringBuilder waterfallStatus = new StringBuilder();
        for (WaterfallItem adProfileModel : adProfileModels)
        {
            Logger.info(TAG, adProfileModel.toString());
            if (adProfileModel.isReady())
            {
                waterfallStatus.append(adProfileModel.getName())
                        .append(" ")
                        .append(adProfileModel.getStatus()).append("\n");
            }
            else
            {
                waterfallStatus.append(adProfileModel.getName())
                        .append(" waiting...").append("\n");
            }
        }
        this.waterfallStatusText.setText(waterfallStatus);
        waterfallStatusText.invalidate();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop keeps the registrations paired for each
        // start and stop of the dialog.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(adReceiver, new IntentFilter("ad-received-status"));
    }

    @Override
    protected void onStop()
    {
        // Unregistering happens before super.onStop, while the dialog's context is still in its
        // started state.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(adReceiver);
        super.onStop();
    }

    @Override
    public void dismiss()
    {
        // The unbind below is skipped unless a connection callback has set the flag, so dismiss
        // does not unbind when no binding was reported.
        Logger.debug(TAG, "dismiss, boundToAdLoadingService = " + boundToAdLoadingService);
        if (boundToAdLoadingService)
        {
            getContext().unbindService(serviceConnection);
        }
        super.dismiss();
    }

    /**
     * Rebuilds the ad queue section only when both the bound flag is set and the service field is
     * non-null; otherwise it does nothing. The previous section is removed first, so repeated
     * refreshes replace one section instead of stacking several. The new section is always
     * appended at the end of the content column, below the timer row.
     */
    @Override
    public void refreshAdQueue()
    {
        if (boundToAdLoadingService && adLoadingService != null)
        {
            if (adQueueLayout != null)
            {
                contentLayout.removeView(adQueueLayout);
                contentLayout.invalidate();
            }
            adQueueLayout = new LinearLayout(getContext());
            adQueueLayout.setOrientation(LinearLayout.VERTICAL);
            AdQueue adQueue = adLoadingService.getAdQueue();
            TextView adQueueTitle = new TextView(getContext());
            adQueueTitle.setTextColor(Color.BLACK);
            // The header reads the queue size once for display and once for the log. Each queued
            // result then gets its own text view with a separator line.
            adQueueTitle.setText("\n\r---------------------------------------\n\r\n"
                                 + "Ad queue buffer length is = "
                                 + adQueue.size() + "\n");
            Logger.debug(TAG, "Ad queue buffer length is = " + adQueue.size());

            adQueueLayout.addView(adQueueTitle);

            // Each entry is formatted through toDisplayString with the dialog's context, once for
            // the view and once for the log line.
            for (AdFillResult adFillResult : adQueue)
            {
                TextView adResultText = new TextView(getContext());
                adResultText
                        .setText("Ad buffer item = " + adFillResult.toDisplayString(
                                getContext()) +
                                 "\n\n\r---------------------------------------\n\r\n");
                Logger.debug(TAG, "Ad buffer item = " + adFillResult.toDisplayString(
                        getContext()));
                adResultText.setTextColor(Color.BLACK);
                adQueueLayout.addView(adResultText);
            }
            contentLayout.addView(adQueueLayout);
            contentLayout.invalidate();
        }
    }

    protected DebugDialog()
    {
        super(null);
    }
}
