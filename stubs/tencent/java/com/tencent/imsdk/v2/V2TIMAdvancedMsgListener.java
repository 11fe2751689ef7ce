// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): receiver of new messages.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
