// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): PATCH and DELETE with an
// optional ready-made body.
package com.zhy.http.okhttp.builder;

import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {

    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected String method() {
        return method;
    }

    /** PATCH must carry a body: an empty one when none was given. DELETE may go without. */
    @Override
    protected RequestBody body() {
        if (requestBody == null && "PATCH".equals(method)) {
            return RequestBody.create(null, new byte[0]);
        }
        return requestBody;
    }
}
