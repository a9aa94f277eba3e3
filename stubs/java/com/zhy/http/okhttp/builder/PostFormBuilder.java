// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): POST of form fields,
// sent as multipart/form-data when files are added, else form-url-encoded.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private final List<MultipartBody.Part> files = new ArrayList<>();

    /** Adds a file part: form field name, the file name sent, the file's bytes. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(filename);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        files.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(mediaType, file)));
        return this;
    }

    @Override
    protected String method() {
        return "POST";
    }

    @Override
    protected Map<String, String> queryParams() {
        return Collections.emptyMap();
    }

    @Override
    protected RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (MultipartBody.Part part : files) {
            multipart.addPart(part);
        }
        return multipart.build();
    }
}
