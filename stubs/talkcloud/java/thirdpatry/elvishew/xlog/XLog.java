// Stand-in for the TalkCloud classroom SDK's bundled copy of xlog (thirdpatry.elvishew.xlog): it
// hands each line on to the served xlog (com.elvishew.xlog), so it reaches the printers the app
// installs. The SDK's own copy is always ready; until the app has initialised xlog, lines go to
// logcat instead.
package thirdpatry.elvishew.xlog;

import android.util.Log;

public class XLog {
    private static final String TAG = "TalkCloud";

    public static void i(String format, Object... args) {
        try {
            com.elvishew.xlog.XLog.i(format, args);
        } catch (IllegalStateException notInitialized) {
            Log.i(TAG, String.format(format, args));
        }
    }
}
