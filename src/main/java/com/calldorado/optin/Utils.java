/*
 * Static helpers for an opt-in flow. Most of them read texts, colors and page order from the
 * PreferencesManager singleton. Others inspect the package manager and runtime permission state,
 * build clickable link spans, post a reminder notification, compare an incoming third-party
 * consent list with the stored copy, and estimate from country and time zone whether the user
 * falls under the US Pacific and California checks. The only class-level mutable state is
 * isCalifornia and the lazily created Volley queue, and isCalifornia is set only from the region
 * lookup's response callback. arePermissionsGranted runs checkPermissions for the welcome,
 * location, overlay and auto-start pages in that order and stops at the first page that still
 * needs action.
 */
package com.calldorado.optin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calldorado.Calldorado;
import com.calldorado.optin.lists.ThirdPartyList;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.ThirdParty;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Set to true only inside the response callback of checkCaliforniaRegion, when the returned
     * regionName contains "california". Nothing in this class sets it back to false.
     */
    public static boolean isCalifornia;
    /**
     * Created on the first checkCaliforniaRegion call from the application context and reused by
     * every later lookup.
     */
    private static RequestQueue regionRequestQueue;
    /**
     * Extra key put with value true on the intent that the reminder notification's PendingIntent
     * broadcasts.
     */
    public static String FROM_NOTIFICATION_KEY = "from_notification";

    /**
     * Receives the visible link text, not the URL, when a span from createClickableText is tapped;
     * it runs before the link is opened.
     */
    public interface LinkifyClickCallback {
        void onLinkClicked(String s);
    }

    /**
     * This getter and the similar ones below only delegate to PreferencesManager, so defaults and
     * storage format are decided there.
     */
    public static String getNotificationText (Context context) {
        return PreferencesManager.getInstance(context).getNotificationBodyText();
    }

    public static String getNotificationTitle (Context context) {
        return PreferencesManager.getInstance(context).getNotificationTitleText();
    }

    public static String getHeaderText (Context context) {
        // The ###app_name### placeholder is replaced with the package label; getAppName supplies
        // "Unknown" when the label lookup fails.
        String s = context.getString(R.string.optin_header_1);
        s = s.replace("###app_name###", getAppName(context));
        return s == null ? "" : s;
    }

    public static String getReoptinTitle (Context context) {
        return PreferencesManager.getInstance(context).getReoptinTitle();
    }

    public static String getReoptinMessage (Context context) {
        return PreferencesManager.getInstance(context).getReoptinMessage();
    }

    public static String getReoptinAcceptText (Context context) {
        return PreferencesManager.getInstance(context).getReoptinAcceptText();
    }

    public static String getReoptinDeclineText (Context context) {
        return PreferencesManager.getInstance(context).getReoptinDeclineText();
    }

    public static int getLinkColor (Context context) {
        return PreferencesManager.getInstance(context).getLinkColor();
    }

    public static String getThirdPartyTitle (Context context) {
        return PreferencesManager.getInstance(context).getThirdPartyTitle();
    }

    public static String getThirdPartyMessage (Context context) {
        return PreferencesManager.getInstance(context).getThirdPartyMessage();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 when the application info lookup throws, so callers comparing against an API
        // level see 0 rather than an exception.
        int target = 0;
        try {
            target = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Each call enqueues a fresh POST to the lookup URL stored in preferences, so repeated calls
     * send repeated requests. The answer to this call's request only reaches later readers of
     * isCalifornia; a first call on a fresh process returns false.
     */
    public static boolean checkCaliforniaRegion(Context context) {

        // One request queue, bound to the application context, is shared by all calls.
        if (regionRequestQueue == null) {
            regionRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, PreferencesManager.getInstance(context).getRegionLookupUrl(), null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d(TAG, "onResponse: " + response.get("regionName"));
                                    // The comparison lowercases and then matches a substring, so
                                    // "California" and "CALIFORNIA" both match. A response without
                                    // regionName already throws at the log line above; the
                                    // exception is printed and the flag is left unchanged.
                                    if (response.get("regionName").toString().toLowerCase().contains("california")) {
                                        isCalifornia = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    // Network and server errors are ignored, so a failed lookup leaves
                    // isCalifornia at its previous value.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        regionRequestQueue.add(jsonObjectRequest);
        // The request is asynchronous, so this returns the value known before the response
        return isCalifornia;
    }

    /**
     * Returns true when any installed receiver matches the "custom_firebase_event" action.
     * sendFirebaseEventIfPossible uses it as its gate before broadcasting.
     */
    private static boolean hasFirebaseEventReceiver(Context applicationContext) {

        List<ResolveInfo> queryIntentActivities =
                applicationContext
                        .getPackageManager()
                        .queryBroadcastReceivers(
                                new Intent("custom_firebase_event"),
                                PackageManager.GET_META_DATA
                        );

        if (queryIntentActivities.size() > 0) {
            return true;
        } else {
            Log.d(TAG, "failed to find a receiver for firebase events");
        }

        return false;
    }

    public static void sendPermissionNotification(Context context) {
        Log.d(TAG, "sendPermissionNotificatioin");

        PreferencesManager pm = PreferencesManager.getInstance(context);

        // Both the preference switch and the elapsed-interval check must pass; otherwise nothing
        // is posted and no state changes.
        if (!(pm.shouldSendNotification() && pm.isTimeIntervalPastNotification())) {
            return;
        }

        Log.d(TAG, "sendPermissionNotificatioin: Time for sending notification");
        // The timestamp is stored before the notification is built. A later call inside the
        // interval therefore returns early even if posting below fails.
        pm.setNotificationSentTimestamp(System.currentTimeMillis());
        // On Android 8 and later a notification whose channel does not exist is not shown, so the
        // channel is registered first.
        createNotificationChannel(context);

        Intent intent = new Intent(context, OptinNotificationBroadcast.class);
        intent.putExtra(FROM_NOTIFICATION_KEY, true);
        pm.setNotificationShown(true);
        // Request code 0 and an intent that compares equal on each call make every call map to the
        // same PendingIntent identity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.reoptin_notification_icon)
                .setContentTitle(getNotificationTitle(context))
                .setContentText(getNotificationText(context))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Calldorado.b(context, "optin_notification_shown");

        NotificationManagerCompat notManager = NotificationManagerCompat.from(context);
        // The fixed NOTIFICATION_ID makes a new post replace an earlier visible reminder instead
        // of adding a second one.
        notManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static boolean needsReagree(Context context) {

        PreferencesManager pm = PreferencesManager.getInstance(context);

        // Only a stored opt-in state of exactly 1 combined with no re-agreement yields true; any
        // other state value returns false.
        boolean agreedAndNeedsReagree = pm.getOptinState() == 1 && !pm.hasReagreed();

        return agreedAndNeedsReagree;
    }

    /**
     * True until the user has accepted the EULA and the privacy policy in the opt-in.
     */
    public static boolean isOptinRequired(Context context) {
        PreferencesManager pm = PreferencesManager.getInstance(context);
        return !(pm.isOptinEulaAccepted() && pm.isOptinPpAccepted());
    }

    public static boolean isWelcomePermissionHandled(Context context) {
        PreferencesManager pm = PreferencesManager.getInstance(context);
        // Both the phone and the contacts handled flags must be set; either one missing reports
        // the welcome page as unhandled.
        return pm.isPhonePermissionHandled() && pm.isContactsPermissionHandled();
    }

    /**
     * Decodes the stored status string one character per flag, testing each character against the
     * character with code 0. A missing key, a null value or a string shorter than 2 characters
     * sets noStatus. A 2-character string sets the first two flags and leaves the third false.
     */
    public static OldPermission getDeniedDoNotAskAgainStatus(Activity context) {
        OldPermission result = new OldPermission();
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("permissionDeniedDoNotAskAgainStatus")) {
            String statusDecoded = PreferenceManager.getDefaultSharedPreferences(context).getString("permissionDeniedDoNotAskAgainStatus", null);
            if (statusDecoded == null) {
                result.setNoStatus(true);
            } else if (statusDecoded.length() >= 2) {
                result.setFirstDeniedDoNotAskAgain(statusDecoded.charAt(0) == 0);
                result.setSecondDeniedDoNotAskAgain(statusDecoded.charAt(1) == 0);
                result.setThirdDeniedDoNotAskAgain(statusDecoded.length() > 2 && statusDecoded.charAt(2) == 0);
            } else {
                result.setNoStatus(true);
            }
        } else {
            result.setNoStatus(true);
        }

        return result;
    }

    /**
     * Scans the requestedPermissions array of this app's own package for an exact, case-sensitive
     * match. It returns false when the package lookup throws NameNotFoundException.
     */
    public static boolean isPermissionRequested(Context context, String permissionToCheck) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = null;
            if (info != null) {
                permissions = info.requestedPermissions;
            }

            for (String perm : permissions) {
                if (perm.equals(permissionToCheck)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same scan as isPermissionRequested, over the same requestedPermissions array of this
     * package.
     */
    public static boolean isPermissionDeclared(Context context, String permissionToCheck) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = null;
            if (info != null) {
                permissions = info.requestedPermissions;
            }

            for (String perm : permissions) {
                if (perm.equals(permissionToCheck)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The value "optin_more_info_data" routes to the in-app more-info screen. Any other value is
     * parsed as a URI and opened with a browsable ACTION_VIEW intent. The what argument must be
     * non-null because equals is called on it.
     */
    private static void openLink(Context context, String what) {

        if(what.equals("optin_more_info_data")) {

            OptinApi.Legality.showMoreInfo(context);
        } else {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(what));
            context.startActivity(i);
        }
    }

    public static String getWelcomeTitle(Context context) {
        return PreferencesManager.getInstance(context).getWelcomeTitle();
    }

    public static String getWelcomeMessage(Context context) {
        return PreferencesManager.getInstance(context).getWelcomeMessage();
    }

    public static String getWelcomeButtonText(Context context) {
        return PreferencesManager.getInstance(context).getWelcomeButtonText();
    }

    public static String getLocationTitle(Context context) {
        return PreferencesManager.getInstance(context).getLocationPermissionTitleText();
    }

    public static String getLocationMessage(Context context) {
        return PreferencesManager.getInstance(context).getLocationPermissionBodyText();
    }

    public static int getButtonColor(Context context) {
        return PreferencesManager.getInstance(context).getButtonColor();
    }

    public static String getLocationButtonText(Context context) {
        return PreferencesManager.getInstance(context).getCtaButtonLocationText();
    }

    public static String getOverlayTitle(Context context) {
        return PreferencesManager.getInstance(context).getOverlayPermissionTitleText();
    }

    public static String getOverlayMessage(Context context) {
        return PreferencesManager.getInstance(context).getOverlayPermissionBodyText();
    }

    public static String getOverlayButtonText(Context context) {
        return PreferencesManager.getInstance(context).getCtaButtonOverlayText();
    }

    public static ArrayList<String> getPageOrder(Context context) {
        return PreferencesManager.getInstance(context).getScreenOrder();
    }

    /**
     * Tries the SIM country, then the network country (from a system property on CDMA phones),
     * then the first locale's country. A candidate is accepted only when it has exactly two
     * characters, and it is returned lowercased. For example, SIM "" and network "US" return "us".
     * The method returns "" when none qualifies.
     */
    private static String getCountryCode(Context context) {
        String simCountry = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase();
            }

            String networkCountry;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                networkCountry = getCdmaCountryCode();
            } else {
                networkCountry = tm.getNetworkCountryIso();
            }

            if (networkCountry != null && networkCountry.length() == 2) {
                return networkCountry.toLowerCase();
            }
        }

        String localeCountry;

        // API 24 added the locale list; the first entry is the user's top-priority locale. Older
        // releases expose a single locale.
        if (Build.VERSION.SDK_INT >= 24) {
            localeCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            localeCountry = context.getResources().getConfiguration().locale.getCountry();
        }

        if (localeCountry != null && localeCountry.length() == 2) {
            return localeCountry.toLowerCase();
        }

        return "";
    }

    public static Drawable tintDrawable(Drawable compoundDrawable, int newColor) {
        // LightingColorFilter multiplies each RGB channel by the black multiplier, which gives
        // zero, and then adds newColor. Every pixel's RGB therefore becomes newColor while its
        // alpha is untouched, producing a flat silhouette. The passed drawable itself is modified
        // and returned, and null passes through unchanged.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#FF000000"), newColor);
        if (compoundDrawable != null) {
            compoundDrawable.setColorFilter(lightingColorFilter);
        }
        return compoundDrawable;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The value is rounded up and then made positive:
        // 10 dp at density 2.625 gives 26.25 and then 27, while -10 dp gives ceil(-26.25) = -26
        // and then 26.
        return (int) Math.abs(Math.ceil(TypedValue.applyDimension(1, (float) dp, displayMetrics)));
    }

    public static boolean hasPreferenceKey(Context context, String key) {
        return PreferencesManager.getInstance(context).hasKey(key);
    }

    /**
     * Builds a newline-separated debug summary. The two booleans say whether the request code
     * matches and whether the result was RESULT_OK. The extras section appears only for non-null
     * data; missing string extras print "null" and missing boolean extras print false.
     */
    public static String describeOptinResult(int requestCode, int optinRequestCode, int resultCode, Intent data) {
        StringBuilder sb = new StringBuilder();
        sb.append("optin_req_code = ");
        sb.append(requestCode == optinRequestCode);
        sb.append("\n");
        sb.append("result_ok = ");
        sb.append(resultCode == Activity.RESULT_OK);
        sb.append("\n");
        if (data != null) {
            sb.append("drop_out_step = ");
            sb.append(data.getStringExtra("drop_out_step"));
            sb.append("\n");
            sb.append("drop_out_source = ");
            sb.append(data.getStringExtra("drop_out_source"));
            sb.append("\n");
            sb.append("status_consent_eula_granted = ");
            sb.append(data.getBooleanExtra("status_consent_eula_granted", false));
            sb.append("\n");
            sb.append("status_consent_pp_granted = ");
            sb.append(data.getBooleanExtra("status_consent_pp_granted", false));
            sb.append("\n");
        }
        return sb.toString();
    }

    public static String getAutoStartTitle(Context context) {
        return PreferencesManager.getInstance(context).getAutoStartTitle();
    }

    public static String getAutoStartMessage(Context context) {
        return PreferencesManager.getInstance(context).getAutoStartMessage();
    }

    public static String getAutoStartButtonText(Context context) {
        return PreferencesManager.getInstance(context).getAutoStartButtonText();
    }

    public static String getEulaText(Context context) {
        return PreferencesManager.getInstance(context).getEulaText();
    }

    public static String getPrivacyPolicyText(Context context) {
        return PreferencesManager.getInstance(context).getPrivacyPolicyText();
    }

    public static String getPartnersText(Context context) {
        return PreferencesManager.getInstance(context).getPartnersText();
    }

    public static String getAcceptButtonText(Context context) {
        return PreferencesManager.getInstance(context).getAcceptButtonText();
    }

    public static String getDeclineButtonText(Context context) {
        return PreferencesManager.getInstance(context).getDeclineButtonText();
    }

    public static String getMoreInfoText(Context context) {
        return PreferencesManager.getInstance(context).getMoreInfoText();
    }

    /**
     * Wraps the whole input in one ClickableSpan. Empty input returns an empty SpannableString
     * with no span. A tap runs the callback with the visible text, then opens url through
     * openLink, then fires eventName if it is non-null.
     */
    public static SpannableString createClickableText(final Context context, final LinkifyClickCallback callback, final String inputString, final String url, final String eventName) {
        Log.i(TAG, "Url = " + url + ", inputString = " + inputString);
        SpannableString spannableString = new SpannableString(inputString);
        if (inputString.length() > 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback != null) {
                        callback.onLinkClicked(inputString);
                    }

                    openLink(context, url);
                    if (eventName != null) {
                        Calldorado.b(context, eventName);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                    super.updateDrawState(ds);
                    Log.d(TAG, "updateDrawState: ");
                    // The color is read from preferences on every draw pass, so a changed link
                    // color shows on the next redraw without rebuilding the span.
                    ds.setColor(getLinkColor(context));

                    // Links are drawn bold and without an underline, overriding the ClickableSpan
                    // defaults set by the super call.
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }, 0, inputString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Tries to get the app name of this app
     *
     * @param context Application context
     * @return the app name
     */
    public static String getAppName(Context context) {
        PackageManager pckManager = context.getPackageManager();
        ApplicationInfo applicationInformation = null;
        try {
            applicationInformation = pckManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to the literal "Unknown" when the package's own ApplicationInfo cannot be
        // found.
        return (String) (applicationInformation != null ? pckManager.getApplicationLabel(applicationInformation) : "Unknown");
    }

    public static int getPrimaryColor(Context context) {
        return PreferencesManager.getInstance(context).getPrimaryColor();
    }

    public static int getSecondaryColor(Context context) {
        return PreferencesManager.getInstance(context).getSecondaryColor();
    }

    // Maps the mobile country code of the CDMA home operator to a country code
    @SuppressLint("PrivateApi")
    private static String getCdmaCountryCode() {
        try {
            // android.os.SystemProperties is a hidden class, so its get method is reached by
            // reflection. Any failure, including a missing class, an invocation error or a
            // non-numeric prefix, lands in the catch and yields null.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            String homeOperator = (String)SystemProperties.getMethod("get", String.class).invoke((Object)SystemProperties, "ro.cdma.home.operator.numeric");
            int mcc = 0;

            // The first three digits of the numeric operator are taken as the country code. For
            // example, "310004" gives 310, which the switch maps to "US". An empty or shorter
            // value leaves mcc at 0, which falls to the default null.
            if (!TextUtils.isEmpty(homeOperator) && homeOperator.length() >= 3) {
                mcc = Integer.parseInt(homeOperator.substring(0, 3));
            }

            String MMC = null;

            switch (mcc) {
                case 310:
                case 311:
                case 312:
                case 316:
                    MMC = "US";
                    break;

                case 283:MMC = "AM";
                    break;

                case 255:MMC = "UA";
                    break;

                case 619:MMC = "SL";
                    break;

                case 634:MMC = "SD";
                    break;

                case 232:MMC = "AT";
                    break;

                case 204:MMC = "NL";
                    break;

                case 262:MMC = "DE";
                    break;

                case 247:MMC = "LV";
                    break;

                case 414:MMC = "MM";
                    break;

                case 455:MMC = "MO";
                    break;

                case 460:
                    MMC = "CN";
                    break;

                case 434:MMC = "UZ";
                    break;

                case 330:MMC = "PR";
                    break;

                case 450:MMC = "KR";
                    break;

                default:
                    MMC = null;
                    break;
            }
            // The result is uppercase or null. getCountryCode lowercases it and treats null as a
            // miss, then falls through to the locale.
            return MMC;
        } catch (Exception ignored) {
        }

        return null;
    }

    public static ThirdPartyList parseThirdPartyList(Intent intent) {

        if (intent != null) {
            // The extras class loader must be set before reading so ThirdParty objects can be
            // unparceled from the bundle.
            intent.setExtrasClassLoader(ThirdParty.class.getClassLoader());

            ArrayList<ThirdParty> parsableList =
                    intent.getParcelableArrayListExtra("EXTRA_THIRD_PARTY_LIST");

            ThirdPartyList parsedList = new ThirdPartyList();
            // A missing extra returns null, while a present but empty list returns an empty
            // ThirdPartyList. Callers can therefore tell these two cases apart.
            if (parsableList != null) {
                for (ThirdParty t : parsableList) {
                    parsedList.add(t);
                }
            } else {
                Log.e(TAG, "parseThirdPartyList parsable list is null!");
                return null;
            }
            return parsedList;
        } else {
            Log.e(TAG, "parseThirdPartyList intent is null!");
        }

        return null;
    }

    /**
     * Returns true at the first incoming entry whose name matches a stored entry, ignoring case,
     * but whose consent id or one of its three URLs differs. URLs are compared ignoring case.
     * Incoming entries with no stored counterpart do not count as changes, and a null or empty
     * incoming list returns false.
     */
    public static boolean compareThirdPartyListToLocal(OptinActivity optinActivity, ThirdPartyList thirdPartyList) {

        if (thirdPartyList == null || thirdPartyList.isEmpty()) {
            Log.e(TAG, "compareThirdPartyListToLocal: list is null or empty");
            return false;
        }

        // The stored list is restored from preferences on every call; each incoming entry is
        // compared against every stored one.
        ThirdPartyList localList = ThirdPartyList.restoreListFromPref(optinActivity);

        Log.d(TAG, "compareThirdPartyListToLocal: localList " + localList.toStringOneLiner());
        Log.d(TAG, "compareThirdPartyListToLocal: newThirdPartyList " + thirdPartyList.toStringOneLiner());

        // Check to see if anyone changed
        for (ThirdParty newTp : thirdPartyList) {

            for (ThirdParty localTp : localList) {
                if (newTp.getName().equalsIgnoreCase(localTp.getName())) {

                    if (newTp.getConsentId() != localTp.getConsentId()) {
                        Log.d(TAG, "compareThirdPartyListToLocal: we got new terms for " + newTp.getName());
                        return true;
                    }

                    if (!newTp.getUrls().getEula().equalsIgnoreCase(localTp.getUrls().getEula())) {
                        Log.d(TAG, "compareThirdPartyListToLocal: we got new eula url terms for " + newTp.getName());
                        return true;
                    }

                    if (!newTp.getUrls().getPartners().equalsIgnoreCase(
                            localTp.getUrls().getPartners())) {
                        Log.d(TAG, "compareThirdPartyListToLocal: we got new partner url terms for " + newTp.getName());
                        return true;
                    }

                    if (!newTp.getUrls().getPrivacyPolicy().equalsIgnoreCase(
                            localTp.getUrls().getPrivacyPolicy())) {
                        Log.d(TAG, "compareThirdPartyListToLocal: we got new PP url terms for " + newTp.getName());
                        return true;
                    }
                }
            }
        }

        // If we reach this point we haven't found any mismatches
        return false;

    }

    /**
     * Uses the same name matching and the same four change checks as compareThirdPartyListToLocal,
     * but returns the incoming entry rather than a boolean. It also picks an unchanged entry whose
     * stored copy is marked consent-later. The first match in incoming list order wins, and null
     * means no entry needs consent.
     */
    public static ThirdParty getThirdpartyThatNeedsConsent(Context context, ThirdPartyList thirdPartyList) {

        if (thirdPartyList == null || thirdPartyList.isEmpty()) {
            Log.e(TAG, "compareThirdPartyListToLocal: list is null or empty");
            return null;
        }

        ThirdPartyList localList = ThirdPartyList.restoreListFromPref(context);

        Log.d(TAG, "getThirdpartyThatNeedsConsent: localList " + localList.toStringOneLiner());
        Log.d(TAG, "getThirdpartyThatNeedsConsent: newThirdPartyList " + thirdPartyList.toStringOneLiner());

        // Check to see if anyone changed
        for (ThirdParty newTp : thirdPartyList) {

            for (ThirdParty localTp : localList) {
                if (newTp.getName().equalsIgnoreCase(localTp.getName())) {

                    if (newTp.getConsentId() != localTp.getConsentId()) {
                        Log.d(TAG, "getThirdpartyThatNeedsConsent: we got new terms for " + newTp.getName());
                        return newTp;
                    }

                    if (!newTp.getUrls().getEula().equalsIgnoreCase(localTp.getUrls().getEula())) {
                        Log.d(TAG, "getThirdpartyThatNeedsConsent: we got new eula url terms for " + newTp.getName());
                        return newTp;
                    }

                    if (!newTp.getUrls().getPartners().equalsIgnoreCase(
                            localTp.getUrls().getPartners())) {
                        Log.d(TAG, "getThirdpartyThatNeedsConsent: we got new partner url terms for " + newTp.getName());
                        return newTp;
                    }

                    if (!newTp.getUrls().getPrivacyPolicy().equalsIgnoreCase(
                            localTp.getUrls().getPrivacyPolicy())) {
                        Log.d(TAG, "getThirdpartyThatNeedsConsent: we got new PP url terms for " + newTp.getName());
                        return newTp;
                    }

                    // The consent-later flag is read from the stored copy, not the incoming one.
                    // An entry with unchanged terms is still returned if the user previously
                    // deferred it.
                    if (localTp.isConsentLater()) {
                        Log.d(TAG, "getThirdpartyThatNeedsConsent: we got consent later terms for " + newTp.getName());
                        return newTp;
                    }

                }
            }
        }

        // If we reach this point we haven't found any mismatches
        return null;

    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26, so on older releases this method does nothing and
        // notifications post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.reoptin_channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The ID must match the one passed to NotificationCompat.Builder in
            // sendPermissionNotification, or on API 26 and later the notification targets a
            // channel that does not exist.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Returns the page tag that still needs action, or null when the page is satisfied, when the
     * API level makes the check moot, or when the tag is unknown. Tags are matched ignoring case.
     */
    private static String checkPermissions(Activity applicationContext, String itemToCheck) {

        Log.d(TAG, "checkPermissions: for " + itemToCheck);

        if (WelcomePage.logTag.equalsIgnoreCase(itemToCheck)) {

            Log.d(TAG, "checkPermissions: " +
                    "shouldShowRationale = " +
                    ActivityCompat.shouldShowRequestPermissionRationale(applicationContext, Manifest.permission.READ_PHONE_STATE)
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The call log only counts when this app declares it, so apps without that
                // permission in their manifest are not held on the welcome page.
                boolean hasCallLogPermissionMissing = (
                        (isPermissionRequested(applicationContext, Manifest.permission.READ_CALL_LOG)) &&
                                (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
                );

                PreferencesManager pm = PreferencesManager.getInstance(applicationContext);

                // Runtime grants alone are not enough: the stored handled flags must also be set
                // before the welcome page is considered done.
                if ((ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                        || hasCallLogPermissionMissing
                        || !pm.isContactsPermissionHandled() || !pm.isPhonePermissionHandled()
                ) {
                    return itemToCheck;
                }
            } else {
                // Before Android 6 permissions are granted at install, so only the stored handled
                // flags decide.
                if (!isWelcomePermissionHandled(applicationContext)) {
                    return WelcomePage.logTag;
                }
            }
        } else if (LocationPage.logTag.equalsIgnoreCase(itemToCheck)) {
            Log.d(TAG, "checkPermissions: Location");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The decoded deny status is only logged; any missing coarse-location grant
                    // returns the location tag regardless.
                    OldPermission deniedPerm = getDeniedDoNotAskAgainStatus(applicationContext);
                    Log.d(TAG, "checkPermissions: " + deniedPerm.toString());
                    return itemToCheck;
                }
            }
        } else if (OverlayPage.logTag.equalsIgnoreCase(itemToCheck)) {
            Log.d(TAG, "checkOverlay");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Before Android 6 this branch is skipped and the overlay check returns null,
                // since that release has no runtime overlay permission check.
                if (Settings.canDrawOverlays(applicationContext)) {
                    Log.d(TAG, "checkOverlay: requestedOverlay 1 ");
                    return null;
                } else {
                    Log.d(TAG, "checkOverlay: requestedOverlay 2 ");
                    return itemToCheck;
                }
            }
        } else if (ChinesePage.TAG2.equalsIgnoreCase(itemToCheck)) {
            AutoStartPermissionHelper permissionHelper =
                    AutoStartPermissionHelper.getInstance(applicationContext);

            // The auto-start page is reported only when the helper says the device offers such a
            // setting and the preference to show it first is set. No grant state is checked here.
            if (permissionHelper.isAutoStartPermissionAvailable() &&
                    PreferencesManager.getInstance(applicationContext).isOptinCtaChineseFirst()) {
                return ChinesePage.TAG2;
            }
        }

        return null;
    }

    public static boolean arePermissionsGranted(Activity applicationContext) {
        // Checks run in page order and short-circuit. For example, a pending welcome page means
        // the location, overlay and auto-start checks are not evaluated. The result is true only
        // when all four return null.
        String nonGrantedPermission = checkPermissions(applicationContext, WelcomePage.logTag);
        if (nonGrantedPermission == null) {
            nonGrantedPermission = checkPermissions(applicationContext, LocationPage.logTag);
        }
        if (nonGrantedPermission == null) {
            nonGrantedPermission = checkPermissions(applicationContext, OverlayPage.logTag);
        }

        if (nonGrantedPermission == null) {
            nonGrantedPermission = checkPermissions(applicationContext, ChinesePage.TAG2);
        }

        return nonGrantedPermission == null;
    }

    public static SpannableStringBuilder highLightTextAndAddUrlPattern(final Context context, final LinkifyClickCallback callback, String input, LinkifyModel... clickablePatterns) {

        SpannableStringBuilder result = new SpannableStringBuilder(input);

        for (LinkifyModel c : clickablePatterns) {

            // The same marker is used as both the opening and the closing delimiter.
            String startPattern = c.getPattern();
            String endPattern = c.getPattern();

            // Pattern.quote makes the marker literal and the group is non-greedy. With input "Read
            // ##terms## now" and marker "##", group 1 is "terms", and the replacement yields "Read
            // terms now" with "terms" clickable.
            String regex = Pattern.quote(startPattern) + "(.*?)" + Pattern.quote(endPattern);
            // The matcher runs over the builder's current content, so each later model sees the
            // text already changed by earlier ones. Only the first occurrence per model is
            // replaced.
            Matcher m = Pattern.compile(regex).matcher(result);

            if (m.find()) {
                String matchedTextToHighlight = m.group(1);
                if (matchedTextToHighlight != null) {
                    SpannableString highlightedText = createClickableText(context,
                            callback, matchedTextToHighlight, c.getUrl(), c.getEventName());

                    // Now replace input 's matched substring with the SpannableString
                    result.replace(m.start(), m.end(), highlightedText);
                    Log.d(TAG, "highLightTextAndAddUrlPattern: success");
                } else {
                    Log.d(TAG, "highLightTextAndAddUrlPattern: matchedTextToHighlight == null");
                }
            } else {
                Log.d(TAG, "highLightTextAndAddUrlPattern: no match on " + regex + " found");
            }
        }

        return result;
    }

    /**
     * Shared by createNotificationChannel and the notification builder; changing it on one side
     * alone breaks the link between them.
     */
    public static String NOTIFICATION_CHANNEL_ID = "11443365";
    /**
     * Reused for every reminder, so a new post replaces the current one.
     */
    public static int NOTIFICATION_ID = 114234;

    public static void sendFirebaseEventIfPossible(Context context, String eventName, String optinProvider) {
        try {


            Intent intent = new Intent("custom_firebase_event");
            // The same action is queried here for targets and again inside
            // hasFirebaseEventReceiver for the gate.
            List<ResolveInfo> broadCastList = context.getPackageManager().queryBroadcastReceivers(intent, 0);

            if (hasFirebaseEventReceiver(context)) {
                Log.d(TAG, "sendFirebaseEventIfPossible()  eventName = " + eventName +  ", fullText = " + optinProvider);

                // One intent object is reused. The extras are rewritten and the component replaced
                // on each pass, so every matching receiver gets its own explicit broadcast.
                for (ResolveInfo info : broadCastList) {
                    ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                    intent.putExtra("eventName", eventName);
                    intent.putExtra("eventType", "firebase");
                    intent.putExtra("fullText", optinProvider);
                    intent.setComponent(componentName);
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppUpdate(Context context) {
        boolean result = false;

        try {

            // On a fresh install firstInstallTime equals lastUpdateTime, so any difference means
            // the package has been updated since install. A failed lookup leaves the result false.
            result = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).firstInstallTime != context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only sets flags, never clears them: isUpdate becomes true, and first usage is set when
        // not stored yet.
        if (result) {
            PreferencesManager pm = PreferencesManager.getInstance(context);
            pm.setIsUpdate(true);

            // On an update, the first usage flag is set when it was not stored yet

            if (!pm.isFirstUsageSet()) {
                pm.setFirstUsage(true);
            }
        }

        return result;
    }

    /**
     * True when the country code contains "us" and the default time zone ID contains "Los_Angeles"
     * or its display name contains "Pacific Standard Time". getDisplayName uses the default
     * locale. With checkIf set, the result comes from checkCaliforniaRegion, which reflects
     * earlier lookup responses.
     */
    public static boolean isCCPAUser(Context context, boolean checkIf) {
        // getCountryCode runs here for logging and again on the next line, so SIM, network and
        // locale are read twice per call.
        Log.d(TAG, "isCCPAUser: 123" + getCountryCode(context).toLowerCase().contains("us"));
        if (getCountryCode(context).toLowerCase().contains("us")) {

            TimeZone cal = TimeZone.getDefault();


            if(cal.getID().contains("Los_Angeles") || cal.getDisplayName().contains("Pacific Standard Time")) {

                // Without checkIf a match on country and time zone is enough; with it, the region
                // lookup flag decides.
                if(checkIf)
                    return checkCaliforniaRegion(context);
                return true;

            }


        }
        return false;
    }
}
