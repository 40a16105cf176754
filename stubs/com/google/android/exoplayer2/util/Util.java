// Stand-in for ExoPlayer's Util (outside library): the SDK level, the user agent and the
// stream type read from a URI.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  public static String getUserAgent(Context context, String applicationName) {
    String versionName;
    try {
      versionName = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      versionName = "?";
    }
    // Ends at the Android release; ExoPlayer also appends its library version.
    return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }

  /** By the extension given, else by the URI's path: .mpd, .ism/.isml(/manifest), .m3u8. */
  public static int inferContentType(Uri uri, String overrideExtension) {
    String name = overrideExtension != null ? "." + overrideExtension : uri.getPath();
    if (name == null) {
      return C.TYPE_OTHER;
    }
    name = name.toLowerCase(Locale.US);
    if (name.endsWith(".mpd")) {
      return C.TYPE_DASH;
    } else if (name.matches(".*\\.isml?(/manifest)?")) {
      return C.TYPE_SS;
    } else if (name.endsWith(".m3u8")) {
      return C.TYPE_HLS;
    }
    return C.TYPE_OTHER;
  }
}
