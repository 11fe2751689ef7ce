package com.lorlavio.liveroom.rtm;

import com.tencent.imsdk.v2.V2TIMManager;

/**
 * The Tencent IM side channel of the room (RoomInfo.tenRtm): SocketService sends signals to its
 * group when the room enables it, and TencentRTMMessageManager receives them.
 */
public class TencentRTMService {

    public void unInit() {
        V2TIMManager.getInstance().unInitSDK();
    }
}
