/*
 * Wraps one caller-supplied listener in an IM SDK advanced-message listener and registers it with
 * the SDK's message manager. Only custom-element messages whose bytes decode to a JSON object
 * reach the listener. At most one wrapper from this object is registered at a time, and
 * removeAdvancedMsgListener unregisters it.
 */
package com.lorlavio.liveroom.rtm;

import com.lorlavio.liveroom.utils.XLogger;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Hands the custom messages of the Tencent IM group (signals in JSON, as SocketService sends them)
 * to one {@link TencentRTMMessageListener}.
 */
public class TencentRTMMessageManager {
    private static final String TAG = "TencentRTMMessageManager";

    private V2TIMAdvancedMsgListener advancedMsgListener;

    public void addAdvancedMsgListener(TencentRTMMessageListener listener) {
        // Drops any wrapper this object registered earlier, so calling add twice leaves one
        // registration and the old listener stops getting messages.
        removeAdvancedMsgListener();
        advancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // Every other element type, and a null message, is skipped before the custom
                // element is read.
                if (msg == null || msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    return;
                }
                String content = new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8);
                try {
                    // The JSONObject is built before the listener is called, so text that is not a
                    // JSON object ends in the catch and the listener never sees that message.
                    listener.onRecvTextMessage(msg.getMsgID(), msg.getSender(), content, new JSONObject(content));
                } catch (JSONException e) {
                    XLogger.w(TAG, "腾讯IM消息不是JSON，msgID: " + msg.getMsgID());
                }
            }
        };
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);
    }

    public void removeAdvancedMsgListener() {
        if (advancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
            advancedMsgListener = null;
        }
    }
}
