package com.pritavex.sdk.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The hash an upload is checked with: SHA-256 over the file, the deployment key and the device id.
 */
class FileHasher {

    static String computeHash(File file, String deploymentKey, String deviceId) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            digest.update(String.valueOf(deploymentKey).getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
            return HexEncoder.encode(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
