// Stand-in for the OkHttpUtils request library (com.zhy.http.okhttp): the callback that gets a
// reply's body as text. Both methods are called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** The request failed, or the server answered with a non-2xx code (then the message holds code and body). */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
