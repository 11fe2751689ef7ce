package com.lorlavio.liveroom.bean;

import java.util.List;

/**
 * Little whiteboard state. littleBoard 2 gives each student their own board, with time on the
 * clock; 3 shows the board of currentLittleBoard (a user id). timestamp is when the state was set;
 * strokes stamped before it are not replayed.
 */
public class LittleBoardBean {
    private int littleBoard;

    private long currentLittleBoard;

    private int time;

    private long timestamp;

    private List<LittleBoardUsersBean> littleBoardUsers;

    public int getLittleBoard() {
        return littleBoard;
    }

    public void setLittleBoard(int littleBoard) {
        this.littleBoard = littleBoard;
    }

    public long getCurrentLittleBoard() {
        return currentLittleBoard;
    }

    public void setCurrentLittleBoard(long currentLittleBoard) {
        this.currentLittleBoard = currentLittleBoard;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<LittleBoardUsersBean> getLittleBoardUsers() {
        return littleBoardUsers;
    }

    public void setLittleBoardUsers(List<LittleBoardUsersBean> littleBoardUsers) {
        this.littleBoardUsers = littleBoardUsers;
    }

    /**
     * A student who has a little whiteboard.
     */
    public static class LittleBoardUsersBean {
        private long userId;

        private String userName;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
