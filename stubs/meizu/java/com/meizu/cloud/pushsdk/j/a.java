// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): the device id sent with callback messages.
package com.meizu.cloud.pushsdk.j;

import android.content.Context;
import android.provider.Settings;

public class a {
    /**
     * The device's Android id.
     */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
