// Stand-in for the JPush push library (cn.jpush.android.api): the result of setting tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
