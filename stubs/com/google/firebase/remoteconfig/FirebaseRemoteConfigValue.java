package com.google.firebase.remoteconfig;

/**
 * Stand-in for a Firebase Remote Config value (see FirebaseRemoteConfig): with no server, every
 * value is the static empty one.
 */
public class FirebaseRemoteConfigValue {

    public int getSource() {
        return FirebaseRemoteConfig.VALUE_SOURCE_STATIC;
    }

    public String asString() {
        return "";
    }

    public boolean asBoolean() {
        return false;
    }

    public long asLong() {
        return 0L;
    }
}
