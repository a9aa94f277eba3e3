// Stand-in for the JPush push library (cn.jpush.android.api), written from the app's callers.
// Push can't be had here: the tags are only remembered, and the callback is told they were set.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Set<String> tags = Collections.emptySet();

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }
}
