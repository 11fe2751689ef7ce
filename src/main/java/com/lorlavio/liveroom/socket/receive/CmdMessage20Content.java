/*
 * Mutable payload of an activity signal: an activity type and step at the top, with one shared
 * DataBean holding the figures of whichever activity is running. Readers switch on type first and
 * then read only the DataBean members that belong to that type. toString nests the DataBean's own
 * toString, so a log line shows every field at once.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A class activity. type 2 ribbon, 3 turntable, 4/5 timers, 6 rush answer, 7 video wall image;
 * state is the activity's step.
 */
public class CmdMessage20Content {
    /**
     * Plain int, so a message without a type reads as 0, which matches none of the documented
     * activity codes.
     */
    private int type;

    /**
     * Outer step of the activity; the rush answer keeps a second, separate step in DataBean.state.
     */
    private int state;

    /**
     * Stays null until set, so readers of data must allow for a message that carries no data
     * object.
     */
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nests data through DataBean.toString, or prints "null" when no data was set.
     */
    @Override
    public String toString() {
        return "CmdMessage20Content{" +
                "type=" + type +
                ", state=" + state +
                ", data=" + data +
                '}';
    }

    /**
     * One shape shared by every activity type; the members that do not belong to the current type
     * keep their defaults, 0 for numbers and null for strings.
     */
    public static class DataBean {
        /**
         * Video wall image url (type 7).
         */
        private String image;

        /**
         * Timer figures as plain ints, both 0 when the message omits them.
         */
        private int timerStart;

        private int timerLength;

        /**
         * Position values are kept as text, not numbers, so callers must parse them before placing
         * anything.
         */
        private String positionX;

        private String positionY;

        /**
         * Number of turntable sectors (type 3).
         */
        private int mark;

        /**
         * Turntable sector picked, counted from 1 (type 3).
         */
        private int value;

        /**
         * Rush answer step (type 6).
         */
        private int state;

        /**
         * Rush answer winner, 0 for none (type 6).
         */
        private long userId;

        /**
         * Name that goes with userId; stays null when the message omits it.
         */
        private String userName;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getTimerStart() {
            return timerStart;
        }

        public void setTimerStart(int timerStart) {
            this.timerStart = timerStart;
        }

        public int getTimerLength() {
            return timerLength;
        }

        public void setTimerLength(int timerLength) {
            this.timerLength = timerLength;
        }

        public String getPositionX() {
            return positionX;
        }

        public void setPositionX(String positionX) {
            this.positionX = positionX;
        }

        public String getPositionY() {
            return positionY;
        }

        public void setPositionY(String positionY) {
            this.positionY = positionY;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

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

        /**
         * Quotes the four String members and prints the numeric ones bare, so a null string shows
         * as 'null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "image='" + image + '\'' +
                    ", timerStart=" + timerStart +
                    ", timerLength=" + timerLength +
                    ", positionX='" + positionX + '\'' +
                    ", positionY='" + positionY + '\'' +
                    ", mark=" + mark +
                    ", value=" + value +
                    ", state=" + state +
                    ", userId=" + userId +
                    ", userName='" + userName + '\'' +
                    '}';
        }
    }
}
