// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): device helpers.
package com.eduhdsdk.tools;

import android.content.Context;
import android.os.Build;

public class Tools {
    public static boolean phoneIsSony(Context context) {
        return "sony".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
