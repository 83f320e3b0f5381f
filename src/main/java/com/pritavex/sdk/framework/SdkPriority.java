/*
 * Lists four SDK priority levels with integer codes 0 to 3, finds a level from its code, and
 * converts a level to the LocationPriority with the same name.
 */
package com.pritavex.sdk.framework;

/**
 * Priority constants, convertible to location request priorities
 *
 */

enum SdkPriority
{
    PRIORITY_NO_POWER(0), PRIORITY_BALANCED_POWER_ACCURACY(1), PRIORITY_HIGH_ACCURACY(2), PRIORITY_LOW_POWER(3);

    private final static String TAG = SdkPriority.class.getSimpleName();
    int priority;

    SdkPriority(int prior)
    {
        this.priority = -1;
        priority = prior;
    }

    /**
     * Returns the integer representation of the priority
     *
     * @return the priority
     */
    protected int getPriority() { return priority; }

    /**
     * Maps by constant name; PRIORITY_BALANCED_POWER_ACCURACY and any unmatched case fall through
     * to the balanced LocationPriority.
     */
    protected static LocationPriority toLocationPriority(SdkPriority priority)
    {
        LocationPriority locPriority;
        switch (priority)
        {
            case PRIORITY_HIGH_ACCURACY:
                locPriority = LocationPriority.PRIORITY_HIGH_ACCURACY;
                break;

            case PRIORITY_LOW_POWER:
                locPriority = LocationPriority.PRIORITY_LOW_POWER;
                break;

            case PRIORITY_NO_POWER:
                locPriority = LocationPriority.PRIORITY_NO_POWER;
                break;

            case PRIORITY_BALANCED_POWER_ACCURACY:
            default:
                locPriority = LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;
        }

        return locPriority;
    }

    /**
     * Scans the constants for a matching code. For example, 2 gives PRIORITY_HIGH_ACCURACY, while
     * 5 matches none, logs the stack with the bad value and returns
     * PRIORITY_BALANCED_POWER_ACCURACY.
     */
    protected static SdkPriority fromPriority(int priorityValue)
    {
        for (SdkPriority candidate : SdkPriority.values())
        {
            if (candidate.priority == priorityValue) return candidate;
        }

        SdkLogger.logStack(TAG, "Wrong value for location type: " + priorityValue, "Value passed in method is out of range <0,3>");
        return PRIORITY_BALANCED_POWER_ACCURACY; // Default
    }
}
