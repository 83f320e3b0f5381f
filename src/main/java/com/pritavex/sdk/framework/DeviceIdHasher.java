/*
 * Derives identifier strings: a SHA-256 hash over device data, a random string and a key, plus
 * random hex values drawn from a supplied SecureRandom.
 */
package com.pritavex.sdk.framework;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

class DeviceIdHasher {
    private static final String TAG = "TUEncryption";


    /**
     * Returns 64 uppercase hex characters, two per digest byte, with negative bytes printed as
     * unsigned (for example -1 becomes FF). If hashing fails it returns the not-set value as a
     * string.
     */
    static String sha256Hex(String deviceInfoHex, String deploymentKey, String secureRandomString)
    {
        String antiCloneId;
        try
        {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

            // The concatenation order of device info, then the random string, then the key,
            // determines every derived id.
            String sha = deviceInfoHex + secureRandomString + deploymentKey;
            byte[] hash = sha256.digest(sha.getBytes(Charset.forName("UTF-8")));
            StringBuilder hexString = new StringBuilder(2 * hash.length);
            for (byte b : hash)
            {
                String hex = String.format("%02X", b);
                hexString.append(hex);
            }
            antiCloneId = hexString.toString();
            Logger.log(LogLevel.DEBUG.minCode, TAG, "hash "
                        + "(" + antiCloneId.length() + "): " + antiCloneId, null);
        }
        catch(Exception ex)
        {
            Logger.log(LogLevel.ERROR.minCode, TAG, "Error creating device ID:" + ex.getMessage(), ex);
            antiCloneId = String.valueOf(TUException.getNotSetValue());
        }
        return antiCloneId;
    }


    protected static String randomHex(int bits, SecureRandom random)
    {
        // Gives a value from 0 to 2^bits-1, zero-padded to at least 16 hex digits; 32 bits gives
        // 16 characters and 128 bits gives up to 32.
        String resultHex = String.format("%016X", new BigInteger(bits, random));
        return resultHex;
    }

}
