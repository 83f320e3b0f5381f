package com.pritavex.sdk.framework;

import android.util.Base64;

/**
 * Decodes the Base64 values of the servers' headers (salt, signature).
 */
class Base64Codec {

    static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    static byte[] decodeSalt(String salt) {
        return decode(salt);
    }

    static byte[] decodeSignature(String signature) {
        return decode(signature);
    }
}
