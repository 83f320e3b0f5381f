package com.pritavex.sdk.framework;

/**
 * The battery states the SDK records.
 */
enum BatteryStates {
    TUDeviceBatteryStateUnknown(0), TUDeviceBatteryStateCharging(1), TUDeviceBatteryStateDischarging(2),
    TUDeviceBatteryStateNotCharging(3), TUDeviceBatteryStateFull(4);

    private final int value;

    BatteryStates(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
