package com.lorlavio.liveroom.socket.receive;

/**
 * Room state change. Each member is optional: the boxed ones stay null and courseState stays -1
 * when the message does not carry them.
 */
public class CmdMessage3Content {
    private String muteAllChat;

    private Integer littleBoard;

    private int courseState = -1;

    private Integer avSubscribe;

    public String getMuteAllChat() {
        return muteAllChat;
    }

    public void setMuteAllChat(String muteAllChat) {
        this.muteAllChat = muteAllChat;
    }

    public Integer getLittleBoard() {
        return littleBoard;
    }

    public void setLittleBoard(Integer littleBoard) {
        this.littleBoard = littleBoard;
    }

    public int getCourseState() {
        return courseState;
    }

    public void setCourseState(int courseState) {
        this.courseState = courseState;
    }

    public Integer getAvSubscribe() {
        return avSubscribe;
    }

    public void setAvSubscribe(Integer avSubscribe) {
        this.avSubscribe = avSubscribe;
    }
}
