// Stand-in for the Flutter engine/embedding (io.flutter): Flutter's log helper, writing to android.util.Log.
package io.flutter;

import androidx.annotation.NonNull;

public final class Log {
    private Log() {}

    public static void e(@NonNull String tag, @NonNull String message, @NonNull Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
