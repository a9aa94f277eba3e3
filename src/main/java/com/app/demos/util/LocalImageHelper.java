/*
 * Scans MediaStore for images on external storage and groups them by bucket name into one map kept
 * by a single shared instance. Each getFolderMap call clears and refills that same map, so every
 * caller shares it, and an earlier result changes whenever anyone asks again. A LocalFile keeps
 * the picture's content uri and the path read in the scan, and resolves its File only when asked.
 */
package com.app.demos.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's pictures from MediaStore, by folder. The folder "所有图片" comes first and holds
 * every picture; the others are the pictures' own folders. init must have been called once (the
 * Application does) before the map holds anything.
 */
public class LocalImageHelper {

    private static final String ALL = "所有图片";
    /**
     * Created eagerly; init only sets the context, so getInstance works before init but the scan
     * then finds nothing.
     */
    private static final LocalImageHelper instance = new LocalImageHelper();

    private Context context;
    private final LinkedHashMap<String, List<LocalFile>> folderMap = new LinkedHashMap<>();

    public static void init(Context context) {
        // The application context is kept, so holding it in a static field does not keep an
        // activity alive.
        instance.context = context.getApplicationContext();
    }

    public static LocalImageHelper getInstance() {
        return instance;
    }

    /**
     * Reads the pictures again, newest first, so each call sees the ones added or removed since.
     * Without init only the empty "所有图片" folder is there.
     */
    public LinkedHashMap<String, List<LocalFile>> getFolderMap() {
        folderMap.clear();
        List<LocalFile> all = new ArrayList<>();
        // Put in first, so the LinkedHashMap keeps it as the first key; the other buckets follow
        // in the order of their newest picture.
        folderMap.put(ALL, all);
        if (context == null) {
            return folderMap;
        }
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(images,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return folderMap;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is the id, 1 the path and 2 the
                // bucket.
                LocalFile file = new LocalFile(ContentUris.withAppendedId(images, cursor.getLong(0)), cursor.getString(1));
                all.add(file);
                // A picture without a bucket name is listed only under the all-pictures folder.
                String folder = cursor.getString(2);
                if (folder != null) {
                    // Each file object is shared by the all-pictures list and its own folder list.
                    List<LocalFile> list = folderMap.get(folder);
                    if (list == null) {
                        list = new ArrayList<>();
                        folderMap.put(folder, list);
                    }
                    list.add(file);
                }
            }
        } finally {
            // The cursor is closed even when reading throws.
            cursor.close();
        }
        return folderMap;
    }

    /**
     * One picture: its MediaStore uri and the file path read with it.
     */
    public static class LocalFile {
        private final Uri originalUri;
        private final String path;

        public LocalFile(Uri originalUri, String path) {
            this.originalUri = originalUri;
            this.path = path;
        }

        /**
         * The picture's file; when the scan gave no path it is asked for by the uri. Null when the
         * picture is gone.
         */
        public File getOriginalFile(Context context) {
            // A scanned path gives a File without checking that the file still exists; only the
            // uri lookup can return null.
            if (path != null) {
                return new File(path);
            }
            Cursor cursor = context.getContentResolver().query(originalUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // Null when the row is gone or its DATA column is null.
                return cursor.moveToFirst() && !cursor.isNull(0) ? new File(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        }
    }
}
