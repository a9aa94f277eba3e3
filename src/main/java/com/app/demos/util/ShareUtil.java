/*
 * Hands content to the system share sheet and prepares pictures for it. list2Files and list2Bitmap
 * fetch each picture with the one shared OkHttpClient and decode it into a Bitmap. They give
 * results to the caller's list only through posts to the main looper, so only the main thread ever
 * changes that list. Failed downloads are logged and skipped, not reported.
 */
package com.app.demos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.demos.base.BaseUi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sharing through the system share sheet, and fetching the pictures to share.
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Shares a link: title as the subject, text and link as the message. The picture url is the
     * link card's thumbnail, which the system share sheet has no place for.
     */
    public static void doShare(BaseUi ui, String link, String imageUrl, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With no link the message is the text alone; otherwise the link follows on its own line.
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + "\n" + link);
        ui.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Shares the picture files together with text (file uris: the app has no FileProvider).
     */
    public static void picsShare(Context context, List<File> files, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a context that is not an Activity needs the new-task flag, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Downloads each url + size on a background thread, saves each picture as a file with SDUtil
     * and adds the files to files on the main thread, in the order of urls. A picture that fails
     * is left out.
     */
    public static void list2Files(Context context, final List<String> urls, final String size, final List<File> files) {
        new Thread() {
            @Override
            public void run() {
                for (String url : urls) {
                    // size is appended to the url text as it is before the request, but the file
                    // name below is taken from the url without it.
                    Bitmap bitmap = download(url + size);
                    String path = bitmap == null ? null : SDUtil.saveImage(bitmap, fileName(url));
                    if (path != null) {
                        // Each file is posted separately, so the caller's list grows one item at a
                        // time while the thread runs.
                        addOnMain(files, new File(path));
                    }
                }
            }
        }.start();
    }

    /**
     * Downloads each url + size in the calling thread, which must not be the main thread, and adds
     * the bitmaps to bitmaps on the main thread, in the order of urls. A picture that fails is
     * left out.
     */
    public static void list2Bitmap(Context context, List<String> urls, String size, List<Bitmap> bitmaps) {
        for (String url : urls) {
            Bitmap bitmap = download(url + size);
            if (bitmap != null) {
                addOnMain(bitmaps, bitmap);
            }
        }
    }

    private static Bitmap download(String url) {
        // try-with-resources closes the response, and the stream is decoded inside it, before the
        // body is closed.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, url + ": " + response.code());
                return null;
            }
            InputStream in = response.body().byteStream();
            // decodeStream returns null for data it cannot decode, and callers treat that like a
            // failed download.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, url, e);
            return null;
        }
    }

    /** The url's last path segment as a .jpg file name. */
    private static String fileName(String url) {
        // A url ending in /a/p1.png gives "p1.png", which becomes "p1.png.jpg"; a last segment
        // "p2.jpg" is kept as it is.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            // A url with no path segments falls back to its hash code written as digits.
            name = String.valueOf(url.hashCode());
        }
        return name.endsWith(".jpg") ? name : name + ".jpg";
    }

    private static <T> void addOnMain(final List<T> list, final T item) {
        // Posts run in order on the main looper, so items arrive in the order they were added.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                list.add(item);
            }
        });
    }
}
