// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): POST of one string body
// (the app sends JSON) of the given media type.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
    private String content = "";

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected String method() {
        return "POST";
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(mediaType, content == null ? "" : content);
    }
}
