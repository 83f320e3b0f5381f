/*
 * Maps each mobile network type to a fixed integer code, with a lookup table built once when the
 * enum loads; fromRepNumber turns a code back into its constant and getRepNumber gives the code.
 */
package com.pritavex.sdk.framework;

import android.util.SparseArray;

/* Connection Types */
enum NetworkType {
    UNKNOWN(0),
    GPRS(1),
    EDGE(2),
    UMTS(3),
    CDMA(4),
    EVDO0(5),
    EVDOA(6),
    XRTT(7),
    HSDPA(8),
    HSUPA(9),
    HSPA(10),
    IDEN(11),
    EVDOB(12),
    LTE(13),
    EHRPD(14),
    HSPAP(15),
    GSM(16),
    TD_SCDMA(17),
    IWLAN(18);

    /**
     * Indexed by code. A duplicate code makes class initialization fail with the RuntimeException
     * below, so each code stays unique.
     */
    private static final SparseArray<NetworkType> BY_REP_NUMBER;

    static {
        NetworkType[] values = values();
        BY_REP_NUMBER = new SparseArray<>(values.length);
        for (NetworkType networkType : values) {
            if (BY_REP_NUMBER.get(networkType.repNumber) != null) {
                throw new RuntimeException(
                        ("Duplicate representation number " + networkType.repNumber + " for "
                                + networkType.name() + ", already assigned to "
                                + BY_REP_NUMBER.get(networkType.repNumber).name()));
            }

            BY_REP_NUMBER.put(networkType.repNumber, networkType);
        }
    }

    private final int repNumber;

    private NetworkType(int repNumber) {
        this.repNumber = repNumber;
    }

    /**
     * Unknown codes return null; for example, 13 gives LTE and 19 gives null.
     */
    protected static NetworkType fromRepNumber(int number) {
        return BY_REP_NUMBER.get(number);
    }

    protected int getRepNumber() {
        return this.repNumber;
    }
}
