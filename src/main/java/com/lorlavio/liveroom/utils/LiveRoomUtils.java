package com.lorlavio.liveroom.utils;

import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.view.VideoViewContext;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Questions about the classroom the screen asks often: who a tile belongs to, what kind of room
 * this is, and small conversions for the courseware and the network report.
 */
public class LiveRoomUtils {

    /**
     * Role 0 is the teacher.
     */
    public static boolean isTeacher(VideoViewContext videoViewContext) {
        return videoViewContext != null && videoViewContext.getRole() == 0;
    }

    /**
     * The tile of the user signed in on this device.
     */
    public static boolean isMySelf(VideoViewContext videoViewContext) {
        return videoViewContext != null
                && Objects.equals(videoViewContext.getUserId(), LiveRoom.getInstance().getUserId());
    }

    /**
     * Whether the room is of that type (0 is the one-to-one room). False while the room info is
     * not loaded.
     */
    public static boolean isRoomTypeByPara(int type) {
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        return roomInfo != null && roomInfo.getRoom() != null && roomInfo.getRoom().getType() == type;
    }

    /**
     * The mirror switch is offered to the roles that send their own camera: teacher and student.
     */
    public static boolean isShowMirror() {
        int role = LiveRoom.getInstance().getRole();
        return role == 0 || role == 1;
    }

    /**
     * The role name the cocos courseware takes in its "role" parameter.
     */
    public static String getCocosRole(int role) {
        switch (role) {
            case 0:
                return "teacher";
            case 1:
                return "student";
            default:
                return "audience";
        }
    }

    /**
     * The unity address of the courseware's current page: the remark maps page numbers (as text)
     * to addresses. Null when the courseware has no such map or no entry for the page.
     */
    public static String getPPtCocosRemark(Courseware courseware) {
        Object remark = courseware.getRemark();
        if (!(remark instanceof Map) || courseware.getCurrentPage() == null) {
            return null;
        }
        Object value = ((Map<?, ?>) remark).get(String.valueOf(courseware.getCurrentPage()));
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A praise count for a label: up to 99 as it is, more as "99+".
     */
    public static CharSequence formatStar(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    public static int avgNetworkTransportDelayValue(Collection<UserStats> stats) {
        if (stats.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (UserStats userStats : stats) {
            sum += userStats.networkTransportDelay;
        }
        return sum / stats.size();
    }

    public static int avgAudioFrozenRateValue(Collection<UserStats> stats) {
        if (stats.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (UserStats userStats : stats) {
            sum += userStats.audioFrozenRate;
        }
        return sum / stats.size();
    }

    public static int avgJitterBufferDelayValue(Collection<UserStats> stats) {
        if (stats.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (UserStats userStats : stats) {
            sum += userStats.jitterBufferDelay;
        }
        return sum / stats.size();
    }

    public static int avgVideoFrozenRateValue(Collection<UserStats> stats) {
        if (stats.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (UserStats userStats : stats) {
            sum += userStats.videoFrozenRate;
        }
        return sum / stats.size();
    }
}
