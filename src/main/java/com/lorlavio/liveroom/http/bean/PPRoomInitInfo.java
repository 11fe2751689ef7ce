package com.lorlavio.liveroom.http.bean;

import com.lorlavio.liveroom.bean.RewardBean;
import com.lorlavio.liveroom.bean.TimerBean;
import com.lorlavio.liveroom.socket.receive.CmdMessage29;

import java.util.List;

/**
 * Room state applied after subscribing: rewards, stage states, student visibility, timer and
 * scene.
 */
public class PPRoomInitInfo {
    public List<RewardBean> reward;

    public List<CmdMessage29.UserStageState> stage;

    public Room room;

    public TimerBean timer;

    public String sceneUrl;

    public static class Room {
        /**
         * 1 makes students invisible to each other.
         */
        public int avSubscribe;
    }
}
