// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): a built request. The cache
// options are accepted and ignored (every request goes to the server).
package com.zhy.http.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class OkHttpRequest {

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final RequestBody body;

    public OkHttpRequest(String method, String url, Map<String, String> headers, Map<String, String> params,
                         RequestBody body) {
        this.method = method;
        this.url = url;
        this.headers = new LinkedHashMap<>(headers);
        this.params = new LinkedHashMap<>(params);
        this.body = body;
    }

    public OkHttpRequest saveCache(boolean saveCache) {
        return this;
    }

    public OkHttpRequest cacheMode(int cacheMode) {
        return this;
    }

    public OkHttpRequest cacheKeyAsUrl() {
        return this;
    }

    public OkHttpRequest expire(long millis) {
        return this;
    }

    public RequestCall build() {
        return new RequestCall(method, url, headers, params, body);
    }
}
