package com.brivafen.ownerji.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * File helpers for pictures and documents: the camera's output file, Uris through the app's
 * FileProvider, paths of picked files, reduced copies of pictures, bytes and names.
 */
public class FileUtils {

    /**
     * Authority of the FileProvider declared in the manifest.
     */
    public static final String AUTHORITY = "com.brivafen.ownerji.provider";

    /**
     * Camera intent that writes its picture to a new file in the cache; the file's path is in the
     * "filepath" extra.
     */
    public static Intent cameraProcess(Context context) {
        File file = new File(context.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(context, file.getAbsolutePath()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("filepath", file.getAbsolutePath());
        return intent;
    }

    public static Uri getUri(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    /**
     * Path of the file behind uri. Files of other apps are copied into the cache first.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A file of this app's external cache (a download about to be opened): copying it onto
        // itself below would empty it.
        File own = new File(context.getExternalCacheDir(), String.valueOf(uri.getLastPathSegment()));
        if (AUTHORITY.equals(uri.getAuthority()) && own.exists()) {
            return own.getAbsolutePath();
        }
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    String display = new File(cursor.getString(index)).getName();
                    if (!display.isEmpty() && !display.equals(".") && !display.equals("..")) {
                        name = display;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getExtension(name).isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (ext != null) {
                name += "." + ext;
            }
        }
        File file = new File(context.getExternalCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Path of a copy of the picture at most 1024 pixels wide or high, as JPEG; the path itself when
     * it is no picture.
     */
    public static String getReducePic(Context context, String path) {
        Bitmap bitmap = getBitmap(path, 1024);
        if (bitmap == null) {
            return path;
        }
        File file = new File(context.getExternalCacheDir(), "reduced_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
        return file.getAbsolutePath();
    }

    /**
     * The picture at path scaled down to at most size pixels a side, or null.
     */
    public static Bitmap getBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] getBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Last part of a path or URL.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Extension with its dot (".jpg"), or "" when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getMimeType(String path) {
        String ext = getExtension(path);
        String type = ext.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.ENGLISH));
        return type == null ? "*/*" : type;
    }

    public static String getMimeType(File file) {
        return getMimeType(file.getAbsolutePath());
    }

    public static boolean isImage(String path) {
        return path != null && getMimeType(path).startsWith("image/");
    }
}
