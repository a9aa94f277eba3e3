// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp), written from the app's
// callers: the entry point for every request the app makes, all through one OkHttp 3 client.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds the client given at start (it carries the app's interceptors) and a handler on the main
 * thread, where callbacks are delivered.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /** Every request made afterwards goes through this client. */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client == null ? new OkHttpClient() : client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            initClient(null);
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A form post; multipart as soon as a file is added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** A post whose body is one string of the given media type. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder("PATCH");
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }
}
