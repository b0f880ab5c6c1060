// Stand-in for the Umeng update check (no Umeng update jar is served): a check tells the listener,
// at once on the caller's thread, that there is no update (status 1).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void forceUpdate(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(1, new UpdateResponse());
        }
    }

    /** The SDK's own update dialog, for an answer that offers an update (this stand-in never does). */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton(android.R.string.ok, null).show();
    }
}
