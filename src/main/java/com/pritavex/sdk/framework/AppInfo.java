package com.pritavex.sdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

@SuppressWarnings("WeakerAccess")
class AppInfo
{
    /**
     * Sentinel string meaning the value is not loaded; the getters reload while a field still
     * equals it.
     */
    static final String unknownValue = String.valueOf(TUException.getHalfNotSetValue());
    private static String packageName = unknownValue;
    private static String versionNameAndCode = unknownValue;

    /**
     * Returns the package name, loading it while it is still unknown.
     *
     * @param context the context
     * @return string - package name or unknown
     */
    protected static String getPackageName(Context context)
    {
        // If the context gives a null or empty name, the field stays unknown and the next call
        // tries again.
        return packageName.equals(unknownValue) ? loadPackageName(context) : packageName;
    }

    /**
     * Returns the versionCode and versionName together, loading them while they are still unknown.
     *
     * @param context the context
     * @return string - version name and code or unknown
     */
    protected static String getVersionNameAndCode(Context context)
    {
        // loadVersionNameAndCode does not assign versionNameAndCode, so each call reads the stored
        // preference.
        return versionNameAndCode.equals(unknownValue) ? loadVersionNameAndCode(context) : versionNameAndCode;
    }

    /**
     * Loads the package name for the application
     *
     * @param context - context to get package name
     * @return string - package name or unknown
     */
    @SuppressWarnings("ConstantConditions")
    private static String loadPackageName(Context context)
    {
        packageName = context.getPackageName();
        if (packageName == null || packageName.equals("")) packageName = unknownValue;
        return packageName;
    }

    /**
     * returns the version name and code for an application
     * NOTE: we are also storing the app's target SDK version in the logic below.
     *
     * @param context - context to get version name and code
     * @return string - version name and code or unknown
     */
    private static String loadVersionNameAndCode(Context context)
    {
        String versionCode;
        try
        {
            versionCode = SdkPreferences.readDefaultPref(context, "VersionNameAndVersionCode");
            // A stored "0" is treated like a missing value and triggers a fresh read.
            if (versionCode == null || versionCode.equals("0"))
            {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String versionCodeString = formatVersion(pInfo);
                int targetSDKVersion = pInfo.applicationInfo.targetSdkVersion;
                // The target SDK version is stored only on this fresh read.
                SdkPreferences.writePref(context, "AppSDKTargetVersion", String.valueOf(targetSDKVersion));
                SdkPreferences.writePref(context, "VersionNameAndVersionCode", versionCodeString);
                versionCode = formatVersion(pInfo);
            }
        }
        catch (Exception e) { versionCode = unknownValue; }

        // Any failure returns unknownValue without storing it.
        return versionCode;
    }

    protected static String formatVersion(PackageInfo pInfo)
    {
        // Example: versionName 2.1 with versionCode 15 gives "2.1(15)".
        return pInfo.versionName + "(" + String.valueOf(pInfo.versionCode) + ")";
    }
}
