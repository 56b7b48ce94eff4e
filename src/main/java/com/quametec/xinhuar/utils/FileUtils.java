/*
 * Resolves a picked image or video Uri to a filesystem path. content Uris are looked up through
 * the ContentResolver's DATA column, file Uris return their path directly, and any other scheme
 * yields null. Below KitKat the Uri path is returned unchanged. Video results are also passed
 * through checkVideoPath, which keeps only paths ending in mp4 or 3gp.
 */
package com.quametec.xinhuar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class FileUtils {
    public static String getImagePath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return uri.getPath();
        } else {
            // The scheme comparison ignores case, so CONTENT and content both match.
            if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                // Only the first row is read. The cursor is closed on both the found and not-found
                // paths, and an empty result returns null.
                if (cursor != null && cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    cursor.close();
                    return filePath;
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return null;
                }
            } else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                return uri.getPath();
            } else {
                return null;
            }
        }
    }

    public static String getVideoPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return checkVideoPath(uri.getPath());
        } else {
            if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                // Unlike getImagePath, this query projects only the DATA column.
                String columnNameList[] = {MediaStore.MediaColumns.DATA};
                Cursor cursor = context.getContentResolver().query(uri, columnNameList, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    cursor.close();
                    return checkVideoPath(filePath);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return null;
                }
            } else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                return checkVideoPath(uri.getPath());
            } else {
                return null;
            }
        }
    }

    public static  String checkVideoPath(String path) {
        // Passes only if the last occurrence of mp4 sits in the final three characters, i.e. the
        // path ends with it. The match is case-sensitive, so video.MP4 returns null. An empty path
        // gives -1 against -3 and also returns null.
        if (path.lastIndexOf("mp4") == path.length() - 3) {
            return path;
        } else if (path.lastIndexOf("3gp") == path.length() - 3) {
            return path;
        }
        return null;
    }
}
