/*
 * Downloads a signed deployment configuration, checks it, and stores its top-level entries for
 * lookup by key. ConfigFetcher requests the server URL and parses the timestamp, salt and split
 * signature headers into DscHeaders. It then rejects stale or expired responses, verifies the body
 * with CertificateVerifier and persists the expiry and signature on success. setRunning runs one
 * refresh: download, parse into a map, write the entries to the SettingsStore, record the time in
 * MetaTracker and broadcast the outcome. markStarted schedules that refresh on a single-thread
 * timer that only downloads once the stored expiry has passed, and markStopped shuts the timer
 * down.
 */
package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class UpdateManagerImpl implements ConfigState {
    /**
     * Holds one response's parsed headers; the header date and the expiry are Unix seconds,
     * compared against the clock divided by 1000.
     */
    public static final class DscHeaders {

        protected DscHeaders() {
        }

        Long headerDate;
        String salt;
        String signature;

        Long expiryDate;

        Long getHeaderDate() {
            return this.headerDate;
        }

        void setHeaderDate(Long headerDate) {
            this.headerDate = headerDate;
        }

        String getSalt() {
            return this.salt;
        }

        void setSalt(String salt) {
            this.salt = salt;
        }

        String getSignature() {
            return this.signature;
        }

        void setSignature(String signature) {
            this.signature = signature;
        }

        Long getExpiryDateValue() {
            return this.expiryDate;
        }

        void setExpiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
        }
    }

    /**
     * Persists a millisecond timestamp string under META_KEY in the SettingsStore.
     */
    static class MetaTracker {
        private static final String META_KEY = "updateManagerMeta";
        private static final String EXPIRY_KEY = "updateManagerExpiry";
        private final SettingsStore settingsStore;

        MetaTracker(SettingsStore settingsStoreIn){
            this.settingsStore = settingsStoreIn;
        }

        /**
         * A missing or empty value yields the epoch; a non-numeric value throws
         * NumberFormatException.
         */
        private Date getExpiryDate() {
            String storedDate = this.settingsStore.getSetting(META_KEY);
            Date ret = new Date(0);

            if (null != storedDate && !storedDate.isEmpty()) {
                long storedTime = Long.parseLong(storedDate);
                ret = new Date(storedTime);
            }


            return ret;
        }

        private void saveCurrentTime() {
            Long curTime = Long.valueOf(System.currentTimeMillis());
            String curTimeString = Long.toString(curTime.longValue());
            this.settingsStore.putSetting(META_KEY, curTimeString);
        }

        /**
         * Writes "0", after which getExpiryDate and getStartedAt return the epoch.
         */
        private void resetMeta() {
            Long curTime = 0L;
            String curTimeString = Long.toString(curTime.longValue());
            this.settingsStore.putSetting(META_KEY, curTimeString);
        }
    }

    /**
     * Fetches and validates one configuration response; every failure path returns the empty
     * string, which parseConfigEntries treats as invalid.
     */
    static class ConfigFetcher {
        private final Context context;
        private final String deploymentKey;
        private static final int MAX_AGE_SECONDS = 86400;
        private TestRequestHandler httpClient;



        ConfigFetcher(String deploymentKeyIn, Context contextIn) {
            this.httpClient = DownloaderProvider.getDownloader();
            this.deploymentKey = deploymentKeyIn;
            this.context = contextIn;
        }

        /**
         * Returns the body only after the response clears three gates: the expiry has not passed,
         * the server date is within 86400 seconds of the local clock, and the signature check
         * passes. For example, a server date 90000 seconds behind the clock fails the second gate,
         * and so does a null uTimeSeconds value, which becomes 0.
         */
        String downloadConfig(MetaTracker metaTrackerIn) {
            String ret = "";
            try {
                URL dsConfigUrl = buildUrl();

                // A null client is replaced from DownloaderProvider unless context is null, in
                // which case nothing is requested.
                if (null == this.httpClient) {
                    if(null == this.context){
                        return ret;
                    }
                    this.httpClient = DownloaderProvider.getDownloader();
                }

                HttpResponse response = this.httpClient.sendRequest(dsConfigUrl);

                if (null == response) {
                    Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Downloading DSC config failed #1.", null);
                    return ret;
                }

                String body = response.getBodyString();

                // A missing required header, or a non-numeric date or expiry, throws inside
                // parsing; the exception is caught below and the empty string is returned.
                DscHeaders headers = parseResponseHeaders(response.getHeaders());

                boolean isExpired = (headers.getExpiryDateValue().longValue() < System.currentTimeMillis() / 1000L);

                boolean isUpdatable = Math.abs(System.currentTimeMillis() / 1000L - headers.getHeaderDate().longValue()) < 86400L;

                if (isExpired || !isUpdatable) {
                    if (isExpired) {
                        Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", "DSC Download Timestamp Expired", null);
                    } else {
                        Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", "DSC Download Check Delta Timestamp Error", null);
                    }
                    return ret;
                }

                String salt = headers.getSalt();
                String signature = headers.getSignature();

                // The server signals that no configuration exists with this exact body text, which
                // is not signature-checked.
                if (!body.equals("Deployment Configuration Not Available.")) {

                    // Expiry (in seconds) and signature are saved only after verification.
                    // getDownloadDate and getConfigId read them back, and setRunning compares the
                    // signature to detect an unchanged config.
                    if (CertificateVerifier.verifyConfig(this.context, this.deploymentKey, body, salt, signature)) {
                        SdkPreferences.writePref(this.context, "LastDSCExpiryTime", String.valueOf(headers.getExpiryDateValue()));
                        SdkPreferences.writePref(this.context, "LastSuccessfulDSCSignature", signature);
                        ret = body;
                    } else {
                        Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Downloaded DSC failed security check.", null);
                    }
                } else {
                    Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Deployment Configuration Not Available.", null);
                    return ret;
                }

            } catch (Exception e) {
                Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", "DSC Download Check  Error: " + e.getMessage(), e);
                return ret;
            }

            return ret;
        }

        /**
         * Builds the request URL from the configured server URL, the deployment key with "_5"
         * appended as the token, and fixed credential and algorithm versions of 1; a malformed
         * result is logged and null is returned.
         */
        private URL buildUrl() {
            StringBuilder urlBuilder = new StringBuilder();
            ConfigSettings configSettings = ConfigSettingsProvider.getInstance(this.context);

            urlBuilder.append(configSettings.getServerUrl()).append("?token=")
                    .append(this.deploymentKey)
                    .append("_5")
                    .append("&credentialVersion=")
                    .append(1)
                    .append("&algorithmVersion=")
                    .append(1);

            try {
                URL url = new URL(urlBuilder.toString());
                return url;
            } catch (Exception e) {
                Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", e.getMessage(), e);
                return null;
            }
        }
    }


    private static final String logTag = "TUUpdateManagerImpl";

    private static final int credentialVersion = 1;

    private static final int algorithmVersion = 1;

    /**
     * Timer period in seconds (3600, so hourly), used when no refresh time has been set.
     */
    static long defaultRefreshInterval = 3600L;

    /**
     * Initial timer delay in seconds, paired with defaultRefreshInterval.
     */
    private static long defaultInitialDelay = 0L;

    /**
     * readLock guards key lookups, refreshLock serializes refresh cycles and schedulerLock guards
     * starting and stopping the timer. The three locks are independent, so a lookup can run during
     * a refresh.
     */
    private static final Object readLock = new Object();

    private static final Object refreshLock = new Object();
    private ConfigFetcher configFetcher;
    private Context context;
    private final LocalBroadcaster localBroadcaster;
    private final SettingsStore keyValueStore;
    private final MetaTracker metaTracker;
    private static final Object schedulerLock = new Object();

    private ScheduledExecutorService scheduler = null;
    /**
     * Both are zero until set. A zero refreshTime makes markStarted use the defaults, and
     * initialDelay is only used together with a nonzero refreshTime.
     */
    private long refreshTime = 0L;
    private long initialDelay = 0L;


    UpdateManagerImpl(Context con) {
        this.context = con;
        this.keyValueStore = new SharedPreferencesStore(this.context);
        String deploymentKey = SdkPreferences.getDeploymentKey(this.context);
        this.configFetcher = new ConfigFetcher(deploymentKey, this.context);

        this.localBroadcaster = LocalBroadcaster.getInstance(this.context);
        this.metaTracker = new MetaTracker(this.keyValueStore);

        // No scheduler exists yet, so this stop does nothing and the instance starts idle.
        markStopped();
    }


    /**
     * Turns raw JSON into pairs of top-level key and JSON text. Text not starting with "{" is
     * rejected, and every top-level value must itself be an object. Any failure clears the map:
     * {"a":{"x":1},"b":2} fails on "b" and yields an empty map, so partial configs are never
     * stored.
     */
    private Map<String, String> parseConfigEntries(String rawConfig) {
        Map<String, String> mappedEntries = new HashMap<String, String>();

        if (isInvalidConfig(rawConfig)) {
            Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Invalid DSC configuration. Result is:[" + rawConfig + "]", null);
            return mappedEntries;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rawConfig);

            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = jsonObject.getJSONObject(key).toString();
                mappedEntries.put(key, value);
            }

        } catch (Exception originalException) {

            Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", "Problem pulling top-level keys out of raw configuration.", originalException);
            mappedEntries.clear();
        }

        return mappedEntries;
    }

    private boolean isInvalidConfig(String rawConfig) {
        return (null == rawConfig) || (rawConfig.isEmpty()) || !rawConfig.startsWith("{");
    }

    @Override
    public String getConfigValue(String key) {
        synchronized (readLock) {
            return this.keyValueStore.getSetting(key);
        }
    }

    /**
     * Runs one synchronous refresh cycle under refreshLock.
     */
    @Override
    public void setRunning(boolean broadcastOnRefresh) {
        synchronized (refreshLock) {
            // Read before downloading, because a verified download overwrites the stored
            // signature.
            String existingConfigSignature = getConfigId();

            // Recreates the fetcher with the current deployment key if it is missing; with no
            // context, the refresh is abandoned without a broadcast.
            if (null == this.configFetcher) {
                if (null == this.context) {
                    return;
                }

                String deploymentKey = SdkPreferences.getDeploymentKey(context);
                this.configFetcher = new ConfigFetcher(deploymentKey, context);
            }

            String newRawConfig = this.configFetcher.downloadConfig(this.metaTracker);
            Map<String, String> newConfig = parseConfigEntries(newRawConfig);

            if (!newConfig.isEmpty()) {
                this.keyValueStore.commitSettings();

                this.metaTracker.saveCurrentTime();

                for (Map.Entry<String, String> entry : newConfig.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    this.keyValueStore.putSetting(key, value);
                }

                String newConfigSignature = getConfigId();

                // Unchanged means the new signature equals the one read before the download; a
                // null new signature counts as changed.
                boolean existingConfigUnchanged = ((null != newConfigSignature) && newConfigSignature.equals(existingConfigSignature));

                // Success is broadcast only when requested, but a failed download is always
                // broadcast with both flags false.
                if (broadcastOnRefresh) {
                    broadcastRefresh(true, existingConfigUnchanged);
                }
            } else {
                broadcastRefresh(false, false);

                Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Refresh configuration did not replace local, due to no configuration downloaded.", null);
            }
        }
    }

    private void broadcastRefresh(boolean downloadedConfig, boolean unchangedConfig) {
        this.localBroadcaster.sendBroadcast(buildRefreshIntent(downloadedConfig, unchangedConfig));
    }

    private Intent buildRefreshIntent(boolean downloadedDsc, boolean unchangedConfig) {
        Intent refreshIntent = new Intent("TU: Configuration_Refreshed");

        refreshIntent.putExtra("TU: UNCHANGED_CONFIGURATION", unchangedConfig);
        refreshIntent.putExtra("TU: DOWNLOAD_DSC_SUCCESS", downloadedDsc);
        return refreshIntent;
    }

    @Override
    public void markStarted() {
        synchronized (schedulerLock) {
            try {
                if (!isRunning()) {
                    // Each tick downloads only after the stored expiry instant. With no stored
                    // expiry, getDownloadDate returns the epoch, so the first tick downloads.
                    Runnable downloadConfigRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(LogLevel.INFO.minCode, "TUUpdateManagerImpl", "Expiry Time: " + getDownloadDate(), null);
                            Date now = new Date();
                            if (now.after(getDownloadDate())) {
                                setRunning(true);
                            }
                        }
                    };

                    this.scheduler = Executors.newScheduledThreadPool(1);
                    long refreshTime = defaultRefreshInterval;
                    long initalPeriod = defaultInitialDelay;
                    // A nonzero refreshTime replaces both the period and the delay: refresh 600
                    // with download time 30 first runs after 30 s and then every 600 s. A negative
                    // period makes scheduleAtFixedRate throw IllegalArgumentException, which the
                    // generic catch logs.
                    if (getRefreshTime() != 0L) {
                        refreshTime = getRefreshTime();
                        initalPeriod = getDownloadTime();
                    }
                    if ((this.scheduler != null) && (!this.scheduler.isShutdown())) {
                        this.scheduler.scheduleAtFixedRate(downloadConfigRunnable, initalPeriod, refreshTime, TimeUnit.SECONDS);
                    }
                }
            } catch (RejectedExecutionException rejectedException) {
                Logger.log(LogLevel.WARNING.minCode, "TUUpdateManagerImpl", "Error while scheduling Runnable in esTimer.", rejectedException);
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR.minCode, "TUUpdateManagerImpl", "Error while starting DSC periodic updater.", e);
            }
        }
    }

    @Override
    public long getRefreshTime() {
        return this.refreshTime;
    }


    @Override
    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    @Override
    public long getDownloadTime() {
        return this.initialDelay;
    }

    @Override
    public void setDownloadTime(long downloadTime) {
        this.initialDelay = downloadTime;
    }

    /**
     * shutdownNow interrupts a running refresh and drops queued runs; afterwards isRunning is
     * false, so markStarted builds a fresh scheduler.
     */
    @Override
    public void markStopped() {
        synchronized (schedulerLock) {
            if (isRunning()) {
                this.scheduler.shutdownNow();
            }
        }
    }

    @Override
    public boolean isRunning() {
        return (this.scheduler != null) && (!this.scheduler.isShutdown());
    }

    /**
     * Returns the time MetaTracker stored at the last successful refresh, or the epoch when none
     * is stored or after resetState.
     */
    @Override
    public Date getStartedAt() {
        return metaTracker.getExpiryDate();
    }

    @Override
    public void resetState() {
        metaTracker.resetMeta();
    }

    /**
     * Header lists are read at index 0. The signature is joined from Signature0, Signature1 and so
     * on up to the first missing index, so "ab" and "cd" give "abcd".
     */
    private static DscHeaders parseResponseHeaders(Map<String, List<String>> responseHeaders) throws UnsupportedEncodingException {
        DscHeaders parsedHeaders = new DscHeaders();

        if (responseHeaders.get("uTimeSeconds").get(0) != null) {
            parsedHeaders.setHeaderDate(Long.valueOf((String) responseHeaders.get("uTimeSeconds").get(0)));
        } else {
            parsedHeaders.setHeaderDate(0L);
        }

        String salt = (String) responseHeaders.get("uTimeSecondsSalt").get(0);
        parsedHeaders.setSalt(salt);

        if (salt != null) {
            // the salt header carries the encoded expiry time in seconds
            String expiryDate = new String(Base64Codec.decode(salt), "UTF-8");
            parsedHeaders.setExpiryDate(Long.valueOf(expiryDate));
        } else {
            parsedHeaders.setExpiryDate(0L);
        }

        // the signature is split across the numbered Signature headers
        StringBuilder signatureBuilder = new StringBuilder();

        int index = 0;
        while (responseHeaders.containsKey("Signature" + String.valueOf(index))) {
            String signature = responseHeaders.get("Signature" + String.valueOf(index)).get(0);
            if (signature != null) {
                signatureBuilder.append(signature);
                index++;
            }
        }

        parsedHeaders.setSignature(signatureBuilder.toString());
        return parsedHeaders;
    }

    @Override
    public String getConfigId() {
        return SdkPreferences.readDefaultPref(this.context, "LastSuccessfulDSCSignature");
    }

    /**
     * The stored expiry is in seconds and is scaled to milliseconds, so 1700 becomes
     * Date(1700000); an unset value gives the epoch.
     */
    @Override
    public Date getDownloadDate() {
        String unixTimestampString = SdkPreferences.readDefaultPref(this.context, "LastDSCExpiryTime");

        if (unixTimestampString == null) {
            return new Date(0L);
        }
        long unixTimestamp = Long.parseLong(unixTimestampString);
        return new Date(unixTimestamp * 1000L);
    }
}
