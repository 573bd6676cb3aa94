/*
 * Turns a picked Uri into a file-system path that plain file code can open. A content-provider
 * file is first copied into the app cache. getPathName keeps only the text after the last slash.
 */
package com.calrodor.easylife.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A readable file path for a picked file: a file: uri gives its own path, a content: uri is
     * copied under its display name into the cache folder.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name for when the provider returns no row or no
        // display name.
        String name = uri.getLastPathSegment();
        // try-with-resources allows a null resource, so a query that returns null simply keeps the
        // fallback name.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // A file of the same name in the cache folder is overwritten by the new copy.
        File file = new File(context.getCacheDir(), getPathName(name));
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // The loop ends when read returns -1 at end of stream. It would also stop on 0, which
            // a stream returns here only for a zero-length buffer.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
        return file.getPath();
    }

    public static String getPathName(String path) {
        // With no slash, lastIndexOf gives -1, so substring(0) returns the whole string. A
        // trailing slash yields an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
