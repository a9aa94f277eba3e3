// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): GET, its parameters
// appended to the URL's query.
package com.zhy.http.okhttp.builder;

import okhttp3.RequestBody;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    protected String method() {
        return "GET";
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}
