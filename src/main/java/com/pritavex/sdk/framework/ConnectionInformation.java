/*
 * Reads the device's connection state from Android's ConnectivityManager, TelephonyManager and
 * WifiManager and turns it into plain values: a technology enum and its category, operator names,
 * MCC/MNC pairs, Wi-Fi BSSID, SSID and frequency, cell identity, and signal metrics packed into
 * Bundles. All methods are static and the class keeps no mutable state of its own; the shared
 * inputs come from other classes, such as TelephonyStateListener's last SignalStrength,
 * ConnectivityReceiver's cached Wi-Fi values and the cached Wi-Fi-state permission flag. Most
 * getters fall back in stages: registered CellInfo entries first, then TelephonyManager or the
 * last SignalStrength, and finally the getNotSetValue() or getHalfNotSetValue() markers rather
 * than an exception. getSignalBundle is the main signal entry point and sends each request to the
 * Wi-Fi path, to getCellSignalBundle, to the LTE path or to getRssi.
 */
package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Static helper with no instance fields. The two markers from TUException are used throughout:
 * getHalfNotSetValue() for a value that does not apply on the path taken or that is still at its
 * starting value, and getNotSetValue() for a value that was looked for and not obtained.
 */
class ConnectionInformation {

    private static final String TAG = "TUConnectionInformation";

    /* ============= TECHNOLOGY CLASSES ====================== */
    protected static final int TECH_UNKNOWN = 0;
    /**
     * Technology categories returned by getTechCategory and stored as CellInfo2 tech classes.
     * validateTech compares a caller's category against these same numbers, so the values must
     * stay in step with what callers pass in.
     */
    protected static final int TECH_2G = 1;
    protected static final int TECH_3G = 2;
    protected static final int TECH_4G = 3;
    protected static final int TECH_CDMA = 4;

    /* ============= CONSTANTS ====================== */
    private static final int UNAVAILABLE = 0x0FFFFFFF;

    /* ============= TECHNOLOGY METHODS ====================== */
    protected static NetworkType toTechnology(int networkType) {
        // Maps a TelephonyManager NETWORK_TYPE_* code to NetworkType. Codes outside the listed set
        // become UNKNOWN, and so does 0 (NETWORK_TYPE_UNKNOWN). Callers pass 0 when there is no
        // active NetworkInfo, and getNetworkTypeForSim returns 0 on failure, so both cases end in
        // UNKNOWN.
        NetworkType tech;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                tech = NetworkType.XRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                tech = NetworkType.CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                tech = NetworkType.EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                tech = NetworkType.EVDO0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                tech = NetworkType.EVDOA;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                tech = NetworkType.GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                tech = NetworkType.HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                tech = NetworkType.HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                tech = NetworkType.HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                tech = NetworkType.HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                tech = NetworkType.IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                tech = NetworkType.LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                tech = NetworkType.EVDOB;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                tech = NetworkType.EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                tech = NetworkType.UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                tech = NetworkType.UNKNOWN;
                break;
            default:
                // The GSM, TD_SCDMA and IWLAN constants are only referenced when the running API
                // level is at least N_MR1. On older devices those codes fall through to UNKNOWN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            tech = NetworkType.GSM;
                            break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            tech = NetworkType.TD_SCDMA;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            tech = NetworkType.IWLAN;
                            break;
                        default:
                            tech = NetworkType.UNKNOWN;
                            break;
                    }
                } else {
                    tech = NetworkType.UNKNOWN;
                }
                break;
        }
        return tech;
    }

    /* ============= NETWORK INFORMATION ====================== */

    protected static String getOperatorName(TelephonyManager telManager) {
        // A null manager yields the not-set value as a string. Otherwise the platform's name is
        // returned unchanged, with no empty-string check, unlike getSimOperatorName.
        if (telManager == null) {
            return String.valueOf(TUException.getNotSetValue());
        }
        return telManager.getNetworkOperatorName();
    }

    /**
     * The SIM operator name is read only when the SIM state is READY. A missing TelephonyManager,
     * a SIM that is not ready, or a null or empty name all give String.valueOf(getNotSetValue()).
     */
    protected static String getSimOperatorName(Context context) {
        String simOperatorNameStr;
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null && telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperatorNameStr = telManager.getSimOperatorName();
            if (simOperatorNameStr == null || simOperatorNameStr.equals("")) {
                simOperatorNameStr = String.valueOf(TUException.getNotSetValue());
            }
        } else {
            simOperatorNameStr = String.valueOf(TUException.getNotSetValue());
        }

        return simOperatorNameStr;
    }

    /**
     * Returns {mcc, mnc}. The first pass walks cellInfoList in order and takes the first
     * registered LTE, GSM, WCDMA or CDMA cell, and only when location permission is held. The
     * TelephonyManager fallback runs only if either slot is still getNotSetValue() after
     * sanitizing. The result is sanitized again before it is returned, except on the
     * short-operator early return.
     */
    @SuppressLint("MissingPermission")
    protected static int[] getMccMnc(TelephonyManager tManager, List<CellInfo> cellInfoList,
                                     boolean hasLocationPermission) {
        int retval[] = {TUException.getNotSetValue(), TUException.getNotSetValue()};

        if (hasLocationPermission && cellInfoList != null && cellInfoList.size() > 0) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                    retval[0] = ((CellInfoLte) cellInfo).getCellIdentity().getMcc();
                    retval[1] = ((CellInfoLte) cellInfo).getCellIdentity().getMnc();
                    break;
                } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                    retval[0] = ((CellInfoGsm) cellInfo).getCellIdentity().getMcc();
                    retval[1] = ((CellInfoGsm) cellInfo).getCellIdentity().getMnc();
                    break;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()) {
                    // WCDMA identities are read only above JELLY_BEAN_MR1. On JELLY_BEAN_MR1
                    // itself a registered WCDMA cell is skipped and the loop moves on to later
                    // entries.
                    retval[0] = ((CellInfoWcdma) cellInfo).getCellIdentity().getMcc();
                    retval[1] = ((CellInfoWcdma) cellInfo).getCellIdentity().getMnc();
                    break;
                } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                    // A CDMA cell has no MCC here, so slot 0 gets the half-not-set marker and slot
                    // 1 carries the system ID. getCellSignalBundle and getCellIdentity2 match CDMA
                    // cells on exactly this pairing.
                    retval[0] = TUException.getHalfNotSetValue();
                    retval[1] = ((CellInfoCdma) cellInfo).getCellIdentity().getSystemId();
                    break;
                }
            }
        }

        // The first sanitize comes before the not-set check, so the fallback decision sees the
        // sanitized cell values rather than the raw ones.
        retval[0] = UtilityFunctions.sanitizeValue(retval[0]);
        retval[1] = UtilityFunctions.sanitizeValue(retval[1]);

        if (retval[0] == TUException.getNotSetValue() || retval[1] == TUException.getNotSetValue()) {
            // fallback approach
            try {
                // The network operator string is read before the phone-type check, so it is
                // fetched even on CDMA phones, where it is not used.
                String networkOperator = tManager.getNetworkOperator();
                // CDMA specific phone
                if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    if (hasLocationPermission) {
                        // On CDMA phones the fallback needs location permission; without it the
                        // first-pass values stand. Any exception here, including a failed cast of
                        // the cell location, resets both slots through the catch below.
                        CdmaCellLocation cdmaCell = (CdmaCellLocation) tManager.getCellLocation();
                        retval[0] = TUException.getHalfNotSetValue();
                        if (cdmaCell != null) {
                            retval[1] = cdmaCell.getSystemId();
                        }
                    }
                } else { // GSM & LTE networks...
                    // The operator string is the MCC (first three characters) followed by the MNC
                    // (the rest); four characters are the fewest that hold both. Example: "310260"
                    // gives mcc 310 and mnc 260, and "23415" gives 234 and 15. A shorter or null
                    // string returns the first-pass values at once.
                    if (networkOperator == null || networkOperator.length() < 4) {
                        return retval;
                    }
                    retval[0] = Integer.parseInt(networkOperator.substring(0, 3));
                    retval[1] = Integer.parseInt(networkOperator.substring(3));
                }

            } catch (Exception e) {
                // Any parse or platform failure discards both slots, even one the first pass had
                // found, so the caller never gets a half-filled pair from this path.
                retval = new int[]{TUException.getNotSetValue(), TUException.getNotSetValue()};
                Logger.log(LogLevel.WARNING.minCode, TAG, "Get network MCCMNC exception: "
                        + e.getMessage(), e);
            }
        }

        // The second sanitize covers values that came from the fallback, which the first sanitize
        // never saw.
        retval[0] = UtilityFunctions.sanitizeValue(retval[0]);
        retval[1] = UtilityFunctions.sanitizeValue(retval[1]);

        return retval;
    }

    /**
     * Returns {mcc, mnc} for the SIM. Resource Configuration values are set first, and the
     * TelephonyManager SIM operator string then overrides them when it parses with a nonzero MCC.
     * Any exception resets both slots to not-set.
     */
    protected static int[] getSimMccMnc(Context context) {

        int mcc, mnc;
        int retval[] = {TUException.getNotSetValue(), TUException.getNotSetValue()};

        // A Configuration mcc or mnc of 0 means the value is undefined, which is why both must be
        // nonzero before they are used.
        mcc = context.getResources().getConfiguration().mcc;
        mnc = context.getResources().getConfiguration().mnc;
        try {
            if (mcc != 0 && mnc != 0) {
                retval[0] = mcc;
                // 65535 is Configuration.MNC_ZERO, Android's encoding of an MNC that really is 0,
                // so it is stored as 0.
                retval[1] = mnc == 65535 ? 0 : mnc;
            }

            TelephonyManager tManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 5 is TelephonyManager.SIM_STATE_READY. When the SIM is not ready, or there is no
            // TelephonyManager, both slots become half-not-set and the Configuration values are
            // overwritten.
            if (tManager != null && tManager.getSimState() == 5) {
                String simOperator = tManager.getSimOperator();
                // Only three characters are required here. For "310", substring(3) is empty and
                // parseInt throws, so the catch returns a not-set pair.
                if (simOperator != null && simOperator.length() >= 3) {
                    mcc = Integer.parseInt(simOperator.substring(0, 3));
                    mnc = Integer.parseInt(simOperator.substring(3));
                    // An MCC of 0 from the SIM string leaves the earlier Configuration values in
                    // place.
                    if (mcc != 0) {
                        retval[0] = mcc;
                        retval[1] = mnc;
                    }
                }

            } else {
                retval[0] = TUException.getHalfNotSetValue();
                retval[1] = TUException.getHalfNotSetValue();
            }
        } catch (Exception e) {
            retval = new int[]{TUException.getNotSetValue(), TUException.getNotSetValue()};

            Logger.log(LogLevel.WARNING.maxCode, TAG, "Get SIM MCC MNC exception: "
                    + e.getMessage(), e);
        }

        return retval;
    }

    /**
     * The BSSID starts as half-not-set, which is what comes back when the device is not on Wi-Fi.
     * A missing WifiManager or WifiInfo gives not-set. Without the cached Wi-Fi-state permission
     * flag, the value cached by ConnectivityReceiver is returned instead of a fresh WifiManager
     * read.
     */
    protected static String getBssid(Context context) {

        String bssid = String.valueOf(TUException.getHalfNotSetValue());

        try {

            if (isOnWifi(context)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return String.valueOf(TUException.getNotSetValue());
                }
                if (!UtilityFunctions.isWifiStatePermissionCached()) {
                    return ConnectivityReceiver.getWifiBssid();
                }
                WifiInfo winfo = wifiManager.getConnectionInfo();
                if (winfo == null) {
                    return String.valueOf(TUException.getNotSetValue());
                }
                bssid = winfo.getBSSID();
            }
            // A null BSSID from WifiInfo becomes the not-set marker.
            if (bssid == null) {
                bssid = String.valueOf(TUException.getNotSetValue());
            }
        } catch (Exception e) {
            // On an exception the current value of bssid is returned, normally the half-not-set
            // starting value.
            Logger.log(LogLevel.WARNING.maxCode, TAG,
                    "Exception during obtaining BSSID: "
                            + e.getMessage(),
                    e);
        }

        return bssid;
    }

    /**
     * Mirrors getBssid: half-not-set when off Wi-Fi, and the ConnectivityReceiver cache when the
     * permission flag is not cached. There is no try block here, so any exception reaches the
     * caller.
     */
    protected static String getSsid(Context context) {
        String ssid = String.valueOf(TUException.getHalfNotSetValue());

        if (isOnWifi(context)) {
            String temp;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (UtilityFunctions.isWifiStatePermissionCached()) {
                if (wifiManager != null) {
                    WifiInfo winfo = wifiManager.getConnectionInfo();

                    if (winfo != null) {
                        temp = winfo.getSSID();
                        // The platform reports a named SSID inside double quotes. When the first
                        // character is a quote, the first and last characters are dropped:
                        // "\"Cafe\"" becomes Cafe through substring(1, 5).
                        if (temp.startsWith("\"")) {
                            ssid = temp.substring(1, temp.length() - 1);
                        } else {
                            ssid = temp;
                        }
                    }
                }
            } else {
                // The cached SSID gets the same quote stripping and is returned directly,
                // bypassing the WifiManager path.
                temp = ConnectivityReceiver.getWifiSsid();
                if (temp.startsWith("\"")) {
                    ssid = temp.substring(1, temp.length() - 1);
                } else {
                    ssid = temp;
                }
                return ssid;
            }

        }

        return ssid;
    }

    /**
     * Builds a Bundle with the literal keys RSSI, RSRP, RSSNR, RSRQ, CQI and TA for the SIM
     * returned by SdkPreferences.getSdkInstance. Registered cells are matched against the operator
     * pair from getMccMncForSim. A matching LTE cell fills all six values; a GSM, CDMA or WCDMA
     * match fills RSSI only. Any unmatched metric stays half-not-set.
     */
    @SuppressLint("MissingPermission")
    protected static Bundle getCellSignalBundle(Context context, TelephonyManager tManager) {
        int rssi = TUException.getHalfNotSetValue(), rsrp = TUException.getHalfNotSetValue(), rsrq = TUException.getHalfNotSetValue();
        int rssnr = TUException.getHalfNotSetValue(), cqi = TUException.getHalfNotSetValue(), ta = TUException.getHalfNotSetValue();
        Bundle b = new Bundle();
        ConnectivityManager cMan =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cMan != null) {
            netInfo = cMan.getActiveNetworkInfo();
        }
        NetworkType currentTech;

        try {
            // Subtype 0 is used when there is no active network and maps to UNKNOWN. Here
            // currentTech only decides which CDMA dBm getter is read.
            currentTech = toTechnology(netInfo != null ? netInfo.getSubtype() : 0);
            List<CellInfo> cellInfoList = null;
            boolean hasPermission = UtilityFunctions.hasLocationPermission(context);
            if (hasPermission) {
                // Without location permission cellInfoList stays null, and every metric keeps its
                // half-not-set starting value.
                cellInfoList = tManager.getAllCellInfo();
            }

            SimConfig dataSIM = SdkPreferences.getSdkInstance(context);
            // The operator pair is computed even when there is no cell list, so getMccMncForSim
            // runs on every call.
            int[] mccMnc = getMccMncForSim(tManager, hasPermission, dataSIM);

            if (cellInfoList != null && cellInfoList.size() > 0) {

                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                        if (((CellInfoGsm) cellInfo).getCellIdentity().getMcc() == mccMnc[0] &&
                                ((CellInfoGsm) cellInfo).getCellIdentity().getMnc() == mccMnc[1]) {
                            rssi = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                            break;
                        }
                    } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                        // CDMA cells are matched on their system ID against the second slot of
                        // the operator pair.
                        if (((CellInfoCdma) cellInfo).getCellIdentity().getSystemId() == mccMnc[1]) {

                            CellSignalStrengthCdma signal =
                                    ((CellInfoCdma) cellInfo).getCellSignalStrength();

                            // The CDMA technology reads the CDMA dBm, the EV-DO variants read the
                            // EV-DO dBm, and anything else uses the generic getDbm().
                            if (currentTech == NetworkType.CDMA) {
                                rssi = signal.getCdmaDbm();
                            } else if (currentTech == NetworkType.EVDO0 ||
                                    currentTech == NetworkType.EVDOA ||
                                    currentTech == NetworkType.EVDOB) {
                                rssi = signal.getEvdoDbm();
                            } else {
                                rssi = signal.getDbm();
                            }

                            // A reading of 0 from the chosen CDMA or EV-DO getter is replaced by
                            // the generic getDbm().
                            if (rssi == 0) {
                                rssi = signal.getDbm();
                            }
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                            cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()) {
                        if (((CellInfoWcdma) cellInfo).getCellIdentity().getMcc() == mccMnc[0]
                                && ((CellInfoWcdma) cellInfo).getCellIdentity().getMnc() == mccMnc[1]) {
                            rssi = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                            break;
                        }
                    } else if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                        if (((CellInfoLte) cellInfo).getCellIdentity().getMcc() == mccMnc[0]
                                && ((CellInfoLte) cellInfo).getCellIdentity().getMnc() == mccMnc[1]) {
                            rssi = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();

                            // Below Android O, RSRQ, RSSNR and CQI are fetched by name through
                            // invokeSignalGetter, and RSRP is copied from the cell's getDbm().
                            // From O on, the typed getters are called directly.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                rsrq = invokeSignalGetter(null, ((CellInfoLte) cellInfo)
                                        .getCellSignalStrength(), "getRsrq");
                                rsrp = rssi;
                                rssnr = invokeSignalGetter(null, ((CellInfoLte) cellInfo)
                                        .getCellSignalStrength(), "getLteRssnr");
                                cqi = invokeSignalGetter(null, ((CellInfoLte) cellInfo)
                                        .getCellSignalStrength(), "getLteCqi");
                            } else {
                                rsrp = ((CellInfoLte) cellInfo).getCellSignalStrength().getRsrp();
                                rsrq = ((CellInfoLte) cellInfo).getCellSignalStrength().getRsrq();
                                rssnr = ((CellInfoLte) cellInfo).getCellSignalStrength().getRssnr();
                                cqi = ((CellInfoLte) cellInfo).getCellSignalStrength().getCqi();
                            }

                            // Timing advance is read the same way on every API level once an LTE
                            // cell matches.
                            ta = ((CellInfoLte) cellInfo).getCellSignalStrength().getTimingAdvance();
                            break;
                        }
                    } else {
                        // A registered cell of any other type aborts the whole scan with an
                        // exception. The catch then returns RSSI not-set and the rest
                        // half-not-set. An unregistered cell only sets RSSI to not-set and the
                        // loop goes on, so a later matching cell can still overwrite it.
                        if (cellInfo.isRegistered()) {
                            currentTech = toTechnology(netInfo != null ? netInfo.getSubtype() : 0);
                            throw new Exception("Unknown type of cell signal! tech:"
                                    + currentTech.name());
                        } else {
                            rssi = TUException.getNotSetValue();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failure resets RSSI to not-set but the other metrics to half-not-set, discarding any
            // partial LTE values already read.
            rssi = TUException.getNotSetValue();
            rsrp = TUException.getHalfNotSetValue();
            rsrq = TUException.getHalfNotSetValue();
            rssnr = TUException.getHalfNotSetValue();
            cqi = TUException.getHalfNotSetValue();
            ta = TUException.getHalfNotSetValue();
            Logger.log(LogLevel.WARNING.maxCode, TAG,
                    "Error to retrieve RSSI: " + e.getMessage(), e);
        }

        // These literal keys are what getSignalBundle reads back; its own output uses the
        // StringKeys names instead.
        b.putInt("RSSI", rssi);
        b.putInt("RSRP", rsrp);
        b.putInt("RSSNR", rssnr);
        b.putInt("RSRQ", rsrq);
        b.putInt("CQI", cqi);
        b.putInt("TA", ta);
        return b;
    }

    /**
     * Returns the serving cell's signal in dBm, or not-set. It returns not-set at once below
     * JELLY_BEAN_MR1, and also when the network is LTE now and was LTE at
     * lastSeenNetworkRepNumber, the case getSignalBundle handles on its own LTE branch before
     * calling this method.
     */
    @SuppressLint("MissingPermission")
    protected static int getRssi(Context context, TelephonyManager tManager, int lastSeenNetworkRepNumber) {
        NetworkType currentTech;
        int rssi = TUException.getNotSetValue();
        try {
            int currentApiLevel = Build.VERSION.SDK_INT;

            if (currentApiLevel < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return rssi;
            }

            // The last SignalStrength is captured up front because several branches below and the
            // final fallback use it as a backup source.
            SignalStrength lastSignal = TelephonyStateListener.getSignalStrength();
            if (isSameLteTech(tManager.getNetworkType(), lastSeenNetworkRepNumber)) {
                return rssi;
            }

            currentTech = toTechnology(tManager.getNetworkType());

            List<CellInfo> cellInfoList = null;

            if (UtilityFunctions.hasLocationPermission(context)) {
                cellInfoList = tManager.getAllCellInfo();
            }

            if (cellInfoList != null) {
                // The first entry is always examined, even when unregistered; later entries are
                // examined only if registered. The loop stops at the first registered entry. With
                // [unregistered LTE, registered GSM], the LTE reading is taken first and then
                // overwritten by the GSM one.
                for (int i = 0; i < cellInfoList.size(); i++) {
                    CellInfo item = cellInfoList.get(i);

                    if (i != 0 && !item.isRegistered()) {
                        continue;
                    }
                    if (item instanceof CellInfoGsm) {
                        rssi = ((CellInfoGsm) item).getCellSignalStrength().getDbm();
                    } else if (item instanceof CellInfoCdma) {
                        CellSignalStrengthCdma signal = ((CellInfoCdma) item).getCellSignalStrength();
                        if (currentTech == NetworkType.CDMA) {
                            rssi = signal.getCdmaDbm();
                        } else if (currentTech == NetworkType.EVDO0 ||
                                currentTech == NetworkType.EVDOA ||
                                currentTech == NetworkType.EVDOB) {
                            rssi = signal.getEvdoDbm();
                        } else {
                            rssi = signal.getDbm();
                        }

                        if (rssi == 0) {
                            rssi = signal.getDbm();
                        }
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                            item instanceof CellInfoWcdma) {
                        rssi = ((CellInfoWcdma) item).getCellSignalStrength().getDbm();
                        // WCDMA readings below -112 dBm are replaced by getGsmSignal of the last
                        // SignalStrength. That gives not-set when the signal is null, reports 99,
                        // or is not GSM.
                        if (rssi < -112) {
                            rssi = getGsmSignal(lastSignal);
                        }
                    } else if (item instanceof CellInfoLte) {
                        rssi = ((CellInfoLte) item).getCellSignalStrength().getDbm();
                        // No value reported by the cell: read the LTE RSRP from the last SignalStrength
                        if (rssi == Integer.MAX_VALUE && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                            // When the cell reports Integer.MAX_VALUE, the RSRP is read by
                            // reflection from the last SignalStrength, but only up to O_MR1.
                            rssi = invokeSignalGetter(lastSignal, null, "getLteRsrp");
                        }
                    } else {
                        if (item.isRegistered()) {
                            // Because the WCDMA branch requires an API level above JELLY_BEAN_MR1,
                            // a WCDMA cell on JELLY_BEAN_MR1 arrives here and uses the GSM
                            // conversion. Any other unknown registered type throws.
                            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                throw new Exception("Unknown type of cell signal! tech:"
                                        + toTechnology(tManager.getNetworkType()).name());
                            } else {
                                rssi = getGsmSignal(lastSignal);
                            }
                        }
                    }

                    // the registered cell ends the search
                    if (item.isRegistered()) {
                        break;
                    }
                }
            }

            // When no cell produced a value, the last SignalStrength is used. CDMA and EV-DO
            // technologies use their own getters, and GSM signals use the ASU conversion.
            // Otherwise the lower of the CDMA and EV-DO dBm values is taken: CDMA -90 and EV-DO
            // -95 give -95.
            if (rssi == TUException.getNotSetValue()) {
                if (lastSignal != null) {
                    if (currentTech == NetworkType.CDMA) {
                        rssi = lastSignal.getCdmaDbm();
                    } else if (currentTech == NetworkType.EVDO0 ||
                            currentTech == NetworkType.EVDOA ||
                            currentTech == NetworkType.EVDOB) {
                        rssi = lastSignal.getEvdoDbm();
                    } else {
                        if (lastSignal.isGsm()) {
                            rssi = getGsmSignal(lastSignal);
                        } else {
                            int cdmaDbm = lastSignal.getCdmaDbm();
                            int evdoDbm = lastSignal.getEvdoDbm();
                            rssi = (cdmaDbm >= evdoDbm ? evdoDbm : cdmaDbm);
                        }
                    }
                }
            }
        } catch (Exception exp) {
            Logger.log(LogLevel.WARNING.maxCode, TAG,
                    "Error to retrieve RSSI: " + exp.getMessage(), exp);
            // On an exception, whatever rssi has reached is returned without the non-negative
            // check below.
            return rssi;
        }
        // A dBm reading of 0 or more, such as 0 or Integer.MAX_VALUE, is not a valid signal level
        // and becomes not-set.
        if (rssi >= 0) {
            rssi = TUException.getNotSetValue();
        }
        return rssi;
    }

    /**
     * Calls a public no-argument integer getter by name through reflection. It uses the
     * CellSignalStrengthLte when that is given, otherwise the SignalStrength; with both null it
     * returns not-set. A result of Integer.MAX_VALUE or UNAVAILABLE, a missing method, or any
     * reflective failure also yields not-set. Failures are logged at error level.
     */
    private static int invokeSignalGetter(SignalStrength signal,
                                          CellSignalStrengthLte signalLte,
                                          String name) {
        int signalParam;

        try {
            Method[] methods;
            if (signalLte == null && signal != null) {
                methods = SignalStrength.class.getMethods();
            } else if (signalLte != null) {
                methods = CellSignalStrengthLte.class.getMethods();
            } else {
                return TUException.getNotSetValue();
            }

            // Only the first public method with the given name is invoked, whatever its result.
            for (Method method : methods) {
                if (method.getName().equals(name)) {
                    if (signalLte == null) {
                        signalParam = (Integer) method.invoke(signal);
                    } else {
                        signalParam = (Integer) method.invoke(signalLte);
                    }
                    if (signalParam != Integer.MAX_VALUE &&
                            signalParam != UNAVAILABLE) {
                        return signalParam;
                    }
                    return TUException.getNotSetValue();
                }
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.maxCode, TAG, "Get Cell Signal failed: "
                    + ex.getMessage(), ex);
        }

        return TUException.getNotSetValue();
    }

    /**
     * True only when both the current TelephonyManager type and the type decoded by
     * NetworkType.fromRepNumber are LTE. LTE to LTE gives true; HSPA to HSPA or HSPA to LTE gives
     * false.
     */
    private static boolean isSameLteTech(int technology, int lastSeenNetworkRepNumber) {
        NetworkType newOnn = toTechnology(technology);
        NetworkType oldOnn = NetworkType.fromRepNumber(lastSeenNetworkRepNumber);
        return (oldOnn == newOnn) && newOnn == NetworkType.LTE;
    }

    /**
     * Returns the first registered LTE cell's signal strength only when isSameLteTech holds,
     * location permission is held and the API level is at least JELLY_BEAN_MR1. In every other
     * case, and on an exception, it returns null, which getSignalBundle must handle.
     */
    @SuppressLint("MissingPermission")
    private static CellSignalStrengthLte getLteSignalStrength(Context context,
                                                              TelephonyManager tManager,
                                                              int lastSeenNetworkRepNumber) {
        CellSignalStrengthLte rssiLte = null;

        try {
            boolean hasLocationPermission = UtilityFunctions.hasLocationPermission(context);
            if (tManager != null &&
                    isSameLteTech(tManager.getNetworkType(), lastSeenNetworkRepNumber)) {
                if (hasLocationPermission &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    List<CellInfo> cellInfoList = tManager.getAllCellInfo();

                    if (cellInfoList != null) {
                        for (CellInfo cellInfo : cellInfoList) {
                            if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                                return ((CellInfoLte) cellInfo).getCellSignalStrength();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "Error retrieve LTE signal: "
                    + ex.getMessage(), ex);
        }

        return rssiLte;
    }

    /**
     * Returns the PCI of the first registered LTE cell, but only when networkRepNumber maps to LTE
     * through toTechnology. A null list gives half-not-set. A registered LTE cell while the type
     * is not LTE gives not-set. No registered LTE cell gives not-set for an LTE type and
     * half-not-set otherwise.
     */
    protected static int getPci2(List<CellInfo> cellInfoList, int networkRepNumber) {
        if (cellInfoList != null) {
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                    if (toTechnology(networkRepNumber) != NetworkType.LTE) {
                        return TUException.getNotSetValue();
                    } else {
                        return ((CellInfoLte) cellInfo).getCellIdentity().getPci();
                    }
                }
            }
            if (toTechnology(networkRepNumber) == NetworkType.LTE) {
                return TUException.getNotSetValue();
            } else {
                return TUException.getHalfNotSetValue();
            }
        }
        return TUException.getHalfNotSetValue();
    }

    /**
     * Converts GSM signal strength in ASU to dBm as 2*asu - 113. An ASU of 15 gives 30 - 113 = -83
     * dBm. The value 99 means unknown and, like a null or non-GSM signal, yields not-set.
     */
    private static int getGsmSignal(SignalStrength signal) {
        int gsmSignal = TUException.getNotSetValue();
        if (signal != null && signal.getGsmSignalStrength() != 99 && signal.isGsm()) {
            gsmSignal = (2 * signal.getGsmSignalStrength()) - 113;
        }
        return gsmSignal;
    }

    /**
     * Returns the connected Wi-Fi frequency in MHz, or not-set; a null WifiManager gives not-set.
     * Without the cached Wi-Fi permission flag it returns ConnectivityReceiver's cached value
     * instead.
     */
    protected static int getWifiFrequency(Context thisContext, WifiManager wifiManager) {
        int frequency = TUException.getNotSetValue();
        if (wifiManager != null) {
            if (!UtilityFunctions.isWifiStatePermissionCached()) {
                return ConnectivityReceiver.getWifiFrequency();
            }
            WifiInfo winfo = wifiManager.getConnectionInfo();
            if (winfo != null) {
                // WifiInfo.getFrequency exists from LOLLIPOP. Older versions need location
                // permission and take the first scan result whose BSSID matches the connected one
                // and has a positive frequency.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (winfo.getFrequency() > 0) {
                        frequency = winfo.getFrequency();
                    }
                } else {
                    if (UtilityFunctions.hasLocationPermission(thisContext)) {
                        try {
                            List<ScanResult> wiFiScanList = wifiManager.getScanResults();
                            String bssid = winfo.getBSSID();
                            if (wiFiScanList != null && wiFiScanList.size() != 0 && bssid != null) {
                                for (int i = 0; i < wiFiScanList.size(); i++) {
                                    if (bssid.equals(wiFiScanList.get(i).BSSID)) {
                                        if (wiFiScanList.get(i).frequency > 0) {
                                            frequency = wiFiScanList.get(i).frequency;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(LogLevel.WARNING.minCode, TAG,
                                    "Cannot retrieve WIFI frequency.", e);
                        }
                    }
                }
            }
        }
        return frequency;
    }

    /**
     * Creates a connection report, and dispatches it when reportable, only if location is ready
     * and a report is due for this network kind. Wi-Fi reports carry BSSID and SSID; mobile
     * reports carry cell ID, LAC, MCC, MNC, technology and provider from networkInfo. Each kind is
     * gated by its own config flag. The method returns the created reporter, dispatched or not, or
     * null when none was created.
     */
    static ConnDetailsReporter buildConnectionReport(Context thisContext, NetworkInfo2 networkInfo,
                                                     boolean isOnWiFI,
                                                     boolean userHasAllowedTest,
                                                     long currentQueryTime) {

        ConnDetailsReporter details = null;
        boolean shouldCreate = false;

        if (GoogleLocationService.isLocationReady(0L) &&
                ConnDetailsReporter.isReportDue(thisContext, isOnWiFI, currentQueryTime)) {
            shouldCreate = true;
        }

        if (shouldCreate &&
                ConfigSettingsProvider.getInstance(thisContext).isWifiConnectionReportingEnabled() &&
                isOnWiFI) { // only while on WiFi
            details = new ConnDetailsReporter(userHasAllowedTest, networkInfo.getBssid(),
                    networkInfo.getSsid(), thisContext, currentQueryTime);
            if (details.isReportable()) {
                ReportSender.dispatchIfAllowed(details, "CONNECTION_REPORTING_WIFI");
            }

        } else if (shouldCreate &&
                ConfigSettingsProvider.getInstance(thisContext).isMobileConnectionReportingEnabled() &&
                !isOnWiFI) { // only while on mobile
            details = new ConnDetailsReporter(userHasAllowedTest,
                    networkInfo.getCellId(), networkInfo.getLocationAreaCode(),
                    networkInfo.getMcc(), networkInfo.getMnc(), networkInfo.getTechnology(),
                    networkInfo.getServiceProvider(), thisContext, currentQueryTime);
            if (details.isReportable()) {
                ReportSender.dispatchIfAllowed(details, "CONNECTION_REPORTING_MOBILE");
            }
        }

        return details;
    }

    /**
     * True only when the active network's type is exactly TYPE_MOBILE and it is connected. DUN,
     * HIPRI, MMS and SUPL, which getConnectivityState counts as mobile, give false here.
     * Exceptions are logged and give false.
     */
    @SuppressLint("MissingPermission")
    protected static boolean isOnMobile(Context context) {
        boolean isMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (netInfo.isConnected()) {
                            isMobile = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "Error verify if on Mobile: "
                    + e.getMessage(), e);
        }

        return isMobile;
    }

    /**
     * True only for a connected TYPE_WIFI active network. WiMAX, which getConnectivityState counts
     * as Wi-Fi, gives false here, and so does any exception.
     */
    @SuppressLint("MissingPermission")
    protected static boolean isOnWifi(Context context) {

        boolean isWifi = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (netInfo.isConnected()) {
                            isWifi = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, TAG,
                    "Error recognize if on WIFI connection: "
                            + e.getMessage(),
                    e);
        }
        return isWifi;
    }

    /**
     * Maps the active network's legacy type and roaming flag to NetworkType2. A missing
     * ConnectivityManager, no active network, or a failure to read it gives None. Ethernet gives
     * Unknown, and types not listed give None.
     */
    @SuppressLint("MissingPermission")
    protected static NetworkType2 getConnectivityState(Context context) {

        NetworkType2 type;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            type = NetworkType2.None;
        } else {
            NetworkInfo netInfo;
            try {
                netInfo = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                return NetworkType2.None;
            }
            if (netInfo == null) {
                type = NetworkType2.None;
            } else {
                // The roaming flag only matters for the Wi-Fi and mobile families; Ethernet and
                // unlisted types ignore it.
                boolean isRoaming = netInfo.isRoaming();
                switch (netInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        type = isRoaming ? NetworkType2.WifiRoaming : NetworkType2.Wifi;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        type = isRoaming ? NetworkType2.MobileRoaming : NetworkType2.Mobile;
                        break;
                    case 4: // ConnectivityManager.TYPE_MOBILE_DUN
                        type = isRoaming ? NetworkType2.MobileRoaming : NetworkType2.Mobile;
                        break;
                    case 5: // ConnectivityManager.TYPE_MOBILE_HIPRI
                        type = isRoaming ? NetworkType2.MobileRoaming : NetworkType2.Mobile;
                        break;
                    case 6: // ConnectivityManager.TYPE_WIMAX, treated as WiFi
                        type = isRoaming ? NetworkType2.WifiRoaming : NetworkType2.Wifi;
                        break;
                    case 9: // ConnectivityManager.TYPE_ETHERNET
                        type = NetworkType2.Unknown;
                        break;
                    case 2: // ConnectivityManager.TYPE_MOBILE_MMS
                        type = isRoaming ? NetworkType2.MobileRoaming : NetworkType2.Mobile;
                        break;
                    case 3: // ConnectivityManager.TYPE_MOBILE_SUPL
                        type = isRoaming ? NetworkType2.MobileRoaming : NetworkType2.Mobile;
                        break;
                    default:
                        type = NetworkType2.None;
                }
            }
        }

        return type;
    }

    /**
     * Produces the signal Bundle under StringKeys names. Values start half-not-set, meaning not
     * applicable on the path taken. Wi-Fi fills link speed and RSSI. The multi-SDK cellular path
     * copies getCellSignalBundle. The same-LTE path fills RSRP, RSRQ, RSSNR, CQI and TA and sets
     * RSSI from RSRP. Other cellular cases fill RSSI through getRssi.
     */
    protected static Bundle getSignalBundle(Context context, NetworkType2 connectivityState,
                                            int lastSeenNetworkRepNumber) {
        int linkSpeed = TUException.getHalfNotSetValue(), rssi = TUException.getHalfNotSetValue();
        int rsPower = TUException.getHalfNotSetValue(), rsrq = TUException.getHalfNotSetValue(), rssNr = TUException.getHalfNotSetValue();
        int cqi = TUException.getHalfNotSetValue(), timingAdv = TUException.getHalfNotSetValue();

        try {
            if (connectivityState == NetworkType2.Wifi || connectivityState == NetworkType2.WifiRoaming) {
                // Without the cached Wi-Fi permission flag, all seven values are returned
                // half-not-set and the range checks are skipped.
                if (!UtilityFunctions.isWifiStatePermissionCached()) {
                    Bundle wifiSigBundle = new Bundle();
                    wifiSigBundle.putInt(StringKeys.getLinkSpeed(), linkSpeed);
                    wifiSigBundle.putInt(StringKeys.getRssi(), rssi);
                    wifiSigBundle.putInt(StringKeys.getRsrp(), rsPower);
                    wifiSigBundle.putInt(StringKeys.getRsrq(), rsrq);
                    wifiSigBundle.putInt(StringKeys.getRssnr(), rssNr);
                    wifiSigBundle.putInt(StringKeys.getCqi(), cqi);
                    wifiSigBundle.putInt(StringKeys.getTa(), timingAdv);
                    return wifiSigBundle;
                }
                // From here a missing WifiManager, being off Wi-Fi, or no WifiInfo leaves link
                // speed and RSSI not-set rather than half-not-set.
                int wifiRssi = TUException.getNotSetValue();
                linkSpeed = TUException.getNotSetValue();

                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null && isOnWifi(context)) {
                    WifiInfo winfo = wifiManager.getConnectionInfo();
                    if (winfo != null) {
                        linkSpeed = winfo.getLinkSpeed();
                        wifiRssi = winfo.getRssi();
                    }

                    // A negative link speed becomes not-set.
                    if (linkSpeed < 0) {
                        linkSpeed = TUException.getNotSetValue();
                    }

                    // A Wi-Fi RSSI of -127 dBm or lower, for example -127 itself, becomes not-set.
                    if (wifiRssi <= -127) {
                        wifiRssi = TUException.getNotSetValue();
                    }
                }

                rssi = wifiRssi;
            } else {

                TelephonyManager tManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // With several SDK instances installed, readings come from getCellSignalBundle,
                // which matches cells to the data SIM's operator pair.
                if (tManager != null && SdkPreferences.isMultiSdkInstalled(context)) {
                    // use different approach here
                    Bundle cellularBundle = getCellSignalBundle(context, tManager);
                    rssi = cellularBundle.getInt("RSSI");
                    rsPower = cellularBundle.getInt("RSRP");
                    rsrq = cellularBundle.getInt("RSRQ");
                    rssNr = cellularBundle.getInt("RSSNR");
                    cqi = cellularBundle.getInt("CQI");
                    timingAdv = cellularBundle.getInt("TA");

                } else {
                    SignalStrength lastSignal;
                    int lastLteRsrp, lastLteRsrq, lastRssnr;
                    if (tManager != null &&
                            isSameLteTech(tManager.getNetworkType(), lastSeenNetworkRepNumber)) {
                        CellSignalStrengthLte signalStrengthLte =
                                getLteSignalStrength(context, tManager, lastSeenNetworkRepNumber);
                        // Below O, values from the last SignalStrength read by reflection come
                        // first, with the LTE cell as backup. A missing RSRP falls back to the
                        // cell's getDbm(), a missing RSRQ to getRsrq, and a missing or -200 RSSNR
                        // to getRssnr. CQI has no backup. With a null cell, invokeSignalGetter
                        // returns not-set for each backup.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            lastSignal = TelephonyStateListener.getSignalStrength();
                            lastLteRsrp = invokeSignalGetter(lastSignal, null, "getLteRsrp");
                            lastLteRsrq = invokeSignalGetter(lastSignal, null, "getLteRsrq");
                            lastRssnr = invokeSignalGetter(lastSignal, null, "getLteRssnr");
                            cqi = invokeSignalGetter(lastSignal, null, "getLteCqi");
                            if (lastLteRsrp == TUException.getNotSetValue() && signalStrengthLte != null) {
                                lastLteRsrp = signalStrengthLte.getDbm();
                            }

                            rsPower = lastLteRsrp;

                            if (lastLteRsrq == TUException.getNotSetValue()) {
                                lastLteRsrq = invokeSignalGetter(null, signalStrengthLte, "getRsrq");
                            }
                            if (lastRssnr == TUException.getNotSetValue() || lastRssnr == -200) {
                                lastRssnr = invokeSignalGetter(null, signalStrengthLte, "getRssnr");
                            }
                            rssNr = lastRssnr;
                            rsrq = lastLteRsrq;
                        } else {
                            // From O on, the typed getters of the LTE cell are used, or all four
                            // values become not-set when no registered LTE cell was found.
                            if (signalStrengthLte != null) {
                                rsPower = signalStrengthLte.getRsrp();
                                rsrq = signalStrengthLte.getRsrq();
                                rssNr = signalStrengthLte.getRssnr();
                                cqi = signalStrengthLte.getCqi();
                            } else {
                                rsPower = TUException.getNotSetValue();
                                rsrq = TUException.getNotSetValue();
                                rssNr = TUException.getNotSetValue();
                                cqi = TUException.getNotSetValue();
                            }
                        }
                        // Timing advance is filled only when a cell was found; otherwise it keeps
                        // its starting marker before the range checks.
                        if (signalStrengthLte != null) {
                            timingAdv = signalStrengthLte.getTimingAdvance();
                        }
                        // on LTE the RSRP is reported as the RSSI
                        rssi = rsPower;
                    } else {
                        if (tManager != null) {
                            // A null TelephonyManager leaves RSSI at its half-not-set start for
                            // the range check below.
                            rssi = getRssi(context, tManager, lastSeenNetworkRepNumber);
                        }
                    }
                }
            }

            // An RSSI outside -160 to -1 dBm, such as 0 or -170, becomes not-set.
            if (rssi >= 0 || rssi < -160) {
                rssi = TUException.getNotSetValue();
            }

            // These checks run only when rsPower is no longer half-not-set. The Wi-Fi and getRssi
            // paths never change it, so their other fields skip the checks. Examples: RSRP -150 is
            // below -141, RSRQ -25 is below -20, TA 64 is above 63 and CQI 16 is above 15, and
            // each of these becomes not-set.
            if (rsPower != TUException.getHalfNotSetValue()) {
                // Sanitize: discard values outside their valid ranges
                //rsrp
                if (rsPower > -44 || rsPower < -141) {
                    rsPower = TUException.getNotSetValue();
                }
                //rsrq
                if (rsrq > -3 || rsrq < -20) {
                    rsrq = TUException.getNotSetValue();
                }
                //rssnr
                if (rssNr > 300 || rssNr < -200) {
                    rssNr = TUException.getNotSetValue();
                }
                //timing advance
                if (timingAdv < 0 || timingAdv > 63) {
                    timingAdv = TUException.getNotSetValue();
                }
                //cqi
                if (cqi < 0 || cqi > 15) {
                    cqi = TUException.getNotSetValue();
                }

            }
        } catch (Exception e) {
            // The exception is logged and whatever was computed so far is returned, possibly
            // without the range checks.
            Logger.log(LogLevel.ERROR.minCode, TAG, "Exception while getting RSSI.", e);
        }
        Bundle signalBundle = new Bundle();
        signalBundle.putInt(StringKeys.getLinkSpeed(), linkSpeed);
        signalBundle.putInt(StringKeys.getRssi(), rssi);
        signalBundle.putInt(StringKeys.getRsrp(), rsPower);
        signalBundle.putInt(StringKeys.getRsrq(), rsrq);
        signalBundle.putInt(StringKeys.getRssnr(), rssNr);
        signalBundle.putInt(StringKeys.getCqi(), cqi);
        signalBundle.putInt(StringKeys.getTa(), timingAdv);
        return signalBundle;
    }

    /**
     * Returns {mcc, mnc} for the SIM slot in dataSIM. The operator string comes through
     * SimConfig.callOperatorMethod with the slot index: getNetworkOperator on API 21 and
     * getNetworkOperatorForPhone otherwise. CDMA phones use the cell location's system ID, with
     * slot 0 half-not-set. Other phones split the string into three MCC characters and an MNC from
     * the rest.
     */
    @SuppressLint("MissingPermission")
    protected static int[] getMccMncForSim(TelephonyManager tManager, boolean hasLocationPermission,
                                           SimConfig dataSIM) {
        int retval[] = {TUException.getNotSetValue(), TUException.getNotSetValue()};
        String operator = null;

        // The operator lookup runs before the try block, so it is not covered by the catch below.
        if (Build.VERSION.SDK_INT == 21) {
            operator =
                    SimConfig.callOperatorMethod(tManager, "getNetworkOperator",
                            dataSIM.getSlotIndex());
        } else {
            operator =
                    SimConfig.callOperatorMethod(tManager, "getNetworkOperatorForPhone",
                            dataSIM.getSlotIndex());
        }

        try {
            if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                if (hasLocationPermission) {
                    CdmaCellLocation cdmaCell = (CdmaCellLocation) tManager.getCellLocation();
                    retval[0] = TUException.getHalfNotSetValue();
                    if (cdmaCell != null) {
                        retval[1] = cdmaCell.getSystemId();
                    }
                }
            } else { // GSM & LTE networks...
                // A null or short operator string returns the not-set pair at once, without
                // sanitizing.
                if (operator == null || operator.length() < 4) {
                    return retval;
                }
                retval[0] = Integer.parseInt(operator.substring(0, 3));
                retval[1] = Integer.parseInt(operator.substring(3));
            }

        } catch (Exception e) {
            retval = new int[]{TUException.getNotSetValue(), TUException.getNotSetValue()};
            Logger.log(LogLevel.WARNING.minCode, TAG, "Get network MCCMNC exception: "
                    + e.getMessage(), e);
        }

        retval[0] = UtilityFunctions.sanitizeValue(retval[0]);
        retval[1] = UtilityFunctions.sanitizeValue(retval[1]);

        return retval;
    }

    /**
     * Groups NetworkType values into the TECH_* categories. With the grouping as written, TD_SCDMA
     * counts as CDMA and IWLAN as 4G. UNKNOWN and any value not listed give TECH_UNKNOWN.
     */
    protected static int getTechCategory(NetworkType connectionTechnology) {
        int techCategory;
        switch (connectionTechnology) {
            case UNKNOWN:
                techCategory = TECH_UNKNOWN;
                break;
            case GPRS:
            case EDGE:
            case GSM: // added in N_MR1
            case IDEN:
                techCategory = TECH_2G;
                break;
            case UMTS:
            case HSDPA:
            case HSUPA:
            case HSPA:
            case HSPAP:
                techCategory = TECH_3G;
                break;
            case LTE:
            case IWLAN: // added in N_MR1
                techCategory = TECH_4G;
                break;
            case CDMA:
            case EVDO0:
            case EVDOA:
            case EVDOB:
            case XRTT:
            case EHRPD:
            case TD_SCDMA: // added in N_MR1
                techCategory = TECH_CDMA;
                break;
            default:
                techCategory = TECH_UNKNOWN;
        }
        return techCategory;
    }

    /**
     * Returns cellInfoTech, a NetworkType rep number, unless both sides are known and disagree, in
     * which case it returns UNKNOWN's rep number. Example: segmentLinkTech TECH_3G with an LTE rep
     * number gives UNKNOWN, while with HSPA it returns HSPA's number unchanged.
     */
    public static int validateTech(int segmentLinkTech, int cellInfoTech) {
        if (cellInfoTech == NetworkType.UNKNOWN.getRepNumber() || segmentLinkTech == TECH_UNKNOWN) {
            return cellInfoTech;
        } else {
            NetworkType cellTech = NetworkType.fromRepNumber(cellInfoTech);
            if (getTechCategory(cellTech) != segmentLinkTech) {
                return NetworkType.UNKNOWN.getRepNumber();
            } else {
                return cellInfoTech;
            }
        }
    }

    /**
     * Chooses which subscription's operator name to read. A SIM from the subscription API uses its
     * own subscription ID. Otherwise a usable and selected default SIM uses the plain
     * TelephonyManager name, and above M the default data subscription ID is used. A subId still
     * at -1 gives not-set, and a null name from the reflective call becomes not-set.
     */
    public static String getOperatorNameForSim(Context context,
                                               TelephonyManager telManager,
                                               SimConfig dataSIM) {
        String operatorName;
        int subId = -1;

        if (dataSIM.isFromSubscriptionApi()) {
            subId = dataSIM.getSubscriptionId2();
        } else {
            if (SdkPreferences.getStateManager(context).isDefaultSimUsable() &&
                    SdkPreferences.getStateManager(context).isDefaultSimSelected()) {
                operatorName = getOperatorName(telManager);
                operatorName = operatorName != null ? operatorName :
                        String.valueOf(TUException.getNotSetValue());
                return operatorName;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                subId = SdkPreferences.getStateManager(context).getDefaultDataSubId();
            }
        }

        if (subId == -1) {
            operatorName = String.valueOf(TUException.getNotSetValue());
        } else {
            operatorName = SimConfig.callOperatorMethod(telManager, "getNetworkOperatorName", subId);
            operatorName = operatorName != null ? operatorName :
                    String.valueOf(TUException.getNotSetValue());
        }
        return operatorName;
    }

    /**
     * Reads the network type code for the SIM's subscription as a string through reflection and
     * parses it. SIMs not from the subscription API, or a null result, give 0, which toTechnology
     * maps to UNKNOWN. A non-numeric string makes parseInt throw to the caller.
     */
    public static int getNetworkTypeForSim(TelephonyManager telManager, SimConfig dataSIM) {
        int netType;
        int subId;
        String netTypeStr;

        if (dataSIM.isFromSubscriptionApi()) {
            subId = dataSIM.getSubscriptionId2();
            netTypeStr = SimConfig.callOperatorMethod(telManager, "getNetworkType", subId);
        } else {
            netTypeStr = null;
        }

        // use the default if SIM-based approach failed
        netType = netTypeStr == null ? 0 : Integer.parseInt(netTypeStr);

        return netType;
    }

    /**
     * Fills a CellInfo2 from the registered cell whose identity matches mcc and mnc. Without
     * location permission, or when either value is not-set, it returns holding only mcc and mnc.
     * GSM, WCDMA and LTE cells match on MCC and MNC. CDMA cells match only on the half-not-set MCC
     * with the system ID equal to mnc, as getMccMnc produces. Non-LTE types get a half-not-set
     * PCI.
     */
    @SuppressLint("MissingPermission")
    public static CellInfo2 getCellIdentity2(List<CellInfo> cellInfoList,
                                             TelephonyManager tManager,
                                             boolean hasLocationPermission,
                                             int mcc,
                                             int mnc) {

        CellInfo2 cellInfo2 = new CellInfo2(mcc, mnc);

        if (!hasLocationPermission
                || mcc == TUException.getNotSetValue()
                || mnc == TUException.getNotSetValue()) {
            return cellInfo2;
        }


        if (cellInfoList != null && cellInfoList.size() > 0) {

            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                    if (((CellInfoGsm) cellInfo).getCellIdentity().getMcc() == mcc &&
                            ((CellInfoGsm) cellInfo).getCellIdentity().getMnc() == mnc) {

                        cellInfo2.setLac(((CellInfoGsm) cellInfo).getCellIdentity().getLac());
                        cellInfo2.setCid(((CellInfoGsm) cellInfo).getCellIdentity().getCid());
                        cellInfo2.setPci(TUException.getHalfNotSetValue());
                        // ARFCN and BSIC are read only above M.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            cellInfo2.setRfcn(((CellInfoGsm) cellInfo).getCellIdentity().getArfcn());
                            cellInfo2.setBsic(((CellInfoGsm) cellInfo).getCellIdentity().getBsic());
                        }

                        cellInfo2.setTechClass(TECH_2G);
                        break;
                    }

                } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {

                    //comparison of MNC with SystemID
                    if (mcc == TUException.getHalfNotSetValue() &&
                            ((CellInfoCdma) cellInfo).getCellIdentity().getSystemId() == mnc) {

                        //NetworkID stands in for the LAC
                        cellInfo2.setLac(((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId());
                        //BaseStationID stands in for the CID
                        cellInfo2.setCid(((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId());
                        cellInfo2.setPci(TUException.getHalfNotSetValue()); // Should be N/A for CDMA
                        cellInfo2.setTechClass(TECH_CDMA);
                        break;
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && (
                        cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered())) {

                    if (((CellInfoWcdma) cellInfo).getCellIdentity().getMcc() == mcc &&
                            ((CellInfoWcdma) cellInfo).getCellIdentity().getMnc() == mnc) {
                        cellInfo2.setLac(((CellInfoWcdma) cellInfo).getCellIdentity().getLac());
                        cellInfo2.setCid(((CellInfoWcdma) cellInfo).getCellIdentity().getCid());
                        cellInfo2.setPci(TUException.getHalfNotSetValue()); // Should be N/A for WCDMA
                        // UARFCN is read only above M.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            cellInfo2.setRfcn(((CellInfoWcdma) cellInfo).getCellIdentity()
                                    .getUarfcn());
                        }
                        cellInfo2.setTechClass(TECH_3G);
                        break;
                    }
                } else if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                    if (((CellInfoLte) cellInfo).getCellIdentity().getMcc() == mcc &&
                            ((CellInfoLte) cellInfo).getCellIdentity().getMnc() == mnc
                            ) {
                        // For LTE the TAC is stored in the LAC field and the CI in the CID field,
                        // so callers read all technologies through the same two fields.
                        cellInfo2.setLac(((CellInfoLte) cellInfo).getCellIdentity().getTac());
                        cellInfo2.setCid(((CellInfoLte) cellInfo).getCellIdentity().getCi());

                        cellInfo2.setPci(((CellInfoLte) cellInfo).getCellIdentity().getPci());
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            cellInfo2.setRfcn(((CellInfoLte) cellInfo).getCellIdentity().getEarfcn());
                        }
                        cellInfo2.setTechClass(TECH_4G);
                        break;
                    }
                }
            }
        }

        // Below LOLLIPOP, a missing list or a LAC or CID still equal to not-set triggers the
        // legacy getCellLocation lookup. A GSM location sets tech class TECH_UNKNOWN and a CDMA
        // location sets TECH_CDMA. Failures are logged at info level and leave the earlier values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && (cellInfoList == null
                || cellInfo2.getLac() == TUException.getNotSetValue()
                || cellInfo2.getCid() == TUException.getNotSetValue())) {
            //fallback approach
            try {
                CellLocation cellLocation = tManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    cellInfo2.setLac(((GsmCellLocation) cellLocation).getLac());
                    cellInfo2.setCid(((GsmCellLocation) cellLocation).getCid());
                    cellInfo2.setTechClass(TECH_UNKNOWN);
                } else if (cellLocation instanceof CdmaCellLocation) {
                    //NetworkID stands in for the LAC
                    cellInfo2.setLac(((CdmaCellLocation) cellLocation).getNetworkId());
                    //BaseStationID stands in for the CID
                    cellInfo2.setCid(((CdmaCellLocation) cellLocation).getBaseStationId());
                    cellInfo2.setTechClass(TECH_CDMA);
                }

            } catch (Exception e) {
                Logger.log(LogLevel.INFO.maxCode, TAG, "TelephonyManager.getCellLocation failure: "
                                + e.getMessage(),
                        e);
            }

            // After the fallback, a CDMA-style pair forces TECH_CDMA. For example, a half-not-set
            // mcc with mnc 4 ends as TECH_CDMA even if the GSM location branch had set
            // TECH_UNKNOWN.
            if (mcc == TUException.getHalfNotSetValue()) {
                if (mnc >= 0) {
                    if (cellInfo2.getTechClass() != TECH_CDMA) {
                        cellInfo2.setTechClass(TECH_CDMA);
                    }
                }
            }
        }

        return cellInfo2;
    }

}
