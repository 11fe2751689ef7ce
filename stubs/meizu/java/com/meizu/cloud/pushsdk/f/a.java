// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the SDK's debug log, written to the Android log.
package com.meizu.cloud.pushsdk.f;

import android.util.Log;

public class a {
    /**
     * Error line.
     */
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
