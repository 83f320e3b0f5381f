package com.pritavex.sdk.framework;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Verifies the signing of the config and device
 *
 * @exclude
 */
class CertificateVerifier {

    /**
     * Base64 certificate whose public key checks deployment signatures in verifyDeployment.
     */
    private static final String signingCertificate = "MIIGSzCCBTOgAwIBAgIQJlabZnMWT4LDBViSKelwYzANBgkqhkiG9w0BAQsFADCBlzELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxPTA7BgNVBAMTNENPTU9ETyBSU0EgQ2xpZW50IEF1dGhlbnRpY2F0aW9uIGFuZCBTZWN1cmUgRW1haWwgQ0EwHhcNMTgwNDE3MDAwMDAwWhcNMjEwNDE2MjM1OTU5WjCCAUAxCzAJBgNVBAYTAkNBMRAwDgYDVQQREwdWOFYgM1cyMRkwFwYDVQQIExBCcml0aXNoIENvbHVtYmlhMREwDwYDVQQHEwhWaWN0b3JpYTEeMBwGA1UECRMVMTEyNCBWYW5jb3V2ZXIgU3RyZWV0MSEwHwYDVQQKExhUdXRlbGEgVGVjaG5vbG9naWVzIEx0ZC4xPjA8BgNVBAsTNUlzc3VlZCB0aHJvdWdoIFR1dGVsYSBUZWNobm9sb2dpZXMgTHRkLiBFLVBLSSBNYW5hZ2VyMR8wHQYDVQQLExZDb3Jwb3JhdGUgU2VjdXJlIEVtYWlsMRcwFQYDVQQDEw5UdXRlbGEgU2lnbmluZzE0MDIGCSqGSIb3DQEJARYldHV0ZWxhK3NpZ25pbmdAdHV0ZWxhdGVjaG5vbG9naWVzLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKoJKZVDOKxwTm6/6rbohlDcr2t5njWixl6I6TGWYANXZsj5/ymC+13+6lwfWznV8BokRHO4sx7rrfxEGenNJpMkH1J2xbuKqoX3FxSiR4cWHM3/LHTU+JaPxGAE2yeReU6TJZkSkcNDhlzDZWIYYFDou3laIJEvBVJikZop11fCaTeplQ7I1ArYuE97c2iOo14PIkGm22OUO+tHDsz/21Om10xwDf41C/93mWFtkwVI9Dl/AtcRuF76N4zf5t5QTfmkBHB+YFW07LEQqTlRqZPk0MgVRWwNZhesaWuREdvq4ly5O/1bK9cDuaVdgDpMQtESDdEsEYxx7Y4VPj8RrFECAwEAAaOCAeUwggHhMB8GA1UdIwQYMBaAFIKvbIz4xf6WYXzoHz0rcUhexIvAMB0GA1UdDgQWBBT5CDtqhG/3iuHtQm/ZKNBcRaQvxjAOBgNVHQ8BAf8EBAMCBaAwDAYDVR0TAQH/BAIwADAdBgNVHSUEFjAUBggrBgEFBQcDBAYIKwYBBQUHAwIwRgYDVR0gBD8wPTA7BgwrBgEEAbIxAQIBAwUwKzApBggrBgEFBQcCARYdaHR0cHM6Ly9zZWN1cmUuY29tb2RvLm5ldC9DUFMwWgYDVR0fBFMwUTBPoE2gS4ZJaHR0cDovL2NybC5jb21vZG9jYS5jb20vQ09NT0RPUlNBQ2xpZW50QXV0aGVudGljYXRpb25hbmRTZWN1cmVFbWFpbENBLmNybDCBiwYIKwYBBQUHAQEEfzB9MFUGCCsGAQUFBzAChklodHRwOi8vY3J0LmNvbW9kb2NhLmNvbS9DT01PRE9SU0FDbGllbnRBdXRoZW50aWNhdGlvbmFuZFNlY3VyZUVtYWlsQ0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2NzcC5jb21vZG9jYS5jb20wMAYDVR0RBCkwJ4EldHV0ZWxhK3NpZ25pbmdAdHV0ZWxhdGVjaG5vbG9naWVzLmNvbTANBgkqhkiG9w0BAQsFAAOCAQEAUh851aD2zhbLCdRpOy8f9xYn8K0fJBOuThjGp5DzucKOnhOxT1Sp05eZiddPRmRfr9jKlkaCWDPUV/bSF47gbwkSzsYzvMuNx6B4L6eWouhEXVW6n/VoeguvnYnc4rJ3UTiGPXiDtFpFKQ5vESFwRpGvOF1tWk/A0sejXx02EZd5EjugTas8hJKVbsFUoeAZgNDG2/GRwAcFYl05uqfrd29KA6+O72ZLWD3cXpcyFdt8f83V2nca8MmCfX3jJHiz5Ip7J0jzmQqx0ZoSriqAGhZbpBUYqCzWKFjvego4ONNwV3LS15zB1R/YoADtSprc1t9Vjjs7VLAs0Hv6TeqQlQ==";
    /**
     * Used by getStoredPublicKey when no certificate is stored under certificateKey.
     */
    private static final String fallbackCertificate = "MIIGVzCCBT+gAwIBAgIRALwxb8E9ar39MR6JCKgML/gwDQYJKoZIhvcNAQELBQAwgZcxCzAJBgNVBAYTAkdCMRswGQYDVQQIExJHcmVhdGVyIE1hbmNoZXN0ZXIxEDAOBgNVBAcTB1NhbGZvcmQxGjAYBgNVBAoTEUNPTU9ETyBDQSBMaW1pdGVkMT0wOwYDVQQDEzRDT01PRE8gUlNBIENsaWVudCBBdXRoZW50aWNhdGlvbiBhbmQgU2VjdXJlIEVtYWlsIENBMB4XDTE4MDQxNzAwMDAwMFoXDTIxMDQxNjIzNTk1OVowggFIMQswCQYDVQQGEwJDQTEQMA4GA1UEERMHVjhWIDNXMjEZMBcGA1UECBMQQnJpdGlzaCBDb2x1bWJpYTERMA8GA1UEBxMIVmljdG9yaWExHjAcBgNVBAkTFTExMjQgVmFuY291dmVyIFN0cmVldDEhMB8GA1UEChMYVHV0ZWxhIFRlY2hub2xvZ2llcyBMdGQuMT4wPAYDVQQLEzVJc3N1ZWQgdGhyb3VnaCBUdXRlbGEgVGVjaG5vbG9naWVzIEx0ZC4gRS1QS0kgTWFuYWdlcjEfMB0GA1UECxMWQ29ycG9yYXRlIFNlY3VyZSBFbWFpbDEcMBoGA1UEAxMTVHV0ZWxhIFRlY2hub2xvZ2llczE3MDUGCSqGSIb3DQEJARYodHV0ZWxhK2NlcnQyMDE4XzFAdHV0ZWxhdGVjaG5vbG9naWVzLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANvh2MKGv5RYaU5tdkMwPmj5Of0KDFRW8xYgbNhEBeTJAOmm+jpZvdvoq6iUi+lgJIGTFzfQlf443qsXcStW0Oayrn2F9eYdu/jU+c2zO11Rlg8qDmvHPXieHhcggVlQxSIJEZAAFNAFIvov960ygksRTBL5M9uHHQUpTrcaQlqX0JxnWxiexzt0HHaORu4cl//r6v8MzpLzZWOTfEOEKG1BTXDu70uYAm8byvtzuIFbU35sBX4iQKYXdAl0TsjdBQJPHZMoJBmZiekYv+0AoEsTVyPx4XsWwKWlWeMtquKeG36kOLBCLJ9fpTybIkmrNMYCsfuB6D5IapKXYahmKwcCAwEAAaOCAegwggHkMB8GA1UdIwQYMBaAFIKvbIz4xf6WYXzoHz0rcUhexIvAMB0GA1UdDgQWBBRyEYcAh67cu7cIV/mKDdDsi3+ndTAOBgNVHQ8BAf8EBAMCBaAwDAYDVR0TAQH/BAIwADAdBgNVHSUEFjAUBggrBgEFBQcDBAYIKwYBBQUHAwIwRgYDVR0gBD8wPTA7BgwrBgEEAbIxAQIBAwUwKzApBggrBgEFBQcCARYdaHR0cHM6Ly9zZWN1cmUuY29tb2RvLm5ldC9DUFMwWgYDVR0fBFMwUTBPoE2gS4ZJaHR0cDovL2NybC5jb21vZG9jYS5jb20vQ09NT0RPUlNBQ2xpZW50QXV0aGVudGljYXRpb25hbmRTZWN1cmVFbWFpbENBLmNybDCBiwYIKwYBBQUHAQEEfzB9MFUGCCsGAQUFBzAChklodHRwOi8vY3J0LmNvbW9kb2NhLmNvbS9DT01PRE9SU0FDbGllbnRBdXRoZW50aWNhdGlvbmFuZFNlY3VyZUVtYWlsQ0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2NzcC5jb21vZG9jYS5jb20wMwYDVR0RBCwwKoEodHV0ZWxhK2NlcnQyMDE4XzFAdHV0ZWxhdGVjaG5vbG9naWVzLmNvbTANBgkqhkiG9w0BAQsFAAOCAQEALrVijCQepUq1vZYjASPJUsmsECq78deA5y16bfTUkipH2ZZ2xaJOV9mRv0J+itGGHf+83/uz/D5Jx61MARz6tT+cc/zzwg2SpnXY5rmNY3x6jdenJEcCES2rM51teq0vUmp7BwuuviMit+9u8C+fZFKJ3dYH65/26mAaYVc0n91f3XCcRGE1faCGMBBcYDgHsJKWkWzSWaPEMtP17TFmDMnyRpAung7uUwshbHMPzo70EB0+luJvb3O+uBzKI5SnMGMvREHfU8759BXzt7nvSQFg5+L8XDrTCUwet5evyjrEprnHHAQceKpGitM1s3pgnTMp8FifBKZgtvPFviup6w==";

    /**
     * Preference key for the stored certificate in the multi-SDK prefs file.
     */
    private static final String certificateKey = "com.pritavex.c1o.GetCertificate";
    /**
     * Appended to the deployment key before verification, so "abc" is checked as "abc_5".
     */
    static final String keySuffix = "_5";
    private static final String tag = CertificateVerifier.class.getSimpleName();
    /**
     * Preference key for the upload server certificate.
     */
    private static String uploadCertificateKey = "GetNonTutelaUploadCertificate";

    /**
     * Verifies the signature of a message using the public key of the stored certificate if it exists, or else a default certificate.
     *
     * @param context   android context
     * @param body      The body to be verified against the signature
     * @param signature The signature to be checked
     * @return true if the signature is valid
     * @throws TUException if body or signature is null
     */
    private static boolean verifyWithStoredKey(Context context, String body, String signature) throws TUException {
        // The key is read before the null checks, but a null key is not rejected here. It simply
        // makes verification return false.
        PublicKey key = getStoredPublicKey(context);


        if (body == null || signature == null) {
            throw new TUException("Device has failed security check");
        }
        boolean verified = verifyText(body, signature, key);
        return verified;
    }

    /**
     * Verifies the signing of the deployment message and config
     *
     * @param body          The body to be verified against the signature
     * @param deploymentKey the deploymentKey under which to verify the signature
     * @param salt          the encoded salt to verify the signature
     * @param signature     the encoded signature to verify the message
     * @return True if the given deploymentKey and signature verify the given body
     * @throws TUException if an argument is null or the signing key could not be parsed
     */
    static boolean verifyDeployment(String body, String deploymentKey,
                                    String salt, String signature) throws TUException {
        boolean verified = false;
        // A null key, meaning the certificate did not parse, is treated like a missing argument
        // and throws.
        PublicKey key = parsePublicKey(signingCertificate);

        // Throws before decoding, so a null salt or signature never reaches Base64Codec.
        if (deploymentKey == null || body == null || key == null
                || salt == null || signature == null) {
            throw new TUException("Device has failed security check");
        }

        byte[] decodedSalt = Base64Codec.decodeSalt(salt);
        // The length sum is only an initial capacity hint, counted in chars, and the stream grows
        // past it as needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(deploymentKey
                .length() + decodedSalt.length + body.length());

        try {
            // The bytes are signed in this exact order: deployment key, raw salt, then body, all
            // in UTF-8. Reordering them breaks every signature. For key "k_5", a 2-byte salt and
            // body "{}", the message is 3 + 2 + 2 = 7 bytes.
            output.write(deploymentKey.getBytes("UTF-8"));
            output.write(decodedSalt);
            output.write(body.getBytes("UTF-8"));
            byte[] value = output.toByteArray();
            // Errors inside the try are logged and give false. Only the null checks above throw.
            verified = verifyBytes(value, signature, key);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, tag, e.getMessage(), e);
        }

        return verified;
    }

    private static boolean verifyText(String message, String signature,
                                      PublicKey key) throws TUException {
        boolean verified = false;
        try {
            // Encoding and verification errors are logged and reported as false, so callers cannot
            // tell them from a bad signature.
            verified = verifyBytes(message.getBytes("UTF-8"), signature,
                    key);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, tag, e.getMessage(), e);
        }
        return verified;
    }

    private static boolean verifyBytes(byte[] message, String signature,
                                       PublicKey key) throws TUException {
        byte[] decodedSignature = Base64Codec.decodeSignature(signature);
        boolean value = verifyRsaSha256(message, key, decodedSignature);
        return value;
    }

    private static boolean verifyRsaSha256(byte[] output, PublicKey key,
                                           byte[] decodedSignature) {
        boolean verified = false;
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(key);
            sig.update(output);
            // Any failure, including a null key rejected by initVerify, is logged and reported as
            // false rather than thrown.
            verified = sig.verify(decodedSignature);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, tag,
                    "Error verify signature.2", e);
        }
        return verified;
    }

    /**
     * Verifies the signing of the deployment message and config
     *
     * @param context                  android context
     * @param deploymentKeyFromPackage the deployment key
     * @param newConfig                the configuration with signatures of the deployment and config
     * @param salt                     the encoded salt to verify the signature
     * @param signature                the signature to verify the message
     * @return True if the given deploymentKey and signature verify the given body
     * @throws TUException if a required value is null
     */
    static boolean verifyConfig(Context context,
                                String deploymentKeyFromPackage,
                                String newConfig,
                                String salt,
                                String signature) throws TUException {
        // The whole text, signature tail included, must first verify under the deployment key plus
        // keySuffix. Only then is the stored or fallback key checked against the bundle part. A
        // null newConfig makes verifyDeployment throw before any substring call.
        boolean deploymentIsVerified = verifyDeployment(newConfig,
                deploymentKeyFromPackage + keySuffix, salt, signature);

        if (deploymentIsVerified) {

            // the config bundle ends at the last closing brace, its signature follows
            int indexOfConfigBundle = newConfig.lastIndexOf("}") + 1;
            String configBundle = newConfig.substring(0, indexOfConfigBundle);
            String signatureStringForWholeConfig = newConfig.substring(indexOfConfigBundle,
                    newConfig.length());

            return verifyWithStoredKey(context, configBundle, signatureStringForWholeConfig);
        }

        return false;
    }

    private static PublicKey getStoredPublicKey(Context context) {
        String pemdorKey = SdkPreferences.readPrefFromFile(context,
                SdkPreferences.getMultiSdkPrefsFileName(context), certificateKey);
        PublicKey key;

        // A stored certificate that fails to parse yields a null key, not the fallback.
        // Verification then returns false.
        if (pemdorKey != null && !pemdorKey.isEmpty()) {
            key = parsePublicKey(pemdorKey);
        } else {
            key = parsePublicKey(fallbackCertificate);
        }

        return key;
    }

    private static PublicKey parsePublicKey(String certificate) {
        PublicKey publicKey;
        try {
            // Every parse or decode failure ends as null, and callers decide what null means.
            publicKey = parseX509Certificate(certificate).getPublicKey();
        } catch (Exception e) {
            publicKey = null;
        }
        return publicKey;
    }

    /**
     * Stores the Certificate used to verify device signatures.
     * <p/>
     * <p>It will check the validity of the Certificate and if it throws error then this will not store the certificate.<br>
     * If you set the value as {@code NULL} then the Certificate cache will be cleared out.
     * <p/>
     *
     * @param certificate the signing certificate, or null to set to default Certificate
     * @throws TUException if the certificate is expired, not yet valid or cannot be parsed
     */
    static void storeCertificate(Context context, String certificate) throws TUException {
        if (certificate == null) {
            clearCertificate(context);
        } else {
            try {
                // Parsing and checkValidity run before the write, so an expired or not-yet-valid
                // certificate is never stored.
                X509Certificate certificateObject = parseX509Certificate(certificate);
                certificateObject.checkValidity(); // check the expire and not yet time.
                SdkPreferences.writePrefToFile(context,
                        SdkPreferences.getMultiSdkPrefsFileName(context), certificateKey,
                        certificate);
            } catch (CertificateExpiredException ce) {
                throw new TUException("The Certificate provided has already expired. Please check the validity of the provided certificate");
            } catch (CertificateNotYetValidException ne) {
                throw new TUException("The Certificate provided is not valid yet.");
            } catch (CertificateException cex) {
                throw new TUException("The Certificate provided is not a valid Base64 encoded certificate.");
            } catch (Exception e) {
                // Other failures are only printed; the previously stored certificate stays in
                // place.
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the Certificate which has been set in the SDK.
     *
     * @param context Android context
     */
    private static void clearCertificate(Context context) {
        SdkPreferences.removePrefFromFile(context,
                SdkPreferences.getMultiSdkPrefsFileName(context),
                certificateKey);
    }

    /**
     * Retrieve the upload certificate
     * @return the upload certificate, or null if none is stored
     */
    static String getUploadCertificate(Context context) {
        String certificate = SdkPreferences.readDefaultPref(context, uploadCertificateKey);
        // An empty stored value is reported as null, the same as no value.
        return certificate == null || certificate.isEmpty() ? null : certificate;
    }

    private static void clearUploadCertificate(Context context) {
        SdkPreferences.removePrefFromFile(context,
                SdkPreferences.getConfigPrefsName(context),
                uploadCertificateKey);
    }

    /**
     * Stores the certificate trusted for the upload server.
     * <p/>
     * <p>It will check the validity of the Certificate and if it throws error then this will not store the certificate.<br>
     * If you set the value as {@code NULL} then the stored upload certificate will be cleared out.
     * <p/>
     *
     * @param certificate the certificate of the upload server
     * @throws TUException if the certificate is expired, not yet valid or cannot be parsed
     */
    static void setUploadCertificate(Context context, String certificate) throws TUException {
        if (certificate == null) {
            clearUploadCertificate(context);
        } else {
            try {
                // Same order as storeCertificate: the certificate is parsed and its dates checked
                // before it is written.
                X509Certificate certificateObject = parseX509Certificate(certificate);
                certificateObject.checkValidity(); // check the expire and not yet time.
                SdkPreferences.writePref(context,
                        uploadCertificateKey,
                        String.valueOf(certificate));
            } catch (CertificateExpiredException ce) {
                throw new TUException("The Certificate provided has already expired. Please check the validity of the provided certificate");
            } catch (CertificateNotYetValidException ne) {
                throw new TUException("The Certificate provided is not valid yet.");
            } catch (CertificateException cex) {
                throw new TUException("The Certificate provided is not a valid Base64 encoded certificate.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get a parsed {@link X509Certificate}.
     *
     * @param rawCertificate - Base64 encoded certificate.
     * @return The parsed X509Certificate.
     * @throws CertificateException
     */
    private static X509Certificate parseX509Certificate(String rawCertificate) throws CertificateException, TUException {
        // The input is Base64-decoded first, so the string must hold the encoded certificate
        // without PEM header lines.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(
                        toCertificateStream(rawCertificate));
    }

    /**
     * Generates a certificate stream.
     *
     * @param cert - Base64 encoded certificate.
     * @return Input stream to generate a certificate.
     * @throws TUException if the certificate cannot be Base64 decoded
     */
    private static InputStream toCertificateStream(String cert) throws TUException {
        try {
            // Any decode failure is rethrown as TUException. parsePublicKey turns that into a null
            // key.
            byte[] certByte = Base64.decode(cert, Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(certByte);
            return bis;
        } catch (Exception e) {
            throw new TUException("The Certificate provided failed during Base64 decode.");
        }
    }

    /**
     * Creates an SSL socket factory that trusts the stored upload certificate
     *
     * @param context Android context
     * @return SSLSocketFactory to be used to connect to the server of the stored upload certificate
     * @throws Exception
     */
    static SSLSocketFactory createSslSocketFactory(Context context) throws Exception {

        // With no upload certificate stored, null reaches the Base64 decode, which fails and
        // throws TUException.
        X509Certificate uCert = parseX509Certificate(getUploadCertificate(context));

        // An in-memory keystore holding only the upload certificate. The resulting trust managers
        // accept only servers whose chain ends at that certificate.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream creates an empty keystore; setCertificateEntry fails on one
        // that was never loaded.
        keyStore.load(null, null);
        // The alias only has to be unique within this single-entry store.
        keyStore.setCertificateEntry("nat", uCert);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered. A null SecureRandom
        // selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
