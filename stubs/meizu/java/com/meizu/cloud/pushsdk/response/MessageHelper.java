// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): delivers a request's callback message to the app's own push receiver.
package com.meizu.cloud.pushsdk.response;

import android.content.Context;
import android.content.Intent;

public class MessageHelper {
    /**
     * The broadcast action the app's push message receiver listens for.
     */
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Broadcasts the callback to packageName: which request (taskId, seqId, method) it answers,
     * from which device and SDK version, and its status text.
     */
    public void sendCallbackMessage(Context context, String taskId, String seqId, String packageName,
                                    String deviceId, long sdkVersion, String method, String status) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(packageName);
        intent.putExtra("task_id", taskId);
        intent.putExtra("seq_id", seqId);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("sdk_version_code", sdkVersion);
        intent.putExtra("method", method);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }
}
