/*
 * Validates and obtains the SDK's deployment key on a background executor and reports the outcome
 * through local broadcasts. A key is checked in two stages: an offline check recomputes a hash
 * embedded in the key from its salt, its third segment and the app's package name, and only then
 * does an online GET to the deployment-key service confirm the key and return a signed expiry.
 * Registration is the other path: it POSTs the device id and API key and reads a new key from a
 * response header. A static error-code string, a cached last valid key and the last server time
 * are shared by every call, and the error code is sent with later key checks.
 */
package com.pritavex.sdk.framework;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

class Registration {
    /**
     * Carries one SdkInitConfig into a background key check; the request object is also the result
     * holder, receiving the success flag before it is optionally broadcast.
     */
    static class DeploymentKeyCheckRunnable implements Runnable {

        private SdkInitConfig request;

        protected DeploymentKeyCheckRunnable(SdkInitConfig request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Uses the application context so the check does not hold on to an activity; this runs
            // the full offline-then-online validation, which may block on the network.
            boolean result = checkDeploymentKey(request.getContext().getApplicationContext(),
                    request.getDeploymentToken());
            // The flag is set before broadcasting because the broadcast sends this same request
            // object as its extra.
            request.setSuccess(result);
            try {
                // Only requests built with shouldBroadcast true produce a local broadcast;
                // otherwise the caller sees the result only through the request's success flag.
                if (request.shouldBroadcast()) {
                    broadcastResult(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs registration off the calling thread and always broadcasts the request afterwards,
     * unless an exception escapes before that point.
     */
    static class RegistrationRunnable implements Runnable {
        private SdkInitConfig request;

        protected RegistrationRunnable(SdkInitConfig request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {

                String resultMessage = fetchDeploymentKey(request.getContext().getApplicationContext(),
                        request.getKey(), request.getReferrer());
                // fetchDeploymentKey returns the string form of TUException's not-set value on any
                // failure, so comparing against it is the only way success is told apart from a
                // real key.
                if (resultMessage.equals(String.valueOf(TUException.getNotSetValue()))) {
                    request.setSuccess(false);
                } else {
                    request.setSuccess(true);
                    request.setDeploymentKey(resultMessage);
                }
                // Broadcast happens on both success and failure, so receivers must check the
                // success flag rather than assume a key is present.
                broadcastRegistration(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String TAG = "TURegistration";

    /**
     * Sent unchanged as the security field of every registration POST.
     */
    private static final String SECURITY_VALUE = "SECURITY_VALUE_PLACEHOLDER";

    /**
     * Allowed skew between device clock and server clock in the online check: a difference of
     * 86400 seconds or more marks the reply as outside the time frame.
     */
    private static final int SECONDS_PER_DAY = 86400;
    /**
     * Last key that passed the online check and signature verification; together with the stored
     * expiration time it lets later checks skip the network.
     */
    private static String lastValidKey = "";
    /**
     * Taken from the uTimeSeconds header of the last passing reply, or 0 if that header was
     * missing, which then makes the clock-skew test fail.
     */
    private static long serverTime = 0;
    /**
     * Accumulated error codes, each recordError call appending to the previous value; it is
     * cleared on a successful key check or registration and sent in later check queries.
     */
    private static String errorCode = "";
    /**
     * Growth limit for errorCode: a new code is stored only while the current string is at most 41
     * characters long.
     */
    private static int maxErrorLength = 41;

    /**
     * A null referrer makes the registration request send the key as registrationKey instead of as
     * apiKey with package name and referrer.
     */
    protected static void registerKey(Application app, String apiKey) {
        registerKeyAsync(app, apiKey, null);
    }

    protected static void registerKeyWithReferrer(Application app, String apiKey, String referrer) {
        registerKeyAsync(app, apiKey, referrer);
    }

    /**
     * A missing stored key gives false at once with no network call; otherwise the full check
     * runs, which may remove or re-store the preference.
     */
    static  boolean isStoredKeyValid(Context context) {
        final String deploymentKey = SdkPreferences.readDefaultPref(context, "DeploymentKey");
        return deploymentKey != null && checkDeploymentKey(context, deploymentKey);
    }

    /**
     * Saved under the same DeploymentKey preference that isStoredKeyValid reads and
     * checkDeploymentKey removes.
     */
    static void storeDeploymentKey(Context context, String key) {
        SdkPreferences.writePref(context, "DeploymentKey", key);
    }

    /**
     * Stores the expiry in seconds since the epoch as text; write failures are logged and
     * swallowed, leaving the previous value in place.
     */
    static void storeExpirationTime(final Context context, final long expirationTime) {
        try {
            SdkPreferences.writePref(context,
                    "GetDKExpirationTime",
                    String.valueOf(expirationTime));
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.minCode, TAG, e.getMessage(), e);
        }
    }

    /**
     * Set to false on a passing online reply and to true on the "fail" branch that clears the
     * initialization SDK ids.
     */
    static void storeExpiredFlag(final Context context, final boolean expiration) {
        try {
            SdkPreferences.writePref(context,
                    "GetDKExpired",
                    String.valueOf(expiration));
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.minCode, TAG, e.getMessage(), e);
        }
    }

    /**
     * A missing preference, or any text other than "true" ignoring case, reads as not expired;
     * only a read that throws reports expired.
     */
    protected static boolean isStoredKeyExpired(Context context) {
        boolean expiredKey = false;
        try {
            String expiredKeyStr = SdkPreferences.readDefaultPref(context, "GetDKExpired");
            if (expiredKeyStr != null) {
                expiredKey = Boolean.valueOf(expiredKeyStr);
            }
        } catch (Exception e) {
            expiredKey = true;
        }
        return expiredKey;
    }

    /**
     * Missing, empty or unparseable values give 0, and since 0 is never at or after the current
     * time in seconds, the online check then cannot use its cache.
     */
    protected static long getStoredExpirationTime(Context context) {
        long replyExpirationTime;
        try {
            replyExpirationTime = 0;
            String expirationStr = SdkPreferences.readDefaultPref(context, "GetDKExpirationTime");
            if (expirationStr != null && !expirationStr.equals("")) {
                replyExpirationTime = Long.parseLong(expirationStr);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.minCode, TAG, e.getMessage(), e);
            replyExpirationTime = 0;
        }
        return replyExpirationTime;
    }

    /**
     * Sends the request itself as the extra, so receivers read the success flag from the same
     * SdkInitConfig the check filled in.
     */
    private static void broadcastResult(SdkInitConfig request) {
        Intent i = new Intent(StringKeys.getDkValidationComplete());
        i.putExtra(StringKeys.getDkValidationSuccessful(), request);
        LocalBroadcaster.getInstance(request.getContext().getApplicationContext()).send(i);
    }

    /**
     *
     * @param context the context to use.
     * @param deploymentKey - a deployment key to check.
     *
     * @return true if this deployment key represents a currently valid deployment.
     *
     * This method will check the value of a deployment key - potentially going back to the server
     * to see if this key represents an active and valid application.
     */
    protected static boolean checkDeploymentKey(Context context, String deploymentKey) {
        // The offline check runs first so a malformed or mismatched key never reaches the network;
        // such a key is also deleted from preferences, while a key that fails only online is left
        // stored.
        boolean isValid = false;
        if (!checkOfflineKey(context, deploymentKey)) {
            SdkPreferences.removePref(context, "DeploymentKey");
        } else {
            if (checkKeyOnline(context, deploymentKey, null)) {
                // A key that passes online is written back, so a key passed in by the caller
                // becomes the stored key.
                storeDeploymentKey(context, deploymentKey);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * @param app         to use to retrieve context.
     * @param deploymentKey - the string of the DK to check.
     * @param onCreate - boolean - true if background check comes from onCreate, false otherwise.
     *
     * @param shouldBroadcast - will broadcast results from DK retrieval locally.
     *
     * This method will start a background check of the deployment key
     */
    protected static void checkDeploymentKeyAsync(Application app,
                                                  String deploymentKey,
                                                  boolean onCreate,
                                                  boolean shouldBroadcast) {

        // The request carries the key to check and a null API key and referrer, the reverse of
        // what registerKeyAsync builds.
        SdkInitConfig request = new SdkInitConfig(app,
                deploymentKey,
                null,
                onCreate,
                shouldBroadcast,
                null);
        try {
            // Executor rejection or other failures are only printed; no result is set or broadcast
            // in that case.
            SdkState.getExecutor().execute(new DeploymentKeyCheckRunnable(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A key has the form salt-hash-tail: for "s1-AB12-t9" the hash of "s1", "t9" and the package
     * name must equal "AB12" ignoring case.
     */
    private static boolean checkOfflineKey(Context thisContext, String deploymentKey) {

        boolean match = false;
        try {
            if (deploymentKey == null) {
                // A null key records 6951 and returns straight away, so the 6757 code below is not
                // added.
                recordError(getErrorCode() + "6951 DK is null");
                return false;
            } else {
                // String.split drops trailing empty pieces, so "a-b-" yields two parts and records
                // 6851, while "a--c" yields three.
                String[] parts = deploymentKey.split("-");
                if (parts.length == 3) {
                    String salt = parts[0];
                    String expectedHash = parts[1];

                    // The package name is part of the hash, so a key is only accepted by the app
                    // it was issued for.
                    String actualHash = DeviceIdHasher.sha256Hex(salt, parts[2], thisContext.getPackageName());

                    if ((actualHash != null) && (expectedHash.toLowerCase().equals(actualHash.toLowerCase()))) {
                        match = true;
                    }
                } else {
                    recordError(getErrorCode() + "6851");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null hash result handled by the hasher, is logged here and
            // then treated as a mismatch below.
            Logger.log(LogLevel.WARNING.minCode, TAG, "Offline_DK_Check failed: " + e.getMessage(), e);
        }
        // Each mismatch appends 6757, so a key with the wrong part count leaves "6851 6757" in
        // errorCode when it started empty.
        if (!match) {
            recordError(getErrorCode() + " 6757");
            return false;
        }
        return true;
    }

    /**
     * A non-null URLString replaces the configured endpoint and its query string entirely; callers
     * in this class always pass null.
     */
    static boolean checkKeyOnline(Context thisContext,
                                  String deploymentKey,
                                  String URLString) {

        HttpsURLConnection urlConnect = null;
        InputStream inputStr = null;
        String streamReader = null;
        boolean valid = false;
        long expirationTime = 0;
        BufferedReader bufferedReader = null;
        try {
            // The cached path needs both the same key and an unexpired stored time: with stored
            // expiry 5000 and current time 4000 the key is valid without any request.
            expirationTime = getStoredExpirationTime(thisContext);
            long currentTime = System.currentTimeMillis() / 1000;
            if (lastValidKey.equals(deploymentKey) && (expirationTime >= currentTime)) {
                valid = true;
            } else {
                URL requestUrl;
                // The current errorCode is appended directly to the debug value, so past failures
                // reach the server with the next check.
                String queryString = "deploymentKey=" + deploymentKey +
                        "&credentialVersion=1&algorithmVersion=1&tutDebug=3" + errorCode;

                queryString += "&appVersion=" + UtilityFunctions.getVersionCode(thisContext);
                queryString += "&sdkVersion=" + ClientInfo.getSdkVersion();

                
                
               if (URLString == null) {
                    requestUrl = new URL(ConfigSettingsProvider.getInstance(thisContext)
                            .getDeploymentKeyUrl() + "?" + queryString);
                } else {
                    requestUrl = new URL(URLString);
                }
                
                URLConnection theUrlConnection = requestUrl.openConnection();
                theUrlConnection.setDoInput(true);
                theUrlConnection.setUseCaches(true);
                int status;
                // Both branches do the same work; the cast lets plain HTTP endpoints be used, such
                // as an http URL from configuration.
                if (theUrlConnection instanceof HttpsURLConnection) {
                    urlConnect = (HttpsURLConnection) theUrlConnection;
                    urlConnect.setRequestMethod("GET");

                    status = urlConnect.getResponseCode();

                    // For 4xx statuses the body is read from the error stream, so a 403 body is
                    // still scanned for "pass" and "fail" below.
                    if (status >= 400 && status <= 499) {
                        inputStr = urlConnect.getErrorStream();
                    } else {
                        inputStr = urlConnect.getInputStream();
                    }
                } else {
                    HttpURLConnection httpUrlConnection;
                    httpUrlConnection = (HttpURLConnection) theUrlConnection;
                    httpUrlConnection.setRequestMethod("GET");
                    status = httpUrlConnection.getResponseCode();
                    if (status >= 400 && status <= 499) {
                        inputStr = httpUrlConnection.getErrorStream();
                    } else {
                        inputStr = httpUrlConnection.getInputStream();
                    }
                }
                // The whole body is joined with line breaks removed before it is parsed and
                // searched.
                InputStreamReader isr = new InputStreamReader(inputStr, "UTF-8");
                bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                while ((streamReader = bufferedReader.readLine()) != null) {
                    sb.append(streamReader);
                }
                streamReader = sb.toString();

                // Typecast to JSON array, and then get a string representation without the brackets
                String savedSdkIds;

                try{
                    // A reply whose prioritizedSdkIds is ["a","b"] gives the text "a","b":
                    // toString produces the bracketed JSON and substring drops the first and last
                    // characters, keeping the quotes.
                    JSONObject reader = new JSONObject(streamReader);
                    JSONArray sdkJsonArray = (JSONArray) reader.get("prioritizedSdkIds");
                    String sdkIdStr = sdkJsonArray.toString();
                    savedSdkIds = sdkIdStr.substring(1,sdkIdStr.length() - 1);
                }catch(Exception e){
                    // When the body is not JSON or lacks the array, the stored initialization id
                    // list is copied into the priority list instead.
                    savedSdkIds = SdkPreferences.readPrefFromFile(thisContext, SdkPreferences.getMultiSdkPrefsFileName(thisContext),
                            "InitializationSDKIdList");
                }
                // The priority list is rewritten and refreshed on every network check, whether the
                // key later passes or fails.
                SdkPreferences.writePrefToFile(thisContext, SdkPreferences.getMultiSdkPrefsFileName(thisContext),
                        "PrioritySDKIdList", savedSdkIds);
                SdkPreferences.refreshSdkIds(thisContext);
                // Pass and fail are decided by searching for the substrings anywhere in the body,
                // not by a parsed field.
                if (streamReader.contains("pass")) {
                    SdkPreferences.setLastSdkFailTime(thisContext,"");
                    storeExpiredFlag(thisContext, false);
                    String srvTime = theUrlConnection.getHeaderField("uTimeSeconds");
                    if (srvTime != null) {
                        // A non-numeric header throws NumberFormatException, which ends in the
                        // general catch with valid false and no error code recorded.
                        serverTime = Long.parseLong(srvTime);
                    } else {
                        serverTime = 0;
                    }
                    boolean overExpiration = false;
                    boolean withinTimeFrame = false;
                    String saltTimeStamp = theUrlConnection.getHeaderField("uTimeSecondsSalt");
                    if (saltTimeStamp != null) {
                        // The salt header holds a Base64 expiry in seconds; with no header, both
                        // flags stay false, so a 200 reply still fails with 5197 unless the status
                        // is 403.
                        String decodedSalt = new String(Base64Codec.decode(saltTimeStamp), "UTF-8");
                        expirationTime = Long.parseLong(decodedSalt);
                        currentTime = System.currentTimeMillis() / 1000;
                        if (expirationTime < currentTime) {
                            overExpiration = true;
                        } else {
                            overExpiration = false;
                        }
                        // With serverTime 100000 and a device time of 190000 the gap is 90000, not
                        // under 86400, so the reply is rejected with 5197.
                        if (Math.abs(currentTime - serverTime) < SECONDS_PER_DAY) {
                            withinTimeFrame = true;
                        } else {
                            withinTimeFrame = false;
                        }
                    }
                    // Only a 200 reply with an unexpired, in-window timestamp goes on to signature
                    // verification; the branches below pick one error code in the order 403,
                    // expired, skew, other.
                    if (status == HttpsURLConnection.HTTP_OK && overExpiration == false && withinTimeFrame) {
                        String bytesystemcode = theUrlConnection.getHeaderField("Signature");
                        String body = streamReader;
                        // The body, the key, the raw salt header and the Signature header are all
                        // passed to the verifier; only a verified reply updates the cache and
                        // stored expiry.
                        if (CertificateVerifier.verifyDeployment(body, deploymentKey, saltTimeStamp, bytesystemcode)){
                            valid = true;
                            lastValidKey = deploymentKey; // cache the validated key
                            errorCode = "";
                            storeExpirationTime(thisContext, expirationTime);
                        } else {
                            recordError(getErrorCode() + "9518");
                            valid = false;
                        }
                    } else if (status == 403) {
                        // A 403 is tested before the timestamp checks, so it records 5112 even
                        // when the timestamp would also fail.
                        valid = false;
                        Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Server Error 403", null);
                        recordError(getErrorCode() + "5112");
                    } else if (overExpiration) {
                        valid = false;
                        Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Timestamp Expired", null);
                        recordError(getErrorCode() + "4896");
                    } else if (!withinTimeFrame) {
                        valid = false;
                        Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Delta Timestamp Error", null);
                        recordError(getErrorCode() + "5197");
                    } else {
                        valid = false;
                        Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Unknown Server Error with response " + status, null);
                        recordError(getErrorCode() + "4898");
                    }
                    inputStr.close();
                } else if(streamReader.contains("fail") && SdkPreferences.getInitializationSdkIds(thisContext).size() > 1)
                {
                    valid = false;
                    storeExpiredFlag(thisContext, true);
                    // Milliseconds are stored as the fail time, while the pass branch resets it to
                    // an empty string.
                    SdkPreferences.setLastSdkFailTime(thisContext, String.valueOf(System.currentTimeMillis()));
                    SdkPreferences.setInitializationSdkIds(thisContext, new ArrayList<String>());
                    SdkPreferences.refreshSdkIds(thisContext);
                    recordError(getErrorCode() + "9508");
                }
                else{
                    valid = false;
                    recordError(getErrorCode() + "9508");
                }
            }
        } catch (MalformedURLException e) {
    		// Each exception type records its own code, except the general catch below, which only
    		// logs.
    		Logger.log(LogLevel.WARNING.minCode, TAG, "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "5636");
            valid = false;
        } catch (java.net.UnknownHostException e) {
            Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "5651");
            valid = false;
        } catch (java.io.IOException e) {
            Logger.log(LogLevel.INFO.maxCode, TAG, "Deployment Key Check Unknown Server Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "5668");
            valid = false;
        } catch (TUException e) {
    		Logger.log(LogLevel.WARNING.minCode, TAG, "Deployment Key Check Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "5686");
            valid = false;
        } catch (Exception e) {
    		Logger.log(LogLevel.ERROR.minCode, TAG, "Exception in DK Check: " + e.getMessage(), e);
            valid = false;
        } finally {
            // Only the reader is closed here; the connection is not disconnected in this method.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
    				Logger.log(LogLevel.WARNING.minCode, TAG, "DK Check Error while closing BR: " + e.getMessage(), e);
                }
            }
        }

        return valid;
    }

    /**
     *
     * @param app - the application context to use
     * @param apiKey - the api key associated with the application
     */
    private static void registerKeyAsync(Application app,
                                         String apiKey,
                                         String referrer) {

        // Registration requests never broadcast through broadcastResult; RegistrationRunnable uses
        // broadcastRegistration instead.
        SdkInitConfig request = new SdkInitConfig(app,
                null,
                apiKey,
                false,
                false,
                referrer);

        try {
            SdkState.getExecutor().execute(new RegistrationRunnable(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param apiKey - the api key associated with the app
     *
     * @param context - the context to use for getting the device id, package name and app version.
     *
     * @return the value of the deployment key string.
     */
    static String fetchDeploymentKey(final Context context, final String apiKey,
                                     String referrer) {

        HttpURLConnection urlConnect = null;
        OutputStream writer = null;
        BufferedWriter outStreamReader = null;
        String response = "";

        boolean success = false;

        try {
            // The protocol decides the cast, so an https URL gets an HttpsURLConnection and any
            // other scheme the plain HTTP type.
            URL urlToRequest = new URL(ConfigSettingsProvider.getInstance(context).getRegistrationUrl());
            if(urlToRequest.getProtocol().toLowerCase().equals("https")) {
                urlConnect = (HttpsURLConnection) urlToRequest.openConnection();
            } else {
                urlConnect = (HttpURLConnection) urlToRequest.openConnection();
            }

            urlConnect.setDoInput(true);
            urlConnect.setDoOutput(true);
            urlConnect.setUseCaches(false);
            // Both timeouts are 10 seconds; a timeout throws an IOException subclass and records
            // 1868.
            urlConnect.setConnectTimeout(10000);
            urlConnect.setReadTimeout(10000);

            urlConnect.setRequestMethod("POST");
            String postVariables = "deviceid=" + DeviceIdUtil.getDeviceId(context);


            // With a referrer the key goes as apiKey along with package name, referrer and os;
            // without one it goes as registrationKey.
            if (referrer != null) {
                
                
                postVariables += "&apiKey=" + apiKey + "&packageName=" + context.getPackageName() + "&referrer="
                        + referrer + "&os=android";
            } else {
                
                

                postVariables += "&registrationKey=" + apiKey;
            }

            postVariables += "&security=" + SECURITY_VALUE;

            postVariables += "&appVersion=" + UtilityFunctions.getVersionCode(context);
            postVariables += "&sdkVersion=" + ClientInfo.getSdkVersion();

            writer = urlConnect.getOutputStream();
            outStreamReader = new BufferedWriter(new OutputStreamWriter(writer, "UTF-8"));
            outStreamReader.write(postVariables);

            // Closing the writer sends the form body before connect and getResponseCode read the
            // reply.
            outStreamReader.close();
            writer.close();

            urlConnect.connect();
            final int status = urlConnect.getResponseCode();


            if (status == HttpsURLConnection.HTTP_OK) {
                // The new key comes from a response header, not the body; the body stream is
                // opened only to be closed.
                response = urlConnect.getHeaderField("TUTELA-DEPLOYMENTKEY");
                // Three alphanumeric groups joined by two hyphens, each possibly empty: "a1-b2-c3"
                // and "--" both match, "a1-b2" does not.
                if (response.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
                    success = true;
                    errorCode = "";
                } else {
                    recordError(getErrorCode() + "1808");
                    success = false;
                }
                final InputStream inputStr = urlConnect.getInputStream();
                inputStr.close();
            } else if (status == 403) { // server sending a 403
                recordError(getErrorCode() + "5103");
                success = false;
                final InputStream inputStr = urlConnect.getErrorStream();
                inputStr.close();
            } else { // other server error
                Logger.log(LogLevel.WARNING.minCode,
                        TAG,
                        "Registration Error Unknown server error:" + status,
                        null);
                recordError(getErrorCode() + "5177");
                success = false;
                final InputStream inputStr = urlConnect.getErrorStream();
                inputStr.close();
            }

        } catch (MalformedURLException e) {
    		Logger.log(LogLevel.DEBUG.minCode, TAG, "Registration Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "1836");
            success = false;
        } catch (UnknownHostException e) {
            Logger.log(LogLevel.DEBUG.minCode, TAG, "Registration Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "1851");
            success = false;
        } catch (IOException e) {
    		Logger.log(LogLevel.DEBUG.minCode, TAG, "Registration Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "1868");
            success = false;
        } catch (Exception e) {
    		Logger.log(LogLevel.DEBUG.minCode, TAG, "Registration Error: " + e.getMessage(), e);
            recordError(getErrorCode() + "1869");
            success = false;
        } finally {

            if (urlConnect != null) {
                try {
                    urlConnect.disconnect();
                } catch (Exception e) {
    				Logger.log(LogLevel.WARNING.minCode, TAG, e.getMessage(), e);
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
    				Logger.log(LogLevel.WARNING.minCode, TAG, e.getMessage(), e);
                }
            }

            if (outStreamReader != null) {
                try {
                    outStreamReader.close();
                } catch (Exception e) {
    				Logger.log(LogLevel.WARNING.minCode,
                            TAG,
                            "Error while retrieving DK: " + e.getMessage(), e);
                }
            }
        }

        // Every failure path, caught or not, replaces the response with the not-set value the
        // runnable tests for.
        if (success == false) {
            response = String.valueOf(TUException.getNotSetValue());
        }
        return response;
    }

    /**
     * Sent for every registration attempt, success or not, with the request carrying the flag and
     * any new key.
     */
    private static void broadcastRegistration(SdkInitConfig request) {
        Intent i = new Intent(StringKeys.getDeploymentKeyCallbackReceived());
        i.putExtra(StringKeys.getDeploymentKeySuccess(), request);
        LocalBroadcaster.getInstance(request.getContext().getApplicationContext()).send(i);
    }

    private static String getErrorCode() {
        return errorCode;
    }

    /**
     * The caller passes getErrorCode() plus a new code, so codes accumulate; once the stored
     * string is over 41 characters, later codes are logged but no longer stored until it is
     * cleared.
     */
    private static void recordError(String theErrorCode) {
        Logger.log(LogLevel.WARNING.minCode,
                TAG,
                "Token check failed with errorCode " + theErrorCode,
                null);
        if (errorCode.length() <= maxErrorLength) {
            errorCode = theErrorCode;
        }
    }

    /**
     * Resets the shared error string so the next key check query carries no earlier codes.
     */
    protected static void clearErrorCode() {
        errorCode = "";
    }
}
