/*
 * Reads the installed app's version and hands a downloaded update apk to the system installer.
 * Both version getters go through packageInfo, which looks up the app's own package. Update files
 * live in the app's private files directory and are named by their version.
 */
package com.mitebex.playerpro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's version and the install of a downloaded update.
 */
public class AppUtils {

    /** Where the update of the given version is downloaded to. */
    public static String getApkPath(Context context, String version) {
        // Example: version "2.1" gives <filesDir>/2.1.apk.
        return new File(context.getFilesDir(), version + ".apk").getPath();
    }

    public static String getFilePath(Context context, String version) {
        return getApkPath(context, version);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo spares callers the checked exception; its versionCode is then 0
            // and its versionName null.
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /** Hands the apk to the system's package installer. */
    public static void installApk(File apk, Context context) {
        // From Android N on, file URIs may not be handed to other apps, so a content URI is built
        // through FileProvider under the authority "<package>.files". That authority has to match
        // the provider the app declares.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".files", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
