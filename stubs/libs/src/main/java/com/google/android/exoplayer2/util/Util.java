/*
 * Stand-in for Util of ExoPlayer's old 2.x API (no served version has it), written from the calls of
 * AdultVideoFragment. The user agent string and the content type of a media URI.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }
}
