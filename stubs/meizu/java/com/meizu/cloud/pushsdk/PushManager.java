// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the device check the request base makes.
package com.meizu.cloud.pushsdk;

import android.os.Build;

public class PushManager {
    /**
     * True on a Meizu device, by the brand or maker the system reports.
     */
    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
