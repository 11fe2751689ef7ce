package com.lorlavio.liveroom.socket.receive;

import com.lorlavio.liveroom.socket.entity.PlatformPoint;

/**
 * Stage up/down. content is a JSON array of UserStageState.
 */
public class CmdMessage29 extends BaseReceiveMessage {

    public static class UserStageState {
        public long userId;

        /**
         * 1 on stage, 0 off stage.
         */
        public int action;

        public int type;

        public int count;

        public PlatformPoint point;
    }
}
