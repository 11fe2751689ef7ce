// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a message with one custom element.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final String msgID;
    private final String sender;
    private final V2TIMCustomElem customElem;
    /** seconds, as the SDK gives it */
    private final long timestamp;

    V2TIMMessage(String msgID, String sender, V2TIMCustomElem customElem, long timestamp) {
        this.msgID = msgID;
        this.sender = sender;
        this.customElem = customElem;
        this.timestamp = timestamp;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public int getElemType() {
        return V2TIM_ELEM_TYPE_CUSTOM;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
