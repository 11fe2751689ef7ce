package com.lorlavio.liveroom.socket.receive;

import java.util.List;

/**
 * Rewards. type 999 stars, 1 trophies, 2 hearts; count is the user's new total.
 */
public class CmdMessage24Content {
    public int type;

    public List<RewardBean> reward;

    public static class RewardBean {
        public long userId;

        public int count;

        /**
         * Animation resource to play, from the star animation resources.
         */
        public String resourceId;
    }
}
