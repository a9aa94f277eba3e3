// Stand-in for the UMeng share and sign-in library (com.umeng.socialize), written from the app's
// callers. Third-party sign-in can't be had here and sharing goes through the system share sheet
// (ShareUtil), so no result ever comes back: the result hooks do nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** No sign-in or share activity was started, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** No QQ sign-in was started, so there is no error to report. */
    public void HandleQQError(Activity activity, int requestCode, UMAuthListener listener) {
    }
}
