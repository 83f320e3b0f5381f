package com.pritavex.sdk.framework;

import com.google.android.gms.location.LocationRequest;

/**
 * The fused location provider's request priorities.
 */
enum LocationPriority {
    PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    PRIORITY_NO_POWER(LocationRequest.PRIORITY_NO_POWER);

    private final int requestPriority;

    LocationPriority(int requestPriority) {
        this.requestPriority = requestPriority;
    }

    int getRequestPriority() {
        return requestPriority;
    }
}
