/*
 * Builds the folder paths of an album stored under the app's files dir, lists picture files newest
 * first, and removes a thumbnail together with its picture. It relies on the layout root/image and
 * root/thumbnail, where a picture and its thumbnail share one file name.
 */
package com.app.demos._3rdparty.linj;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Folders of the app's own album. A root folder (such as "photo_pics") under the app's external
 * files dir holds "image" with the pictures and "thumbnail" with a thumbnail of each picture under
 * the same file name.
 */
public class FileOperateUtil {

    /**
     * Path of the folder for type 1 (pictures) or 2 (thumbnails) under rootPath, created when
     * missing. Falls back to the internal files dir when there is no external storage.
     */
    public static String getFolderPath(Context context, int type, String rootPath) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Type 2 gives the thumbnail folder; every other value gives the picture folder.
        File folder = new File(new File(base, rootPath), type == 2 ? "thumbnail" : "image");
        // The result of mkdirs is not checked, so the path is returned even if the folder could
        // not be made.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The files in folder whose names end with format (such as ".jpg"), newest first; empty when
     * the folder does not exist.
     */
    public static List<File> listFiles(String folder, String format) {
        List<File> list = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix test is case-sensitive, so ".jpg" does not match "A.JPG".
                if (f.isFile() && f.getName().endsWith(format)) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are compared in reverse order to sort from newest to oldest
                // modification time.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    /**
     * Deletes a thumbnail and the picture of the same name in the "image" folder beside its
     * folder. True when the thumbnail is gone.
     */
    public static boolean deleteThumbFile(String thumbPath, Context context) {
        File thumb = new File(thumbPath);
        // The grandparent of the thumbnail is the album root, which holds both the image and
        // thumbnail folders.
        File root = thumb.getParentFile().getParentFile();
        new File(new File(root, "image"), thumb.getName()).delete();
        // The picture's deletion result is ignored. The method returns true when the thumbnail was
        // deleted or was already missing.
        return thumb.delete() || !thumb.exists();
    }
}
