package com.pritavex.sdk.framework;

/**
 * The sizes of the throughput test. The value is the DSC's test type, the id the dynamic test's
 * type id, the size value the stored size; the bytes are what the download and upload move.
 */
enum TestType {
    SMALL_TEST(1, 250 * 1024, 100 * 1024), MEDIUM_TEST(2, 1024 * 1024, 500 * 1024), LARGE_TEST(3, 5 * 1024 * 1024, 2 * 1024 * 1024),
    CONTINUOUS_TEST(4, 10 * 1024 * 1024, 5 * 1024 * 1024);

    private final int value;
    final int downloadBytes;
    final int uploadBytes;

    TestType(int value, int downloadBytes, int uploadBytes) {
        this.value = value;
        this.downloadBytes = downloadBytes;
        this.uploadBytes = uploadBytes;
    }

    int getValue() {
        return value;
    }

    int getSizeValue() {
        return value;
    }

    static TestType fromValue(int value) {
        for (TestType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return MEDIUM_TEST;
    }

    static TestType fromId(int id) {
        return fromValue(id);
    }

    static TestType fromSizeValue(int sizeValue) {
        return fromValue(sizeValue);
    }
}
