/*
 * Both methods look up this app's own package info with no flags; when the package manager can't
 * find it, the name comes back as "" and the code as 0, so callers get a value instead of an
 * exception.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version, as the package manager reports it.
 */
public final class AppVersionProvider {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
