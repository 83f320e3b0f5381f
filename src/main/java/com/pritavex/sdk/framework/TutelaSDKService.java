/*
 * Runs an SDK inside an Android Service: each start registers two local receivers (stop and
 * state), then either initialises the SDK from the stored deployment key when SdkState reports it
 * is not running, or restarts it, listens for the uninstall response and optionally goes
 * foreground. The static setters configure that foreground notification and must be called before
 * the service starts to take effect. A stop broadcast sets stopRequested so that onDestroy skips
 * its own SDK stop; any other destruction stops a running, registered SDK. Boolean flags track
 * each receiver so register and unregister calls can repeat harmlessly.
 */
package com.pritavex.sdk.framework;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class TutelaSDKService extends Service {
    private final static String TAG = "TutelaSDKService";
    private final IBinder binder = new ServiceBinder();
    private boolean stateReceiverRegistered = false;
    private boolean stopReceiverRegistered = false;
    private boolean stopRequested = false;
    /**
     * Handles state broadcasts, but acts only when the run-tests extra is true and the SDK is
     * running: it stops a registered SDK first, then rechecks initialisation and starts it again,
     * the same restart path onStartCommand uses.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getBooleanExtra(DefaultSettings.getRunTestsExtra(), false)) {
                try {
                    if (SdkState.isRunning()) {
                        if (SdkState.isRegistered()) {
                            ConnectionManager.executeStop(true, false, false, false);
                        }
                        ConnectionManager.checkInitialization();
                        ConnectionManager.startSdk(true, true);
                        registerPackageRemovedReceiver(getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private boolean packageReceiverRegistered = false;
    /**
     * Stops the service when the uninstall response names this app's package; any exception,
     * including from a missing package extra, is only printed.
     */
    private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Ignores responses that arrive after the receiver has been marked unregistered.
                if (packageReceiverRegistered) {
                    String alternateSDKPackage = intent.getStringExtra(StringKeys.getUninstallAlternateSdkPackage());
                    if (alternateSDKPackage.equals(context.getPackageName())) {

                        unregisterPackageRemovedReceiver(context);
                        stopSelf();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Unregisters itself before stopping so a repeated stop broadcast is not handled twice, and
     * sets stopRequested so onDestroy does not stop the SDK a second time.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            unregisterStopReceiver(context);
            stopRequested = true;
            stopSelf();
        }
    };
    /**
     * Notification settings are static, so they are shared by every instance and survive service
     * restarts; they are read only by showForegroundNotification.
     */
    private static boolean foregroundService = false;
    /**
     * -1 means no small icon was supplied, so the builder's icon is left unset.
     */
    private static int smallIconRes = -1;
    private static Bitmap largeBitmap = null;
    private static CharSequence title = null;
    private static CharSequence ticker = null;
    private static CharSequence text = null;
    private static PendingIntent launchIntent = null;

    @Override
    public IBinder onBind(final Intent arg0) {
        return binder;
    }

    @Override
    public void onDestroy() {
        try {
            // Destruction caused by the stop broadcast skips this, because the stop was already
            // requested elsewhere.
            if (!stopRequested) {
                if (SdkState.isRunning()) {
                    if (SdkState.isRegistered()) {
                        ConnectionManager.stopSdk(true, false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Passing true also removes the ongoing notification.
        if (foregroundService) {
            stopForeground(true);
        }

        unregisterStateReceiver(getApplicationContext());
        unregisterStopReceiver(getApplicationContext());
        unregisterPackageRemovedReceiver(getApplicationContext());

        // Mirrors onCreate, which registers the running receiver only on API levels above 25.
        if (Build.VERSION.SDK_INT > 25) {
            TutelaSDKStandard.unregisterRunningReceiver(getApplicationContext());
        }

        // Clears the flag so a later stop decision starts from the default.
        stopRequested = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT > 25) {
            TutelaSDKStandard.registerRunningReceiver(getApplicationContext());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Safe on every start command because both register methods check their flags first.
        registerStopReceiver(getApplicationContext());
        registerStateReceiver(getApplicationContext());

        // On the first start the SDK is initialised instead of restarted, and no foreground
        // notification is shown in this branch.
        if (!SdkState.isRunning()) {

            try {
                ConnectionManager.initSdkFromCreate(SdkPreferences.getDeploymentKey(getApplicationContext()), getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ConnectionManager.checkInitialization();
                ConnectionManager.startSdk(true, true);
                registerPackageRemovedReceiver(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            if (foregroundService) {

                showForegroundNotification();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is not read, so a null intent on recreation is harmless.
        return Service.START_STICKY;
    }

    protected static void setForegroundService(final boolean useInForegroundService) {
        foregroundService = useInForegroundService;
    }

    protected static void setSmallIcon(final int icon) {
        smallIconRes = icon;
    }

    protected static void setLargeIcon(final Bitmap bitmap) {
        largeBitmap = bitmap;
    }

    protected static void setTitle(final CharSequence titleIn) {
        title = titleIn;
    }

    protected static void setTicker(final CharSequence tickerIn) {
        ticker = tickerIn;
    }

    protected static void setLaunchIntent(final PendingIntent intent) {
        launchIntent = intent;
    }

    protected static void setText(final CharSequence textIn) {
        text = textIn;
    }

    @SuppressWarnings("deprecation")
    private void showForegroundNotification() {
        try {
            // Uses the deprecated context-only constructor, hence the suppressed warning; each
            // field is applied only when it was set.
            Notification.Builder builder = new Notification.Builder(this);

            if (smallIconRes != -1) {
                builder.setSmallIcon(smallIconRes);
            }

            if (largeBitmap != null) {
                builder.setLargeIcon(largeBitmap);
            }

            if (ticker != null) {
                builder.setTicker(ticker);
            }

            if (title != null) {
                builder.setContentTitle(title);
            }

            if (text != null) {
                builder.setContentText(text);
            }

            if (launchIntent != null) {
                builder.setContentIntent(launchIntent);
            }

            // Ongoing and not auto-cancelled, so the user cannot swipe the notification away.
            builder.setAutoCancel(false).setOngoing(true);

            // 123 is the notification id; onDestroy removes it with stopForeground(true).
            startForeground(123, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Declares no methods; onBind returns the one instance, so binding gives clients no API.
     */
    static class ServiceBinder extends Binder {
        private ServiceBinder() {
        }
    }

    /**
     * Unlike the other two receivers, this one is registered through the Context, not through
     * LocalBroadcaster.
     */
    private void registerPackageRemovedReceiver(final Context cont) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringKeys.getUninstallAlternateSdkResponse());
        cont.registerReceiver(packageRemovedReceiver, filter);
        packageReceiverRegistered = true;
    }

    private void unregisterPackageRemovedReceiver(final Context cont) {
        // The flag prevents unregistering a receiver that is not registered, which Android rejects
        // with IllegalArgumentException.
        if (packageReceiverRegistered) {
            if (packageRemovedReceiver != null) {
                cont.unregisterReceiver(packageRemovedReceiver);
            }

            packageReceiverRegistered = false;
        }
    }

    /**
     * The state action is delivered through LocalBroadcaster, so only broadcasts sent within the
     * app reach stateReceiver.
     */
    private void registerStateReceiver(final Context context) {
        if (!stateReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DefaultSettings.getStateAction());
            LocalBroadcaster.getInstance(context).registerReceiver(stateReceiver, filter);
            stateReceiverRegistered = true;
        }
    }

    private void unregisterStateReceiver(final Context context) {
        if (stateReceiverRegistered) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(stateReceiver);
            stateReceiverRegistered = false;
        }
    }

    /**
     * Registered on each start, but the flag keeps it to one registration per instance until the
     * stop broadcast or onDestroy removes it.
     */
    private void registerStopReceiver(final Context context) {
        if (!stopReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DefaultSettings.getStopAction());
            LocalBroadcaster.getInstance(context).registerReceiver(stopReceiver, filter);
            stopReceiverRegistered = true;
        }
    }

    private void unregisterStopReceiver(final Context context) {
        if (stopReceiverRegistered) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(stopReceiver);
            stopReceiverRegistered = false;
        }
    }
}
