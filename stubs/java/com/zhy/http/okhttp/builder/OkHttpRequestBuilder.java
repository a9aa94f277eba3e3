// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): what every request
// builder shares (url, headers, parameters).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** A header of the same name given again replaces the earlier value. */
    public T addHeader(String name, String value) {
        headers.put(name, value);
        return self();
    }

    public T addParams(String name, String value) {
        params.put(name, value);
        return self();
    }

    /** The request as it is now; parameters go into the query unless the builder puts them into the body. */
    public OkHttpRequest buildRequest() {
        return new OkHttpRequest(method(), url, headers, queryParams(), body());
    }

    protected abstract String method();

    /** Parameters to append to the URL's query. */
    protected Map<String, String> queryParams() {
        return params;
    }

    /** The body to send, or null for none. */
    protected abstract RequestBody body();
}
