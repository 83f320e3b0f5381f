package com.pritavex.sdk.framework;

/**
 * What a throughput test of a size moves: the download (getDuration, its amount in bytes; the
 * label asks the server for it) and the upload (getVolume, bytes).
 */
class TestProfile {

    private final TestType type;

    TestProfile(TestType type) {
        this.type = type;
    }

    int getDuration() {
        return type.downloadBytes;
    }

    long getVolume() {
        return type.uploadBytes;
    }

    String getLabel() {
        return "?size=" + type.downloadBytes;
    }
}
