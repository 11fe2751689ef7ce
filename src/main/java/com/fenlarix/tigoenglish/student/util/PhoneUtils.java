/*
 * Tells whether Build.MANUFACTURER matches one fixed manufacturer string, ignoring case.
 */
package com.fenlarix.tigoenglish.student.util;

import android.os.Build;

public class PhoneUtils {

    public static boolean isLenovo() {
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
