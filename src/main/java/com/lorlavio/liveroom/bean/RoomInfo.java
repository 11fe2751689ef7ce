/*
 * Plain holder for a room's full description, with no logic beyond getters and setters. The nested
 * Room keeps the class's own state: course state, start times, little-board mode, chat mute, video
 * settings and the members with video tiles. Object and boxed fields stay null until something
 * sets them, so every reader must allow for null.
 */
package com.lorlavio.liveroom.bean;

import java.util.List;

/**
 * Everything the classroom needs about a room: the room itself, the local user, the audio/video
 * line and the optional Zego docs and Tencent IM settings.
 */
public class RoomInfo {
    private Room room;

    private User user;

    /**
     * Public with no getter or setter, unlike its siblings, so callers read and assign it
     * directly; it is null until assigned.
     */
    public RoomLine line;

    /**
     * Null when the room has no Zego docs settings; nothing here supplies a default.
     */
    private Zego zego;

    /**
     * Null when the room sends no IM settings, so a reader must check it before calling
     * getRtmEnable on it.
     */
    private RTMInfo tenRtm;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Zego getZego() {
        return zego;
    }

    public void setZego(Zego zego) {
        this.zego = zego;
    }

    public RTMInfo getTenRtm() {
        return tenRtm;
    }

    public void setTenRtm(RTMInfo tenRtm) {
        this.tenRtm = tenRtm;
    }

    /**
     * Per-class state of the room, kept apart from the local user and line so each can be replaced
     * on its own.
     */
    public static class Room {
        private String roomId;

        private String roomName;

        /**
         * 0 is one-to-one; other values are small classes.
         */
        private int type;

        /**
         * 0 before class, 1 in class, 2 over. Boxed, so it stays null until known.
         */
        private Integer courseState;

        /**
         * Class start time, epoch milliseconds.
         */
        private long startTime;

        /**
         * Scheduled start time, epoch milliseconds.
         */
        private long createStartTime;

        private long answerTime;

        /**
         * Little whiteboard state, 0 to 3.
         */
        private int littleBoard;

        /**
         * Held as an int rather than a boolean, so a reader must compare it with a value and not
         * test it as a flag.
         */
        private int muteAllChat;

        /**
         * Boxed together with videoFrameType below, so a missing value stays null and can be told
         * apart from 0.
         */
        private Integer videoResolutionType;

        private Integer videoFrameType;

        /**
         * The members with video tiles and their privileges; null until set, and the list is
         * stored by reference, so changes made through the getter reach this Room.
         */
        private List<VideoUser> coVideoUsers;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns the boxed value; assigning it to an int or comparing it with == on a number
         * unboxes it and throws NullPointerException while it is still null.
         */
        public Integer getCourseState() {
            return courseState;
        }

        public void setCourseState(Integer courseState) {
            this.courseState = courseState;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getCreateStartTime() {
            return createStartTime;
        }

        public void setCreateStartTime(long createStartTime) {
            this.createStartTime = createStartTime;
        }

        public long getAnswerTime() {
            return answerTime;
        }

        public void setAnswerTime(long answerTime) {
            this.answerTime = answerTime;
        }

        public int getLittleBoard() {
            return littleBoard;
        }

        public void setLittleBoard(int littleBoard) {
            this.littleBoard = littleBoard;
        }

        public int getMuteAllChat() {
            return muteAllChat;
        }

        public void setMuteAllChat(int muteAllChat) {
            this.muteAllChat = muteAllChat;
        }

        public Integer getVideoResolutionType() {
            return videoResolutionType;
        }

        public void setVideoResolutionType(Integer videoResolutionType) {
            this.videoResolutionType = videoResolutionType;
        }

        public Integer getVideoFrameType() {
            return videoFrameType;
        }

        public void setVideoFrameType(Integer videoFrameType) {
            this.videoFrameType = videoFrameType;
        }

        public List<VideoUser> getCoVideoUsers() {
            return coVideoUsers;
        }

        public void setCoVideoUsers(List<VideoUser> coVideoUsers) {
            this.coVideoUsers = coVideoUsers;
        }
    }
}
