package com.pritavex.sdk.framework;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Builds the connection snapshot for the current connection state.
 */
class ConnectionInfoFactory {

    static NetworkInfo2 createWifiInfo(Context context, long timestamp, NetworkType2 connState) {
        return new NetworkInfo2(new WifiInfo2(context, timestamp, true, connState));
    }

    /**
     * The SIM's operator and the data network's technology; the serving cell only where the cell
     * details may be read.
     */
    static NetworkInfo2 createCellInfo(Context context, long timestamp, NetworkType2 connState, boolean connected) {
        int notSet = TUException.getNotSetValue();
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int[] mccMnc = ConnectionInformation.getSimMccMnc(context);
        int technology = NetworkType.UNKNOWN.getRepNumber();
        String provider = "";
        if (tel != null) {
            provider = ConnectionInformation.getOperatorName(tel);
            if (connected && UtilityFunctions.hasLocationPermission(context)) {
                technology = ConnectionInformation.toTechnology(tel.getDataNetworkType()).getRepNumber();
            }
        }
        return new NetworkInfo2(new CellInfo(timestamp, connState, technology, provider, notSet, notSet,
                mccMnc[0], mccMnc[1], notSet, notSet, notSet));
    }

    static NetworkInfo2 createEmptyInfo(long timestamp, NetworkType2 connState) {
        int notSet = TUException.getNotSetValue();
        return new NetworkInfo2(new CellInfo(timestamp, connState, NetworkType.UNKNOWN.getRepNumber(), "",
                notSet, notSet, notSet, notSet, notSet, notSet, notSet));
    }
}
