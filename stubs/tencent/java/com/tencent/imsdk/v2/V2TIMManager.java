// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the SDK entry. A group message is sent
// to no cloud; the send completes on the main thread with the message as sent, the way the SDK
// answers a successful send.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority,
                                         V2TIMValueCallback<V2TIMMessage> callback) {
        String msgID = UUID.randomUUID().toString();
        V2TIMMessage message = new V2TIMMessage(msgID, null, new V2TIMCustomElem(customData),
                System.currentTimeMillis() / 1000);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(message));
        }
        return msgID;
    }

    public void unInitSDK() {
        messageManager.clear();
    }
}
