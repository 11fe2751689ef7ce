// Stand-in for the ZEGO Express SDK (im.zego.zegoexpress): the engine's log upload, with no ZEGO cloud to upload to.
package im.zego.zegoexpress;

import android.util.Log;

public class ZegoExpressEngine {
    private static final String TAG = "ZegoExpressEngine";

    /**
     * Uploads the SDK's logs to ZEGO; here there is no ZEGO cloud, so the request is only logged.
     */
    public static void submitLog() {
        Log.i(TAG, "submitLog");
    }
}
