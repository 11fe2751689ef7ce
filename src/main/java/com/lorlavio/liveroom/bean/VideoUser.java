package com.lorlavio.liveroom.bean;

/**
 * A room member with a video tile, and their privileges. uuid is the member's numeric stream id as
 * text. The enable* flags are 1 for on; they stay null when the server leaves them out.
 */
public class VideoUser implements Cloneable {
    private Long userId;

    private String uuid;

    private String userName;

    private int role;

    private Integer enableVideo;

    private Integer enableAudio;

    private Integer enableChat;

    private Integer enableSecrecy;

    private int grantMouse;

    private int grantBoard;

    private Boolean demoteStatus;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public Integer getEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(Integer enableVideo) {
        this.enableVideo = enableVideo;
    }

    public Integer getEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(Integer enableAudio) {
        this.enableAudio = enableAudio;
    }

    public Integer getEnableChat() {
        return enableChat;
    }

    public void setEnableChat(Integer enableChat) {
        this.enableChat = enableChat;
    }

    public Integer getEnableSecrecy() {
        return enableSecrecy;
    }

    public void setEnableSecrecy(Integer enableSecrecy) {
        this.enableSecrecy = enableSecrecy;
    }

    public int getGrantMouse() {
        return grantMouse;
    }

    public void setGrantMouse(int grantMouse) {
        this.grantMouse = grantMouse;
    }

    public int getGrantBoard() {
        return grantBoard;
    }

    public void setGrantBoard(int grantBoard) {
        this.grantBoard = grantBoard;
    }

    public Boolean getDemoteStatus() {
        return demoteStatus;
    }

    public void setDemoteStatus(Boolean demoteStatus) {
        this.demoteStatus = demoteStatus;
    }

    /**
     * A shallow copy; every field is a value or immutable. Returns null if the copy fails.
     */
    public VideoUser copy() {
        try {
            return (VideoUser) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
