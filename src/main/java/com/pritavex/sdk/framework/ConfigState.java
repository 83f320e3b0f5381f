package com.pritavex.sdk.framework;

import java.util.Date;

/**
 * State interface for the configuration.
 *
 */
interface ConfigState extends SessionState
{

    /**
     * Configuration refreshed action.
     */
    String CONFIG_REFRESHED_ACTION = "TU: Configuration_Refreshed";

    /**
     * Configuration unchanged action.
     */
    String UNCHANGED_CONFIG_ACTION = "TU: UNCHANGED_CONFIGURATION";

    /**
     * Download success action.
     */
    String DOWNLOAD_SUCCESS_ACTION = "TU: DOWNLOAD_DSC_SUCCESS";

    /**
     * Empty string constant.
     */
    String EMPTY = "";

    /**
     * @return configuration value identified by given key.
     * @param key the key identifying the configuration value.
     */
    String getConfigValue(String key);

    /**
     * @return the config id.
     */
    String getConfigId();

    /**
     * @return the download date.
     */
    Date getDownloadDate();

    /**
     * Sets the last refresh time.
     *
     * @param refreshTime The timestamp of the current refresh.
     */
    void setRefreshTime(long refreshTime);

    /**
     * @return last refresh time.
     */
    long getRefreshTime();

    /**
     * Sets the last download time.
     *
     * @param downloadTime The timestamp of the current download.
     */
    void setDownloadTime(long downloadTime);

    /**
     * @return last download time.
     */
    long getDownloadTime();

}
