package com.lorlavio.liveroom.rtm;

import org.json.JSONObject;

/**
 * Receives the signals that arrive through the room's Tencent IM group.
 */
public interface TencentRTMMessageListener {
    /**
     * @param content   the message text, a signal in JSON
     * @param extension the same signal, parsed
     */
    void onRecvTextMessage(String msgID, String senderId, String content, JSONObject extension);
}
