package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;

/**
 * This class is a utility class, which routinely supports other components.
 */
class UtilityFunctions {

    // ========== LOG TAG ==========
    private static final String LOG_TAG = "TUUtilityFunctions";
    private static final String TEMP_ZIP_NAME = "TEMPZIP.zip";

    // Lower bound of a plausible system time in milliseconds
    private static final long MIN_VALID_TIME_MS = 1485823139000L;

    // Upper bound of a plausible system time in milliseconds
    private static final long MAX_VALID_TIME_MS = 7260712739000L;
    private static final String CONNECTIVITY_CHECK_URL = "http://clients3.google.com/generate_204";
    private static final int TIMEOUT_MS = 10000; // 10 seconds

    // ========== Cached Permission verification boolean values ==========
    private static boolean locationPermissionCached = false;
    private static boolean storagePermissionCached = false;
    private static boolean phoneStatePermissionCached = false;
    private static boolean wifiStatePermissionCached = false;

    private static final Object archiveLock = new Object();

    // ========== Static Methods ==========

    /**
     * Zip a directory, but do not contain certain file.
     *
     * @param directory    to be zipped
     * @param zipDirectory zipped file
     * @throws IOException has IO Exception
     */
    protected static void zipDirectory(File directory, File zipDirectory) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipDirectory));
        zipFilesRecursive(directory, directory, zos, zipDirectory);
        zos.close();
    }

    /**
     * Zip files in a dir recursively.
     *
     * @param dir       the directory to be zipped
     * @param referance used for path substring
     * @param zipOut    the overall zip OutputStream
     * @param zipDir    should excluded from the zipping, as it can be output.zip
     */
    private static void zipFilesRecursive(File dir, File referance, ZipOutputStream zipOut, File zipDir) {
        try {
            File[] fileList = dir.listFiles();
            if (fileList == null) {
                Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "There is no file to archive", null);
                return;
            }
            byte[] fileBuffer = new byte[8192];
            for (File file : fileList) {

                // Skips the output zip when it lies inside the directory being zipped, so the
                // archive never tries to include itself.
                if (file.getAbsolutePath().equals(zipDir.getAbsolutePath())) {
                    Logger.log(LogLevel.INFO.maxCode, LOG_TAG, "Excluding files", null); // exclude
                } else {
                    if (file.isDirectory()) {
                        zipFilesRecursive(file, referance, zipOut, zipDir);
                    } else {
                        FileInputStream fDIn = new FileInputStream(file);

                        // Entry names are relative to the top directory, e.g. "/a/b/c/d.txt" under
                        // "/a/b" becomes "c/d.txt".
                        zipOut.putNextEntry(new ZipEntry(file.getPath()
                                .substring(referance.getPath().length() + 1)));

                        int length;
                        while (-1 != (length = fDIn.read(fileBuffer))) {
                            zipOut.write(fileBuffer, 0, length);
                        }

                        closeQuietly(fDIn);
                    }
                }

            }
        } catch (Exception e) {
            Logger.log(LogLevel.INFO.maxCode, LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Replace a file with another in a ZipFile.
     *
     * @param zipFile      zip to be modified
     * @param newDBFile file to be added and replace existing file in the zip (if exists)
     * @throws Exception some of the failure could not be fixed
     */
    protected static void replaceFileInZip(File zipFile, File newDBFile) throws Exception {
        // rename zip
        File newzipfile = new File(zipFile.getAbsolutePath() + ".tuttmp");

        // A leftover temp file from an earlier failed run would make renameTo fail, so it is
        // removed first.
        if (newzipfile.exists()) {
            if (!newzipfile.delete()) {
                Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "File " + newzipfile.getAbsoluteFile() + " could not be deleted",
                        null);
            }
        }

        // From here on, the previous archive exists only as the .tuttmp file. If a later step
        // throws, the .tuttmp file is left behind, and listGarbageFiles treats it as garbage.
        if (!zipFile.renameTo(newzipfile)) {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Could not rename the file " + zipFile.getAbsolutePath()
                    + " to " + newzipfile.getAbsolutePath(), null);
            throw new TUException("Could not rename the file " + zipFile.getAbsolutePath() + " to "
                    + newzipfile.getAbsolutePath() + ", zipFile exist:" + zipFile.exists() + " temp exist:"
                    + newzipfile.exists());
        }

        byte[] buffer = new byte[1024];
        ZipInputStream zin = new ZipInputStream(new FileInputStream(newzipfile));
        // This recreates the zip at the original path. The old entries are streamed out of the
        // renamed copy into it.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        ZipEntry entry;

        try {
            entry = zin.getNextEntry();

            /* copy the already existing entries into the new zip */
            while (entry != null) {

				/*Get the name of the file from the entry*/
                String name = entry.getName();

				/*If old file matches with the new file it is skipped
                 * and will be replaced by the new file*/
                boolean notInFiles = true;
                // Only an exact entry-name match is replaced. zipFiles writes bare file names, so
                // newDBFile's name without its directory is what has to match.
                if (newDBFile.getName().equals(name)) {
                    notInFiles = false;
                }

				/*Check whether size of the file doesn't equals to zero*/

                if (entry.getCompressedSize() != 0) {

                    if (notInFiles) {
                        out.putNextEntry(new ZipEntry(name));

        				/*transfer bytes from the file to the ZIP file*/
                        int len;
                        while ((len = zin.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }

        				/* complete the entry */
                        out.closeEntry();
                    }
                }

                entry = zin.getNextEntry();
            }

            // Only the reader is closed here. The writer must stay open so the new file can be
            // appended as the last entry.
            closeQuietly(zin);
        } catch (Exception e) {
            closeQuietly(zin);
            closeQuietly(out);
            throw e;
        }

        Logger.log(LogLevel.INFO.maxCode, LOG_TAG,
                "Adding file " + newDBFile.getAbsoluteFile() + " into zip: " + zipFile.getAbsolutePath(),
                null);

        /*Create a file input stream*/
        InputStream fis = new FileInputStream(newDBFile);

        try {
			/*Prepare a zip entry for the next file*/
            out.putNextEntry(new ZipEntry(newDBFile.getName()));

			/*transfer bytes from the file to the ZIP file*/
            int len;
            while ((len = fis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

			/*complete the entry*/
            out.closeEntry();
            // Closing the ZipOutputStream writes the central directory. Without it, the zip on
            // disk is unreadable.
            closeQuietly(out);
            closeQuietly(fis);
        } catch (Exception e) {
            closeQuietly(out);
            closeQuietly(fis);
            throw e;
        }

        // A failed delete only logs. A stale .tuttmp file is removed on the next run, both by the
        // check above and by the garbage cleanup.
        if (!newzipfile.delete()) {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG,
                    "File " + newzipfile.getAbsoluteFile() + " could not be deleted", null);
        }
    }

    /**
     * Safely close a stream.
     *
     * @param c Stream InputStream or OutputStream
     */
    protected static void closeQuietly(Object c) {
        if (c == null) {
            return;
        }

        // Objects that are neither input nor output streams are ignored without a log.
        if (c instanceof InputStream) {
            try {
                ((InputStream) c).close();
            } catch (Exception e) {
                Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Error closing input stream.", e);
            }
        } else if (c instanceof OutputStream) {
            try {
                ((OutputStream) c).close();
            } catch (Exception e) {
                Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Error closing output stream.", e);
            }
        }
    }

    /**
     * Zip files to new zip file.
     *
     * @param _files   array of file absolute path
     * @param zipFile  name of the zip to be created, unlike <code>replaceFileInZip</code>, will override if exists
     * @param context context
     * @return the name of the zip file, or "Failed" on error
     */
    protected static String zipFiles(String[] _files, String zipFile, Context context) {
        int BUFFER = 2048;
        String outputZipPath = "Failed";
        BufferedInputStream origin = null;
        ZipOutputStream out = null;

        try {
            // openFileOutput with MODE_PRIVATE writes into the app's files directory and truncates
            // any existing file of that name.
            out = new ZipOutputStream(
                    new BufferedOutputStream(context.openFileOutput(zipFile, Context.MODE_PRIVATE)));
            byte data[] = new byte[BUFFER];

            for (String currentFileName : _files) {
                // Creating FileInputStream object to get particular file.
                FileInputStream fi = new FileInputStream(currentFileName);
                origin = new BufferedInputStream(fi, BUFFER);
                // creating ZipEntry with fileName
                ZipEntry entry = new ZipEntry(currentFileName.substring(currentFileName.lastIndexOf("/") + 1));
                // putting zip entry to output stream.
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                closeQuietly(origin);
            }

            closeQuietly(out);
            // The return value is the bare name passed in, not a full path.
            outputZipPath = zipFile;
        } catch (Exception e) {
            closeQuietly(origin);
            closeQuietly(out);
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Zip failed: " + e.getMessage(), e);
        }

        return outputZipPath;
    }

    /**
     * Copy file to another location.
     *
     * @param sourceLocation the source file
     * @param targetLocation the destination file
     * @return return if the copy is successful
     */
    protected static boolean copyFile(File sourceLocation, File targetLocation) {
        InputStream in = null;
        OutputStream out = null;
        boolean isCopied = false;

        try {
            in = new FileInputStream(sourceLocation);
            // The target is truncated first. On failure it may be left partly written, and the
            // method returns false.
            out = new FileOutputStream(targetLocation);
            int len;
            // read from in and write to out array
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            closeQuietly(in);
            closeQuietly(out);
            isCopied = true;
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, LOG_TAG,
                    "Error while copying file(" + sourceLocation.getAbsolutePath() + ") to"
                            + targetLocation.getAbsolutePath(), e);

            closeQuietly(in);
            closeQuietly(out);
        }

        return isCopied;
    }

    protected static ArrayList<File> listFilesWithExtension(File parentDir, String extension) {
        ArrayList<File> files = new ArrayList<>();

        // Returns an empty list when parentDir is not a directory or cannot be listed. Only direct
        // children are examined.
        if (parentDir.isDirectory()) {
            File[] fs = parentDir.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    // Matches on the name ending in "." plus the extension, so "a.zip" matches
                    // "zip" but "azip" does not.
                    if (f.getName().endsWith("." + extension)) {
                        files.add(f);
                    }
                }
            }
        }

        return files;
    }

    /**
     * Look for the <code>.zip</code> file in application internal storage.
     *
     * @param context gives access to application storage
     * @return Absolute path of all zips file
     */
    private static ArrayList<String> listZipFiles(Context context) {

        ArrayList<String> zips = new ArrayList<>();

        File[] files = context.getFilesDir().listFiles();
        if (files != null) {
            String ext = "";
            for (File file : files) {
                int i = file.getName().lastIndexOf('.');
                if (i > 0) {
                    ext = file.getName().substring(i + 1);
                }
                if (ext.equals("zip")) {
                    zips.add(file.getAbsolutePath());
                }
            }
        }

        return zips;
    }

    /**
     * Get the App Uid.
     *
     * @param context context
     * @return returns the application UID
     */
    protected static int getAppUid(Context context) {
        ApplicationInfo info = null;
        try {
            if (context != null) {
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            }
        } catch (Exception e) {// NOSONAR
        }
        // 0 when the context is null or the lookup fails.
        return (info == null) ? 0 : info.uid;
    }

    static StrictMode.ThreadPolicy allowNetworkOnThread() {
        StrictMode.ThreadPolicy currentThreadPolicy = null;

        //This is to preserve BackCompat after Gingerbread, also guarantee that
        //StrictMode.setThreadPolicy() exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The previous policy is returned so that restoreThreadPolicy can put it back. The new
            // policy replaces the whole thread policy, not only the network rule, until then.
            currentThreadPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .penaltyLog()
                    .build());
        }

        // Returns null when no policy was changed. restoreThreadPolicy ignores null.
        return currentThreadPolicy;
    }

    static void restoreThreadPolicy(StrictMode.ThreadPolicy originalThreadPolicy) {
        //This is to preserve BackCompat after Gingerbread, also guarantee that
        //StrictMode.setThreadPolicy() exists.
        if (null != originalThreadPolicy && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(originalThreadPolicy);
        }
    }


    /**
     * Get a string formated double array.
     *
     * @param ds the double array
     * @return String presentation of the array
     */
    protected static String formatDoubleArray(double[] ds) {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        for (int n = 0; n < ds.length; n++) {
            sb.append(String.valueOf(ds[n]));
            // No comma after the last value, e.g. {1.0, 2.5} gives "[1.0,2.5]" and an empty array
            // gives "[]".
            if (n + 1 != ds.length) {
                sb.append(",");
            }
        }

        return sb.append("]").toString();
    }

    /**
     * Get the application version code.
     *
     * @param context context
     * @return app version
     */
    static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any failure, including a null context, gives the not-set value.
            return TUException.getNotSetValue();
        }
    }

    /**
     * Get device GMT offset.
     *
     * @return Get device GMT offset in seconds
     */
    protected static int getTimezoneOffsetSeconds() {
        int offset = -1;
        try {
            // The offset at the current instant includes daylight saving, e.g. UTC+5:30 gives
            // 19800. The value is -1 if it cannot be read.
            offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        } catch (Exception e) {
            // nothing
        }
        return offset;
    }

    /**
     * Get the screen resolution.
     *
     * @param context context
     * @return screen resolution or {@link TUException#getNotSetValue()} if feature is not available
     */
    protected static String getScreenResolution(Context context) {
        String resolution;

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (windowManager == null) {
                resolution = "[" + TUException.getNotSetValue() + "," + TUException.getNotSetValue() + "]";
                return resolution;
            }

            Display display = windowManager.getDefaultDisplay();

            if (display == null) {
                resolution = "[" + TUException.getNotSetValue() + "," + TUException.getNotSetValue() + "]";
                return resolution;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // includes full screen (status bar/menu bar)
            Point realSize = new Point();
            display.getRealSize(realSize);

            // The real size includes the system bars. The larger side always comes first, so the
            // result does not depend on orientation, e.g. a 1080x2340 portrait screen gives
            // "[2340,1080]".
            resolution = "[" + Math.max(realSize.x, realSize.y) + "," + Math.min(realSize.x, realSize.y) + "]";
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "getScreenResolution failed: " + e.getMessage(), e);
            resolution = "[" + TUException.getNotSetValue() + "," + TUException.getNotSetValue() + "]";
        }

        return resolution;
    }

    protected static boolean isNewerVersion(String newVersion, String oldVersion) {
        boolean isNewer = false;
        String[] appVersionNumbers = newVersion.split("\\.");
        String[] headerInfoVersionNumbers = oldVersion.split("\\.");
        int i = 0;

        // Skips the leading parts that are textually equal in both versions.
        while (i < appVersionNumbers.length && i < headerInfoVersionNumbers.length
                && appVersionNumbers[i].equals(headerInfoVersionNumbers[i])) {
            i++;
        }

        // Comparison starts at the first differing part and is numeric, not textual. For example,
        // "1.10" against "1.9" compares 10 with 9 and returns true. A non-numeric part at that
        // position throws NumberFormatException to the caller.
        if (i < appVersionNumbers.length && i < headerInfoVersionNumbers.length) {
            int diff = Integer.valueOf(appVersionNumbers[i]).compareTo(Integer.valueOf(headerInfoVersionNumbers[i]));
            isNewer = Integer.signum(diff) > 0;
        } else {
            isNewer = Integer.signum(appVersionNumbers.length - headerInfoVersionNumbers.length) > 0;
        }

        return isNewer;
    }

    protected static boolean isOlderVersion(String newVersion, String oldVersion) {
        boolean isNewer = false;
        String[] appVersionNumbers = newVersion.split("\\.");
        String[] headerInfoVersionNumbers = oldVersion.split("\\.");
        int i = 0;

        while (i < appVersionNumbers.length && i < headerInfoVersionNumbers.length
                && appVersionNumbers[i].equals(headerInfoVersionNumbers[i])) {
            i++;
        }

        // Same walk as isNewerVersion with the sense reversed: "1.9" against "1.10" returns true.
        if (i < appVersionNumbers.length && i < headerInfoVersionNumbers.length) {
            int diff = Integer.valueOf(appVersionNumbers[i]).compareTo(Integer.valueOf(headerInfoVersionNumbers[i]));
            isNewer = Integer.signum(diff) < 0;
        } else {
            isNewer = Integer.signum(appVersionNumbers.length - headerInfoVersionNumbers.length) < 0;
        }

        return isNewer;
    }

    /**
     * Make sure required permissions are granted.
     *
     * @param context  context
     * @param perms the required permissions
     * @throws TUException throws when a permission is not acquired
     */
    protected static void checkPermissions(Context context, String[] perms) throws TUException {
        for (String perm : perms) {
            // Stops at the first missing permission, and the exception names it.
            if (!hasPermission(context, perm)) {
                throw new TUException(
                        "Missing Permission: <uses-permission android:name=\"" + perm + "\" /> Please add it "
                                + "to the AndroidManifest.xml");
            }
        }
    }

    /**
     * Check if a permission is requested and granted.
     */
    private static boolean hasPermission(Context context, String perm) {
        try {
            return context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception rex) {
            // If the runtime check throws, a permission declared in the manifest counts as held.
            return (isPermissionRequested(context, perm));
        }
    }

    /**
     * Check if a permission is requested.
     */
    protected static boolean isPermissionRequested(Context context, String perm) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            // requestedPermissions is null when the manifest requests nothing. The resulting
            // exception is caught, and the method returns false.
            String[] reqPerms = packageInfo.requestedPermissions;
            for (String reqPerm : reqPerms) {
                if (reqPerm.equals(perm)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Check permission requested exc: " + e.getMessage(), e);
        }
        return false;
    }

    private static boolean checkSelfPermissionCompat(Context context, String sPerm) throws Exception {
        boolean checkResult = false;

        // Loaded by reflection, so this method throws when the support library is absent. Callers
        // use that exception as the signal to fall back.
        Class<?> permChecker = Class.forName("android.support.v4.content.PermissionChecker");
        Method permCheck = permChecker.getMethod("checkSelfPermission", Context.class, String.class);
        Object result = permCheck.invoke(null, context, sPerm);

        int intResult = (Integer) result;

        if (intResult == PackageManager.PERMISSION_GRANTED) {
            checkResult = true;
        } else if (intResult == PackageManager.PERMISSION_DENIED) {
            // Any result other than granted or denied also ends as false.
            checkResult = false;
        }

        return checkResult;
    }

    /**
     * Check if a permission is requested and granted.
     */
    @SuppressLint("MissingPermission")
    protected static boolean isPermissionGranted(Context context, String permission) {
        boolean isPermissionAccessible = true;

        // On Android 6 and above, the right check depends on the host app's target SDK. Apps
        // targeting below 23 keep install-time grants, so the runtime check is skipped for them.
        if (Build.VERSION.SDK_INT >= 23) { // Permissions act Differently on Android OS Marshmallow and Above.

            int targetSDKVersion = 0;
            try {
                String targetSDKVersionStr = SdkPreferences.readDefaultPref(context, "AppSDKTargetVersion");

                // We first try and retrieve the targetSDKVersion from the key-value store.
                // If not available, we grab it from PackageInfo and store it in the key-value store for future use.
                if (targetSDKVersionStr == null || Integer.parseInt(targetSDKVersionStr) == 0) { // If it isn't
                    // available then go ahead and use PackageManager.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    targetSDKVersion = packageInfo.applicationInfo.targetSdkVersion;

                    // Store the SDK version in the key-value store for future access.
                    SdkPreferences.writePref(context, "AppSDKTargetVersion",
                            String.valueOf(targetSDKVersion));

                    // As part of the Permission-checking process we will also go ahead and store the versionName
                    // and versionCode in the key-value store.
                    SdkPreferences.writePref(context, "VersionNameAndVersionCode",
                            AppInfo.formatVersion(packageInfo));
                } else {
                    targetSDKVersion = Integer.parseInt(targetSDKVersionStr);
                }
            } catch (Exception e) {
                Logger.log(LogLevel.WARNING.minCode, LOG_TAG,
                        "Error retrieving host app targetSDKversion: " + e.getMessage(),
                        e);
            }

            if (targetSDKVersion >= 23) { // Only use recommended check when targetSDK version is 23 or greater.
                try { // This try-catch handles exceptions thrown by checkSelfPermission().
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        isPermissionAccessible = false;
                    }
                } catch (Exception e) {   // The permission check failed, so treat the permission as missing.
                    Logger.log(LogLevel.INFO.minCode, LOG_TAG,
                            permission + " is FALSE due to exception:" + e.getMessage(),
                            e);
                    return false;
                }
            } else { // Use the backwards compatibility approach when the host app targets an SDK below 23
                // (Marshmallow[M]) even when the app is running on a M+ device.
                isPermissionAccessible = true;  // Default this value to TRUE.
                boolean compatCheckResult = true;
                // checkSelfPermissionCompat throws when the support-library class is not on the
                // classpath. Only then do the service probes below run.
                try {   // This try-catch handles exceptions thrown by checkSelfPermissionCompat().
                    compatCheckResult = checkSelfPermissionCompat(context, permission);
                } catch (Exception e) {   // The compat check could not be performed.
                    isPermissionAccessible = false;
                }

                // Each probe treats a usable service as a proxy for the permission. Location needs
                // a last known network fix, storage needs the external directory to exist, and
                // phone state needs a non-null software version.
                if (!isPermissionAccessible) { // Fall back to checking the related service directly.
                    try {
                        if (permission.equals("android.permission.ACCESS_FINE_LOCATION") || permission.equals(
                                "android.permission.ACCESS_COARSE_LOCATION")) { // Check below if a network
                            // location is available.
                            LocationManager locationManager = (LocationManager) context.getSystemService(
                                    Context.LOCATION_SERVICE); // Set manager
                            if (locationManager == null) {
                                return false;
                            }
                            Location loc = locationManager.
                                    getLastKnownLocation("network");
                            return loc != null;
                        } else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.
                                equals("android.permission.READ_EXTERNAL_STORAGE")) { // Check below if the
                            // external storage directory exists.
                            return (Environment.getExternalStorageDirectory().exists());
                        } else if (permission.equals("android.permission.READ_PHONE_STATE")) { // Check if the
                            // device software version can be read.
                            TelephonyManager manager = (TelephonyManager) context.
                                    getSystemService(Context.TELEPHONY_SERVICE);
                            if (manager == null) {
                                return false;
                            }
                            String deviceIMEI = manager.getDeviceSoftwareVersion();
                            return (deviceIMEI != null);
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }

                // This is reached when the compat check succeeded, or when it failed for a
                // permission with no probe. In the second case compatCheckResult is still true, so
                // such permissions count as granted.
                isPermissionAccessible = compatCheckResult;
            }
        } else if (!hasPermission(context, permission)) { // Running below Android M.
            return false;
        }

        return isPermissionAccessible;
    }

    /**
     * Check if a app has the location permission.
     *
     * @param context context
     * @return if the location permission or location service is available
     */
    protected static boolean hasLocationPermission(Context context) {
        // Only a positive result is cached, so a denied permission is checked again on every call.
        // A grant that is later revoked stays cached for the life of the process. These flags are
        // plain statics with no locking.
        if (!locationPermissionCached) {
            locationPermissionCached =
                    (UtilityFunctions.isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION")
                            || UtilityFunctions.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION"));
        }
        return locationPermissionCached;
    }

    protected static boolean hasPhoneStatePermission(Context context) {
        if (!phoneStatePermissionCached) {
            phoneStatePermissionCached =
                    (UtilityFunctions.isPermissionGranted(context, "android.permission.READ_PHONE_STATE"));
        }

        return phoneStatePermissionCached;
    }

    protected static boolean hasStoragePermission(Context context) {
        if (!storagePermissionCached) {
            // If the manifest requests neither storage permission, storage is treated as available
            // and cached as true.
            if (isPermissionRequested(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    || isPermissionRequested(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                storagePermissionCached = (UtilityFunctions.isPermissionGranted(context,
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                        || (UtilityFunctions.isPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE")));
            } else {
                storagePermissionCached = true;   // If the permission was not requested, then just default the check to true.
            }
        }

        return storagePermissionCached;
    }

    protected static boolean hasWifiStatePermission(Context context) {
        if (!wifiStatePermissionCached) {
            // The ACCESS_WIFI_STATE permission is a 'Normal- Protected' permission and thus will be automatically
            // granted(i.e., requested and granted) during install-time.
            wifiStatePermissionCached = (UtilityFunctions.hasPermission(context, "android.permission.ACCESS_WIFI_STATE"));
        }
        return wifiStatePermissionCached;
    }

    /** Reads the permissions once, so the cached checks answer from the start. */
    protected static void initialize(Context context) {
        hasLocationPermission(context);
        hasWifiStatePermission(context);
    }

    /** The SDK has started: its initialization no longer holds the other SDKs back. */
    protected static void onInitialized(Context context) {
        SdkPreferences.setInitializingSdkId(context, -1);
    }

    /** This SDK takes over from the one that ran before it. */
    protected static void initEngine(Context context) {
        SdkPreferences.setSdkId(context, ClientInfo.getSdkId());
    }

    protected static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected static boolean isWifiStatePermissionCached() {
        return wifiStatePermissionCached;
    }

    /**
     * Check if a service is declared in the app manifest file.
     *
     * @param context   context
     * @param className the full class name
     * @return if the service exist in the manifest
     */
    protected static boolean isServiceDeclared(Context context, Class<?> className) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(context, className);
        // The Intent names the component explicitly, so the query checks whether this exact
        // service class is declared in the manifest.
        return (pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    /**
     * Check if a service intent is running as foreground.
     *
     * @param context   context
     * @param className the class name
     * @return if it is a foreground service
     */
    protected static boolean isServiceRunningForeground(Context context, String className) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            // From Android 8, getRunningServices reports only the caller's own services.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
                if (className.equals(runningServiceInfo.service.getClassName()) && runningServiceInfo.foreground) {
                    return true;
                }
            }
        } catch (Exception e) {// NOSONAR
        }
        return false;
    }

    protected static boolean deleteGarbageFiles(Context context, String excludeFile) {
        boolean isDeleted = false;
        ArrayList<String> listGarbageFiles = UtilityFunctions.listGarbageFiles(context);

        if (excludeFile == null) {
            isDeleted = UtilityFunctions.deleteFiles(listGarbageFiles);
        } else {
            isDeleted = UtilityFunctions.deleteFilesExcept(listGarbageFiles, excludeFile);
        }

        return isDeleted;
    }

    private static ArrayList<String> listGarbageFiles(Context context) {
        ArrayList<String> garbageFiles = new ArrayList<>();

        File[] appFiles = context.getFilesDir().listFiles();
        if (appFiles != null) {
            for (File file : appFiles) {
                // These names cover database copies, leftovers from replaceFileInZip and the
                // archive itself, all in the top level of the files directory.
                if (file.getName().contains("TNData_")
                        || file.getName().contains(".tuttmp")
                        || file.getName().contains("TEMPZIP")) {
                    garbageFiles.add(file.getAbsolutePath());
                }
            }
        }

        return garbageFiles;
    }

    protected static boolean deleteFiles(ArrayList<String> garbageFiles) {

        boolean isDeletedSuccessfully = true;

        try {
            // A failed delete does not stop the loop. It only turns the result false.
            for (String fileToDelete : garbageFiles) {
                if (!new File(fileToDelete).delete()) {
                    isDeletedSuccessfully = false;
                }
            }
        } catch (Exception e) {
            isDeletedSuccessfully = false; // Error on one file fails the whole process for zipping.
        }

        return isDeletedSuccessfully;
    }

    protected static boolean deleteFilesExcept(ArrayList<String> garbageFiles, String excludeFile) {

        boolean isDeletedSuccessfully = true;

        try {
            for (String fileToDelete : garbageFiles) {
                File file = new File(fileToDelete);
                // The exclusion is compared by absolute path, so excludeFile must be given as an
                // absolute path to match.
                if (!file.getAbsolutePath().equals(excludeFile) && !file.delete()) {
                    isDeletedSuccessfully = false;
                }
            }
        } catch (Exception e) {
            isDeletedSuccessfully = false; // Error on one file fails the whole process for zipping.
        }

        return isDeletedSuccessfully;
    }

    static long getTempZipSize(Context cont) {
        long tempZipSize = 0;
        File tempZipFile = new File(cont.getFilesDir() + File.separator + TEMP_ZIP_NAME);
        // 0 is returned both for a missing archive and for an empty one.
        if (tempZipFile.exists()) {
            tempZipSize = tempZipFile.length();
        }
        return tempZipSize;
    }

    /**
     * Add SQLite to zip and remove DB file.
     *
     * @param cont context
     * @param dbName     the DB name
     * @return if the operation is success
     */
    protected static boolean archiveDatabase(Context cont, String dbName) {
        boolean isTempArchiveUpdated = false;
        // The lock keeps two archive runs from renaming, rewriting or deleting TEMPZIP.zip at the
        // same time. It only covers callers that go through this method.
        synchronized (archiveLock) {
            File tempZipFile = new File(cont.getFilesDir() + File.separator + TEMP_ZIP_NAME);
            File dbFile = cont.getDatabasePath(dbName);
            // The copy is named after the database and the current time in rounded seconds, e.g.
            // "x_<seconds>.sqlite". Two archives of the same database within one second get the
            // same name, so replaceFileInZip replaces the older entry instead of adding a new one.
            String newDBPath = cont.getFilesDir() + File.separator + dbName + "_" + UtilityFunctions.toSeconds(System.currentTimeMillis()) + ".sqlite";
            File newDBFile = new File(newDBPath);
            if (copyFile(dbFile, newDBFile)) {
                if (!newDBFile.exists()) {
                    Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Error while archiving - " + newDBFile.getAbsolutePath()
                            + " doesn't exist!", null);
                    deleteGarbageFiles(cont, tempZipFile.getAbsolutePath());
                    return false;
                }

                if (!tempZipFile.exists()) { //If the Zip file doesn't exist at that point, we first create it.
                    try {
                        String[] files = {newDBFile.getAbsolutePath()};
                        // zipFiles returns only the bare name, or "Failed" on error. On error this
                        // path points at filesDir/Failed, which the isFile check below rejects.
                        String newTempZipPath = cont.getFilesDir() + File.separator + zipFiles(files, TEMP_ZIP_NAME
                                , cont);
                        File tempZip = new File(newTempZipPath);
                        if (!tempZip.isFile() || !tempZip.exists()) { // If the Zip file was not created or is not a file.
                            Logger.log(LogLevel.WARNING.minCode, LOG_TAG,
                                    "Zipped File is file: " + tempZip.isFile() +
                                            " Zipped File Exists: " + tempZip.exists(), null);
                            return isTempArchiveUpdated;
                        }
                    } catch (Exception e) {
                        Logger.log(LogLevel.ERROR.minCode, LOG_TAG,
                                "Error while creating " + TEMP_ZIP_NAME + " in " + newDBFile.getAbsolutePath(),
                                e);
                        // This cleanup also deletes any existing archive and temp files, not only
                        // the leftovers of this attempt.
                        deleteGarbageFiles(cont, null);
                        return isTempArchiveUpdated;
                    }
                } else { // If the Zip file exists then add the New File to the Previous File in the Zip.
                    try {
                        replaceFileInZip(tempZipFile, newDBFile);
                    } catch (Exception e) {
                        Logger.log(LogLevel.WARNING.minCode, LOG_TAG,
                                "Error while adding file " + newDBFile.getAbsolutePath() + " to " + tempZipFile
                                        .getAbsolutePath() + " m:" + e.getMessage(), e);
                        // With null as the exclusion, this also deletes TEMPZIP.zip and any
                        // .tuttmp backup that replaceFileInZip left behind, so every earlier
                        // archived copy is dropped along with this one.
                        deleteGarbageFiles(cont, null);
                        return isTempArchiveUpdated;
                    }
                }

                if (!newDBFile.delete()) {
                    Logger.log(LogLevel.WARNING.minCode, LOG_TAG, "Error trying to delete file: "
                            + newDBFile.getAbsolutePath(), null);
                    deleteGarbageFiles(cont, tempZipFile.getAbsolutePath());
                    return isTempArchiveUpdated;
                }

                // TEMPZIP.zip itself matches the "TEMPZIP" garbage pattern, so passing its path as
                // the exclusion is what keeps the archive. Passing null deletes the archive along
                // with the leftovers.
                deleteGarbageFiles(cont, tempZipFile.getAbsolutePath());//only database zip file will remain
                Logger.log(LogLevel.INFO.minCode, LOG_TAG, "Archiving DB was successful", null);
                isTempArchiveUpdated = true;
            } else {
                deleteGarbageFiles(cont, tempZipFile.getAbsolutePath());//only database zip file will remain
            }
        }
        return isTempArchiveUpdated;
    }

    /**
     * Convert from given time in milliseconds to time in seconds with rounding.
     *
     * @param milliseconds time in milliseconds
     * @return time in seconds
     */
    protected static long toSeconds(long milliseconds) {
        // Rounds half up, e.g. 1499 ms gives 1 and 1500 ms gives 2.
        return ((milliseconds % 1000L) >= 500L) ? milliseconds / 1000L + 1L : milliseconds / 1000L;
    }

    /**
     * Convert from given UNIX time in milliseconds to time in seconds by using its first 10 digits.
     * If fewer than 10 digits are passed into this method, or the result lies in the future, it returns
     * {@link TUException#getNotSetValue()}.
     *
     * @param milliseconds time in milliseconds
     * @return time in seconds
     */
    protected static long parseTimestampSeconds(long milliseconds) {
        long seconds = TUException.getNotSetValue();

        try {
            String timestamp = String.valueOf(milliseconds);

            // Only the first 10 digits are kept, so the value is truncated, not rounded. For
            // example, 1234567890123 gives 1234567890, and a 10-digit seconds value passes through
            // unchanged. Fewer than 10 digits yields the not-set value.
            if (timestamp.length() >= 10) {
                seconds = Long.parseLong(timestamp.substring(0, 10));

                //input shouldn't be a future time
                if (seconds > (System.currentTimeMillis() / 1000)) {
                    seconds = TUException.getNotSetValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seconds;
    }

    /**
     * Returns no-set value if the supplied number equals {@link TUException#getNotSetValue()}, -1
     * or {@link Integer#MAX_VALUE}.
     *
     * @param num the input number
     * @return if
     * <p>
     * <ul>
     *     <li> the input value equals to either -1 or {@link TUException#getNotSetValue()} or {@link Integer#MAX_VALUE},
     *     {@link TUException#getNotSetValue()} is returned.  </li>
     *     <li>Everything else is returned unchanged. </li>
     * </ul>
     */
    protected static int sanitizeValue(int num) {
        int NOTVALIDRETURN = -1;

        ArrayList<Integer> notValidValues = new ArrayList<>(Arrays.asList(
                NOTVALIDRETURN,                     //-1 This is not a valid value as we know.
                TUException.getNotSetValue(),
                Integer.MAX_VALUE));         //2147483647

        // Treats -1, the not-set value and Integer.MAX_VALUE all as "no value", e.g. 2147483647
        // becomes the not-set value.
        return (notValidValues.contains(num)) ? TUException.getNotSetValue() : num;
    }

    @SuppressLint("MissingPermission")
    protected static boolean isOnCaptivePortal(Context cont, boolean bInTestWifiMode) {
        boolean returnValue = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) cont
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) return returnValue;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivity == null) return returnValue;
                Network currentNetwork = connectivity.getBoundNetworkForProcess();
                Network[] allNetworks = connectivity.getAllNetworks();
                if (allNetworks == null || allNetworks.length == 0) return returnValue;

                for (Network n : allNetworks) {
                    final NetworkInfo networkInfo = connectivity.getNetworkInfo(n);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Without test mode, no network request is made. The answer comes only
                        // from the platform's captive-portal capability.
                        if (!bInTestWifiMode) { // Use API 21 calls if we aren't actively testing the WIFI connection.
                            NetworkCapabilities capabilities = connectivity
                                    .getNetworkCapabilities(connectivity.getActiveNetwork());
                            return (capabilities != null && capabilities
                                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL));
                        } else {
                            // bind process to wifi network first
                            StrictMode.ThreadPolicy currentThreadPolicy = allowNetworkOnThread();
                            // Binding the process to the Wi-Fi network makes the probe request go
                            // over Wi-Fi even when another network is the default. Passing the
                            // previous binding back (null if none) undoes this.
                            connectivity.bindProcessToNetwork(n);
                            returnValue = isWalledGardenConnection();
                            // cancel bind process to wifi network
                            connectivity.bindProcessToNetwork(currentNetwork);
                            restoreThreadPolicy(currentThreadPolicy);
                        }
                        // Only the first Wi-Fi network found is examined.
                        break;
                    }
                }
            } else {
                // Check the first connected network for the captive portal capability.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] allNetworks = (connectivity.getAllNetworks());
                    for (Network n : allNetworks) {
                        NetworkInfo networkInfo = connectivity.getNetworkInfo(n);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(n);
                            // Android API SDK 21 to check for captive portal
                            if (capabilities != null && capabilities
                                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                                returnValue = true;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.minCode, LOG_TAG, "Error in checkIfOnCaptivePortal(): ", ex);
        }

        return returnValue;
    }

    private static boolean isWalledGardenConnection() {
        HttpURLConnection urlConnection = null;
        boolean connectionResult = false;

        try {
            URL url = new URL(CONNECTIVITY_CHECK_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's redirect shows up as a 3xx code instead of
            // the portal page's 200.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            // HttpURLConnection throws for 4xx and 5xx responses. Those, and timeouts or no
            // connectivity, end in the catch, and the result is false. The connect and read
            // timeouts allow up to about 20 seconds of blocking.
            urlConnection.getInputStream();
            // We use 204; if we don't get 204 and get a 200, there's likely
            // a portal.
            closeQuietly(urlConnection.getInputStream());
            // Any status other than 204 counts as a walled garden, e.g. a 200 or a 302.
            connectionResult = (urlConnection.getResponseCode() != 204);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Error during isWalledGardenConnection: "
                    + e.getMessage(), e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return connectionResult;
    }

    /**
     * Resets the stored target SDK version and the stored version name and version code.
     */
    protected static void resetVersionPrefs(Context context) {
        // "0" marks both values as unknown, so the next isPermissionGranted call reads them again
        // from PackageManager.
        SdkPreferences.writePref(context, "AppSDKTargetVersion", "0");
        SdkPreferences.writePref(context, "VersionNameAndVersionCode", "0");
    }

    /**
     * Checks whether a refresh is due. The refresh frequency is rounded to whole days (a remainder of half a day
     * or more rounds up) and compared with the number of UTC calendar days passed since creationTS.
     * A creationTS in the future is never due.
     *
     * @param creationTS         creation time in milliseconds
     * @param refreshFreqMinutes refresh frequency in minutes
     * @return if a refresh is due
     */
    protected static boolean isRefreshDue(long creationTS, long refreshFreqMinutes) {
        long curret = System.currentTimeMillis();
        if (creationTS > curret) {
            return false;
        }
        boolean isRefreshDue = false;
        long DAY_IN_MINUTES = 24 * 60;
        Date currentDate = new Date(curret);
        Date creationDate = new Date(creationTS);
        long MINUTE_IN_MS = 60 * 1000;

        long minuteRemainder = refreshFreqMinutes % DAY_IN_MINUTES;
        // The frequency is rounded to whole days, with half a day rounding up. For example, 2160
        // minutes has a remainder of 720 and becomes 2 days, 2000 minutes has a remainder of 560
        // and becomes 1 day, and 600 minutes becomes 0 days, which is always due.
        long DAYS_TO_MINUTE = (minuteRemainder == 0 || minuteRemainder < (DAY_IN_MINUTES / 2))
                ? (refreshFreqMinutes / DAY_IN_MINUTES) : (refreshFreqMinutes / DAY_IN_MINUTES + 1);
        long DAYS_TO_MS = DAY_IN_MINUTES * MINUTE_IN_MS * DAYS_TO_MINUTE;

        // Compare calendar dates in UTC
        SimpleDateFormat utcCalendarDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        utcCalendarDateStr.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat utcDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        utcDateStr.setTimeZone(TimeZone.getTimeZone("UTC"));

        long creationTSInMS = creationDate.getTime();
        long currentTSInMS = currentDate.getTime();
        try {
            // Formatting to yyyyMMdd and parsing back in UTC cuts each time to that day's UTC
            // midnight. A creation time of 23:59 UTC checked at 00:01 UTC the next day therefore
            // counts as 1 full day.
            long utcCTSInMS = utcDateStr.parse(utcCalendarDateStr.format(creationDate)).getTime();
            long utcCrTSInMS = utcDateStr.parse(utcCalendarDateStr.format(currentDate)).getTime();
            /*
             * Steps
             * 1. Get the calendar dates.
             * 2. Refresh is due if the difference between them reaches the required wait.
             */
            if (utcCrTSInMS >= utcCTSInMS) {
                long currentProspectiveWait = utcCrTSInMS - utcCTSInMS;
                isRefreshDue = DAYS_TO_MS <= currentProspectiveWait;
            } else {
                // This should not happen, since a creation time in the future is rejected above.
                Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "creationTS:" + creationTSInMS + "/" + utcCTSInMS
                        + " currentTS:" + currentTSInMS + "/" + utcCrTSInMS
                        + " diff[minutes]: " + ((utcCrTSInMS - utcCTSInMS) / MINUTE_IN_MS), null);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Parsing UTC date string failed. " + e.getMessage(), e);
            return false;
        }

        return isRefreshDue;
    }

    protected static boolean isWithinValidDateRange() {
        // Fail-safe: checks whether the device time is wrong (too old or too far in the future)
        long currentTime = System.currentTimeMillis();
        return (isBetween(currentTime, MIN_VALID_TIME_MS, MAX_VALID_TIME_MS));
    }

    private static boolean isBetween(long inBetweenTime, long lowerTimeBoundary, long upperTimeBoundary) {
        // Both bounds are inclusive.
        return (inBetweenTime >= lowerTimeBoundary && inBetweenTime <= upperTimeBoundary);
    }

    protected static String getInstallerPackage(Context context, String packageName) {
        String installerName = String.valueOf(TUException.getNotSetValue());
        try {
            String appInstaller = context.getPackageManager().getInstallerPackageName(packageName);
            // null from the package manager gives "NOT_AVAILABLE". An exception gives the not-set
            // value as text.
            if (appInstaller != null) {
                return appInstaller;
            }
            installerName = "NOT_AVAILABLE";
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.maxCode, LOG_TAG, "Getting installer for app " + packageName + " failed.",
                    e);
        }
        return installerName;
    }

    protected static void clearSharedPreferences(Context thisContext) {
        // Clear all the shared preferences used by the SDK
        thisContext.getSharedPreferences(SdkPreferences.getConfigPrefsName(thisContext), Context.MODE_PRIVATE).edit()
                .clear().commit();
        thisContext.getSharedPreferences("TUCPPSharedPreferences", Context.MODE_PRIVATE)
                .edit().clear().commit();
        thisContext.getSharedPreferences("com.Tutela.NAT.SDK", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    protected static String getSdkVersion(Context context, String defaultSdkVersion) {
        String sdkVersion = defaultSdkVersion;

        String result = SdkPreferences.readPrefFromFile(context, SdkPreferences.getMultiSdkPrefsFileName(context)
                , "sdk_vrs");

        if (result != null) {
            sdkVersion = result;
        }

        // A stored empty string becomes "0.0.0". With nothing stored, defaultSdkVersion is used
        // and must not be null.
        return (sdkVersion.equals("")) ? "0.0.0" : sdkVersion;
    }

    protected static void setSdkVersion(Context context, String sdkVersion) {
        SdkPreferences.writePrefToFile(context, SdkPreferences.getMultiSdkPrefsFileName(context)
                , "sdk_vrs", sdkVersion);
    }

    protected static DbErrorType toDbErrorType(Throwable e) {
        DbErrorType dbErrorType = DbErrorType.NOT_DB_ERROR;

        // The specific subclasses must be tested before SQLiteException, which they all extend.
        // Otherwise every one of them would map to DB_SQL_EXCEPTION.
        if (e instanceof SQLiteFullException) {
            dbErrorType = DbErrorType.DB_DISK_FULL;
        } else if (e instanceof SQLiteDiskIOException) {
            dbErrorType = DbErrorType.DB_DISK_IO_ERROR;
        } else if (e instanceof SQLiteDatabaseCorruptException) {
            dbErrorType = DbErrorType.DB_DISK_MALFORMED;
        } else if (e instanceof SQLiteCantOpenDatabaseException) {
            dbErrorType = DbErrorType.DB_CANTOPEN;
        } else if (e instanceof SQLiteReadOnlyDatabaseException) {
            dbErrorType = DbErrorType.DB_READ_ONLY;
        } else if (e instanceof SQLiteDatabaseLockedException) {
            dbErrorType = DbErrorType.DB_LOCKED;
        } else if (e instanceof SQLiteException) {
            dbErrorType = DbErrorType.DB_SQL_EXCEPTION;
        }

        return dbErrorType;
    }

    /**
     * Parses array of arrays from JSON to Double arrays.
     * Structure not valid: {"SensitiveArea":[]}
     * Structure not valid: {"SensitiveArea":[[1.1,2.2,3.3]]}
     * Structure not valid: {"SensitiveArea":["a","b","c"]}
     * Structure is valid: {"SensitiveArea":[["45.2","49.73653626","11.1235962","23.7434692"]]}
     */
    static ArrayList<Double[]> parseLocationFilter(JSONArray locationFilter) {
        ArrayList<Double[]> listToBuild = new ArrayList<>();
        try {
            if (locationFilter != null) {
                for (int i = 0; i < locationFilter.length(); i++) { // Loop through possibly multiple JSON arrays.
                    // An element that is not an array throws and stops the loop. Boxes parsed
                    // before it are still returned.
                    JSONArray array = locationFilter.getJSONArray(i);
                    // Inner arrays of any length other than 4 are skipped silently. getDouble also
                    // accepts numeric strings, so ["45.2", ...] parses.
                    if (array.length() == 4) {
                        Double[] innerArray = {array.getDouble(0), array.getDouble(1), array.getDouble(2),
                                array.getDouble(3)};
                        listToBuild.add(innerArray);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, " JSONException getting Location Filter: ",e);
        }

        return listToBuild;
    }

    /**
     * Checks whether the location lies within one of the boxes of the filter. Each box is given as
     * [neLatitude, neLongitude, swLatitude, swLongitude]. An empty filter returns inclusionFilter.
     *
     * @param locationFilter  the location area
     * @param inclusionFilter result returned for an empty filter
     * @param location        the location, or null to use the last known location
     * @return if the location is in it
     */
    static boolean isLocationInFilter(ArrayList<Double[]> locationFilter, boolean inclusionFilter, Location location) {
        boolean retVal;

        try {
            if (locationFilter == null) {
                retVal = false;
            } else if (!locationFilter.isEmpty()) {
                if (location == null) {
                    // A null location is replaced by the last known one. If that is not a valid
                    // location, the result is false.
                    location = GoogleLocationService.createLastKnownLocation();
                }

                if (!GoogleLocationService.isValidLocation(location)) {
                    return false;
                }

                retVal = false;
                for (Double[] currentBox : locationFilter) {
                    // A single malformed box makes the whole check false. Boxes after the first
                    // match are never inspected, though.
                    if (currentBox.length != 4) {
                        return false;
                    }
                    double neLati = currentBox[0];
                    double neLong = currentBox[1];
                    double swLati = currentBox[2];
                    double swLong = currentBox[3];

                    if (!GoogleLocationService.isValidCoordinate(neLati, neLong)
                            || !GoogleLocationService.isValidCoordinate(swLati, swLong)) {
                        return false;
                    }

                    if (GoogleLocationService.isWithinBounds(location, swLati, swLong, neLati, neLong)) {
                        retVal = true;
                        break;
                    }
                }
            } else {
                retVal = inclusionFilter;
            }
        } catch (Exception e) {
            SdkLogger.logThrowable(LOG_TAG, "isCurrentLocationInRange error", e);
            retVal = false;
        }

        return retVal;
    }

    protected static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    protected static boolean isInInclusionArea(Context context) {
        boolean isInInclusionArea = false;
        try {
            ArrayList sensitiveArea = ConfigSettingsProvider.getInstance(context)
                    .getInclusionArea();
            // With false here, an empty inclusion filter means outside the area.
            isInInclusionArea = isLocationInFilter(sensitiveArea, false, null);
        } catch (Exception e) {
            //do nothing, ie return false
        }
        return isInInclusionArea;
    }

    protected static boolean isInExclusionArea(Context context) {
        boolean isInExclusionArea = false;
        try {
            ArrayList sensitiveArea = ConfigSettingsProvider.getInstance(context)
                    .getExclusionArea();
            isInExclusionArea = isLocationInFilter(sensitiveArea, false, null);
        } catch (Exception e) {
            //do nothing, ie return false
        }
        return isInExclusionArea;
    }

    protected static boolean isLocationInRange(Context context, double latitude, double longitude) {
        boolean isLocationInRange = false;
        try {
            // A Location with an empty provider name serves only to carry the given coordinates
            // into the filter check.
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            ArrayList sensitiveArea = ConfigSettingsProvider.getInstance(context)
                    .getInclusionArea();
            isLocationInRange = isLocationInFilter(sensitiveArea, false, location);
        } catch (Exception e) {
            //do nothing, ie return false
        }
        return isLocationInRange;
    }
}
