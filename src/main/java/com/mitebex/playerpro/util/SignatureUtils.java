package com.mitebex.playerpro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureUtils {

    /**
     * The app's first signing certificate as a hex string, or "" when the package shows none.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is returned. Any others are ignored.
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printException(e, "package not found");
        }
        // Reached both when no signatures are listed and when the package lookup fails.
        return "";
    }
}
