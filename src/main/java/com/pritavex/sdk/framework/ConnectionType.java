package com.pritavex.sdk.framework;

import android.util.SparseArray;

/**
 * The various connection types that for identifying net type
 */
enum ConnectionType
{
    /**
     * No connection. Off
     */
    None(-1),

    /**
     * Connected to Wi-Fi
     */
    Wifi(0),

    /**
     * Roaming on Wi-Fi
     */
    WifiRoaming(1),

    /**
     * Connected to mobile network
     */
    Mobile(2),

    /**
     * Roaming on mobile network
     */
    MobileRoaming(3),

    /**
     * Connection type is unknown
     */
    Unknown(-2);

    /**
     * Maps each representation number to its constant. It is filled once in the static block
     * below.
     */
    private static final SparseArray<ConnectionType>
            BY_REP_NUMBER = new SparseArray<>(ConnectionType.values().length);

    private final int repNumber;

    static
    {
        for (ConnectionType ub : ConnectionType.values())
        {
            // A repeated representation number fails class initialization, so every constant needs
            // a distinct number.
            if (BY_REP_NUMBER.get(ub.repNumber) != null)
            {
                throw new RuntimeException("Duplicate representation number " + ub.repNumber +
                        " for " + ub.name() +
                        ", already assigned to " +
                        BY_REP_NUMBER.get(ub.repNumber).name());
            }
            BY_REP_NUMBER.put(ub.repNumber, ub);
        }
    }

    ConnectionType(final int repNumberIn)
    {
        this.repNumber = repNumberIn;
    }

    /**
     * Get the ConnectionType enum value associated with the representation number
     *
     * @param repNumberIn the representation number
     * @return the ConnectionType enum value
     */
    protected static ConnectionType fromRepNumber(final int repNumberIn)
    {
        // Returns null for any number no constant uses, such as 4 or -3.
        return BY_REP_NUMBER.get(repNumberIn);
    }

    /**
     * The representation number of the ConnectionType. The values are mutually exclusive.
     *
     * @return the representation number
     */
    protected int getRepNumber()
    {
        return this.repNumber;
    }
}
