package com.renvalin.fateyandroid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the media picked in the talk room.
 */
public class FileUtils {

    /**
     * A file path for a picked or captured media Uri. A file Uri gives its own path. A content
     * Uri (documents, media store, other providers) is copied into the app's cache directory,
     * since providers need not expose a readable path; null when it cannot be read.
     */
    public static String getRealPathFromDocumentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            RLog.e("getRealPathFromDocumentUri: " + e.getMessage());
            return null;
        }
    }

    /**
     * The whole file as Base64 (default flags, as ImageUtil encodes pictures); null when it cannot
     * be read.
     */
    public static String getBase64Video(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            RLog.e("getBase64Video: " + e.getMessage());
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // The provider does not offer a display name; the Uri's last segment is used.
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name == null ? "picked_media" : new File(name).getName();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
