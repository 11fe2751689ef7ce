// Stand-in for the TalkCloud classroom SDK (com.talkcloud): a user in a TalkCloud room.
package com.talkcloud.room.entity;

public class RoomUser {
    private boolean hasVideo;
    private boolean hasAudio;
    private String peerId = "";
    /** 0 nothing, 1 audio, 2 video, 3 audio and video. */
    private int publishState;

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public int getPublishState() {
        return publishState;
    }

    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }
}
