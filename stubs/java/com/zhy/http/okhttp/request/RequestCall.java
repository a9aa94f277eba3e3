// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): runs a built request
// through the client given to OkHttpUtils.initClient, either in the background with a callback
// on the main thread, or blocking.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCall {

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final RequestBody body;

    RequestCall(String method, String url, Map<String, String> headers, Map<String, String> params, RequestBody body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
    }

    private Request request() throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return builder.method(method, body).build();
    }

    /** Blocking: the reply whatever its code; must not run on the main thread. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request()).execute();
    }

    /** In the background; the body of a 2xx reply goes to onResponse, anything else to onError. */
    public void execute(final StringCallback callback) {
        final Handler main = OkHttpUtils.getInstance().getMainHandler();
        Request request;
        try {
            request = request();
        } catch (final IOException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e);
                }
            });
            return;
        }
        // The stub only ever calls onResponse or onError. In the OkHttpUtils library, a callback
        // also gets onBefore before the request goes out and onAfter once it ends, and upload
        // progress is reported through inProgress; none of these hooks exists or runs here.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final int code = response.code();
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (final IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String result = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callback.onResponse(result);
                        } else {
                            callback.onError(call, new IOException("request failed, code " + code + ": " + result));
                        }
                    }
                });
            }
        });
    }
}
