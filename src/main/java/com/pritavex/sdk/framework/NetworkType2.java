package com.pritavex.sdk.framework;

import android.util.SparseArray;

/**
 * Enumeration containing the different types of network a device can be connected to
 * <p/>
 * The representation numbers adhere to the following values: <ul> <li>-2 - Network type is unknown</li>
 * <li>-1 - No network</li> <li>0 - Wifi network, not Roaming</li> <li>1 - Wifi network, Roaming</li>
 * <li>2 - Mobile network, Not Roaming</li> <li>3 - Mobile network, Roaming</li> </ul>
 */
enum NetworkType2
{
    None(-1),
    Wifi(0),
    WifiRoaming(1),
    Mobile(2),
    MobileRoaming(3),
    Unknown(-2);

    /**
     * Keyed by repNumber so fromRepNumber is a direct lookup. SparseArray maps int keys without
     * boxing them.
     */
    private static final SparseArray<NetworkType2> BY_REP_NUMBER;

    static
    {
        NetworkType2[] types = NetworkType2.values();
        BY_REP_NUMBER = new SparseArray<>(types.length);
        for (NetworkType2 type : types)
        {
            // Two constants sharing a number would make lookups ambiguous, so class initialization
            // fails outright. After that, any use of this enum throws.
            if (BY_REP_NUMBER.get(type.repNumber) != null)
            {
                throw new RuntimeException("Duplicate representation number "
                        + type.repNumber + " for " + type.name() + ", already assigned to "
                        + BY_REP_NUMBER.get(type.repNumber).name());
            }
            BY_REP_NUMBER.put(type.repNumber, type);
        }
    }

    private final int repNumber;

    NetworkType2(int repNumberIn)
    {
        repNumber = repNumberIn;
    }

    /**
     * Returns the NetworkType that represents the provided number. If there is no NetworkType associated with the provided number
     * then null is returned.
     *
     * @param repNumberIn the representation number to match with a given NetworkType
     * @return the NetworkType that represents the provided number if present, or null
     */
    protected static NetworkType2 fromRepNumber(int repNumberIn)
    {
        // Numbers outside -2 to 3 give null.
        return BY_REP_NUMBER.get(repNumberIn);
    }

    /**
     * Returns the numerical value of the NetworkType
     *
     * @return the numerical value of the NetworkType
     */
    protected int getRepNumber()
    {
        return repNumber;
    }

}
