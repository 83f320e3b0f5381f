package com.pritavex.sdk.framework;

import java.util.TimeZone;

/**
 * What every connection snapshot has: its type, when it was taken and the time zone (minutes from
 * UTC).
 */
abstract class ConnectionInfo {

    private NetworkType2 connectionType;
    private final long timestamp;
    private final int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;

    ConnectionInfo(long timestamp, NetworkType2 connectionType) {
        this.timestamp = timestamp;
        this.connectionType = connectionType;
    }

    NetworkType2 getConnectionType() {
        return connectionType;
    }

    void setConnectionType(NetworkType2 connectionType) {
        this.connectionType = connectionType;
    }

    long getTimestamp() {
        return timestamp;
    }

    int getTimeZone() {
        return timeZone;
    }
}
