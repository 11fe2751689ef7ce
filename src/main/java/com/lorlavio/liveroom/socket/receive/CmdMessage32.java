package com.lorlavio.liveroom.socket.receive;

/**
 * Scene sync. content is a VideoShotBean.
 */
public class CmdMessage32 extends BaseReceiveMessage {

    public static class VideoShotBean {
        /**
         * 1 shows the scene, anything else hides it.
         */
        public int type;

        public String sceneUrl;
    }
}
