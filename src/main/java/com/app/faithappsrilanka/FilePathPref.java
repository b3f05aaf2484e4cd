/*
 * Turns a picked file's Uri into a path on disk: the path of a file Uri, the media store's DATA
 * column (or the external storage path) of a content Uri, and otherwise a copy of the content in
 * the app's cache folder. Gives "" when none of these works.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathPref {

    /**
     * Tries in order: file Uri path, external-storage document path, media DATA column, then a
     * cache copy.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri's own path is used without checking that the file exists.
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            // Other schemes, such as http, give "" and are never copied.
            return "";
        }
        // By default the Uri itself is queried with no selection; only image documents change this
        // below.
        Uri table = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Splits the document id at its first colon only, e.g. "image:42" gives ["image",
            // "42"]; an id with no colon yields one part and skips both branches.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (parts.length == 2 && "com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(parts[0])) {
                // Built from the id alone, e.g. "primary:DCIM/a.jpg" becomes the storage root plus
                // "/DCIM/a.jpg", returned without a readability check.
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            if (parts.length == 2 && "com.android.providers.media.documents".equals(uri.getAuthority())
                    && "image".equals(parts[0])) {
                // Queries the images table for row _ID 42 instead of the document Uri; other
                // document kinds fall through to querying the Uri itself.
                table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{parts[1]};
            }
        }
        String path = queryDataColumn(context, table, selection, selectionArgs);
        // A missing DATA value or a path this app cannot read falls back to copying the content.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path == null ? "" : path;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without a DATA column gives index -1 and so null.
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // A millisecond timestamp names each copy, so every fallback writes a new file in the
        // cache folder.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams close here even when reading or writing fails midway.
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // A partly written copy is removed, and null makes getPath return "".
            file.delete();
            return null;
        }
    }
}
