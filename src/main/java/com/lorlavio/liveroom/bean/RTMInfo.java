package com.lorlavio.liveroom.bean;

/**
 * Tencent IM side channel of the room. When rtmEnable is set, signals are also sent to the group
 * rtmGroupId.
 */
public class RTMInfo {
    private boolean rtmEnable;

    private String rtmGroupId;

    public boolean getRtmEnable() {
        return rtmEnable;
    }

    public void setRtmEnable(boolean rtmEnable) {
        this.rtmEnable = rtmEnable;
    }

    public String getRtmGroupId() {
        return rtmGroupId;
    }

    public void setRtmGroupId(String rtmGroupId) {
        this.rtmGroupId = rtmGroupId;
    }
}
