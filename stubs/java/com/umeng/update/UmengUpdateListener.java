// Stand-in for the Umeng update check's callback (no Umeng update jar is served).
package com.umeng.update;

public interface UmengUpdateListener {
    /** status 0 = an update exists, 1 = no update. */
    void onUpdateReturned(int status, UpdateResponse response);
}
