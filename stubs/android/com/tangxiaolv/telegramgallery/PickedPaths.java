// Part of the stand-ins for the gallery picker (com.tangxiaolv.telegramgallery) and the file picker
// (droidninja.filepicker), neither served here:
// turns what the system's picker returns (one Uri, or several in the ClipData) into file paths.
// A content Uri whose file path the provider does not give is copied into the app's cache, and the
// copy's path is returned.
package com.tangxiaolv.telegramgallery;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PickedPaths {

    private PickedPaths() {
    }

    public static List<Uri> uris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        if (data.getData() != null && !uris.contains(data.getData())) {
            uris.add(data.getData());
        }
        return uris;
    }

    static String mimeType(Context context, Uri uri) {
        String type = null;
        if ("content".equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        }
        if (type == null) {
            String name = uri.getLastPathSegment();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            if (dot >= 0) {
                type = android.webkit.MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
            }
        }
        return type;
    }

    public static String path(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0) {
                    String path = cursor.getString(data);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) {
                    name = cursor.getString(display);
                }
            }
        } catch (RuntimeException e) {
            // The provider gave no usable columns: copy the content below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri, name);
    }

    private static String copyToCache(Context context, Uri uri, String name) {
        if (name == null || name.isEmpty() || name.contains("/")) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty() || name.contains("/")) {
            name = "picked";
        }
        File dir = new File(context.getCacheDir(), "picked/" + System.nanoTime());
        if (!dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        File out = new File(dir, name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
                // Nothing more to do.
            }
        }
    }
}
