// Stand-in for the HuaWeiVerifier library (com.llew.huawei.verifier): its hook only concerns the
// receiver verifier of Huawei's framework, so off Huawei devices it does nothing, like the library.
package com.llew.huawei.verifier;

import android.content.Context;
import android.os.Build;

public class LoadedApkHuaWei {
    public static void hookHuaWeiVerifier(Context context) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // On a Huawei device the library hooks the framework's receiver verifier here; the Android
        // host this stand-in runs on has no Huawei framework, so there is nothing to hook.
    }
}
