package com.lorlavio.liveroom.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's state as reported with a ticket: what courseware is on screen, the signal and
 * audio/video state, and the user's privileges. UploadSnapshotManager keeps it up to date and
 * sends it as JSON.
 */
public class Snapshot {
    public CoursewareStatus courseware = new CoursewareStatus();

    public SignalStatus signal = new SignalStatus();

    public AvStatus av = new AvStatus();

    /**
     * 0 before class, 1 in class, 2 over.
     */
    public int courseState;

    /**
     * Time the room was entered, epoch milliseconds.
     */
    public long enterRoomTime;

    public boolean grantMouse;

    public boolean grantBoard;

    public static class CoursewareStatus {
        public Integer coursewareId;

        public String coursewareName;

        public String coursewareType;

        /**
         * The ppt engine: "zego", "tkCloud" or an agora cdn key.
         */
        public String coursewareSdk;

        public Integer currentPage;

        public int totalPage;

        public int step;

        /**
         * The courseware's id at the ppt engine.
         */
        public String thirdId;

        public String lastError;
    }

    public static class SignalStatus {
        /**
         * "connected" or "disconnected".
         */
        public String state;

        public String delay;
    }

    public static class AvStatus {
        /**
         * The room's line type.
         */
        public int type;

        public String rtt;

        public Integer microphoneEnable;

        public Integer cameraEnable;

        public String teacherUid;

        public List<AvRemoteUsersStatus> remoteUsers = new ArrayList<>();
    }

    /**
     * A remote user's streams: whether the user sends audio and video, and whether this client
     * plays them.
     */
    public static class AvRemoteUsersStatus {
        public String uid;

        public boolean audioEnable;

        public boolean videoEnable;

        public boolean audioPlay;

        public boolean videoPlay;
    }
}
