package com.lorlavio.liveroom.rtm;

import io.agora.rtm.MetadataItem;

import java.util.List;

/**
 * The Agora RTM side channel: courseware metadata ("PPCmdPage") of the room's storage channel
 * reaches the presenter through the listener. The room info carries no Agora RTM session, so the
 * channel stays unused and the listener only waits.
 */
public class RTMService {
    private PPRtmManagerListener listener;

    public void setListener(PPRtmManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves the channel: no more metadata reaches the listener.
     */
    public void logoutRtm() {
        listener = null;
    }

    public void deInit() {
        logoutRtm();
    }

    public interface PPRtmManagerListener {
        void onMetadataReceived(List<? extends MetadataItem> message);

        void onTokenPrivilegeWillExpire(String token);
    }
}
