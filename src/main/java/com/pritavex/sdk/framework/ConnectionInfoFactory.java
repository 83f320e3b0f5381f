package com.pritavex.sdk.framework;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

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
        CellInfo2 cell = new CellInfo2(mccMnc[0], mccMnc[1]);
        if (tel != null) {
            provider = ConnectionInformation.getOperatorName(tel);
            if (connected && UtilityFunctions.hasPhoneStatePermission(context)) {
                technology = ConnectionInformation.toTechnology(tel.getDataNetworkType()).getRepNumber();
            }
            // The serving cell is read as ConnectionManager.isCellSame reads it, so an unchanged
            // cell compares as the same.
            if (UtilityFunctions.hasLocationPermission(context)) {
                List<android.telephony.CellInfo> cells = null;
                try {
                    cells = tel.getAllCellInfo();
                } catch (Exception e) {
                    // read as no cells
                }
                int[] network = ConnectionInformation.getMccMnc(tel, cells, true);
                cell = ConnectionInformation.getCellIdentity2(cells, tel, true, network[0], network[1]);
            }
        }
        return new NetworkInfo2(new CellInfo(timestamp, connState, technology, provider, cell.getCid(), cell.getLac(),
                mccMnc[0], mccMnc[1], cell.getPci(), notSet, notSet));
    }

    static NetworkInfo2 createEmptyInfo(long timestamp, NetworkType2 connState) {
        int notSet = TUException.getNotSetValue();
        return new NetworkInfo2(new CellInfo(timestamp, connState, NetworkType.UNKNOWN.getRepNumber(), "",
                notSet, notSet, notSet, notSet, notSet, notSet, notSet));
    }
}
