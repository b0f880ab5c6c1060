// Stand-in for the JPush client's alias callback (no JPush jar is served).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 = alias set. */
    void gotResult(int code, String alias, Set<String> tags);
}
