package com.lorlavio.liveroom.socket.receive;

import java.util.List;

/**
 * Demote and teacher-state changes. content is a DemoteBean.
 */
public class CmdMessage33 extends BaseReceiveMessage {

    public static class DemoteBean {
        /**
         * 1 demote, 2 teacher device detecting, 3 teacher entering, 4 teacher entered.
         */
        public int type;

        public Object state;

        public Entity entity;
    }

    public static class Entity {
        /**
         * The users the demote applies to.
         */
        public List<Long> userId;

        public boolean demoteStatus;
    }
}
