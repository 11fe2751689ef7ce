/*
 * Bean for the payload of a cmd13 media control. PlayerManager reads url, currentTime and pause
 * from it to open, move, pause or resume the player. equals and hashCode cover every field except
 * fromHistory, so a replayed message equals a live one that carries the same values.
 */
package com.lorlavio.liveroom.socket.receive;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

/**
 * Teacher's audio or video control. type is one of the TYPE_* actions; MIME is "audio" or
 * "video". fromHistory is set locally for a message replayed from history and is not part of
 * equals.
 */
public class CmdMessage13Content {
    /**
     * The values type is expected to hold. Compare them with equals, because type is a parsed
     * string.
     */
    public static final String TYPE_OPEN = "open";
    public static final String TYPE_SEEK = "seek";
    public static final String TYPE_PAUSE = "pause";
    public static final String TYPE_CLOSE = "close";

    private long id;

    private String type;

    private String url;

    private String MIME;

    /**
     * 1 pauses, anything else plays.
     */
    private int pause;

    /**
     * 1 offers the skip button on a video.
     */
    private int mediaFlag;

    /**
     * Playback position the teacher is at, in seconds.
     */
    private double currentTime;

    /**
     * Set through setFromHistory when a message is replayed. loadMediaUrl then skips its own seek,
     * since dealWithHistoryMedia has already moved the player to currentTime.
     */
    private boolean fromHistory;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JSONField(name = "MIME")
    public String getMIME() {
        return MIME;
    }

    @JSONField(name = "MIME")
    public void setMIME(String MIME) {
        this.MIME = MIME;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public int getMediaFlag() {
        return mediaFlag;
    }

    public void setMediaFlag(int mediaFlag) {
        this.mediaFlag = mediaFlag;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isFromHistory() {
        return fromHistory;
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CmdMessage13Content that = (CmdMessage13Content) o;
        // currentTime is compared with Double.compare, which matches the boxed Double hashing in
        // Objects.hash. For example, two "open" messages with the same id and url at 12.5 seconds
        // compare equal even when only one of them has fromHistory set.
        return id == that.id &&
                pause == that.pause &&
                mediaFlag == that.mediaFlag &&
                Double.compare(currentTime, that.currentTime) == 0 &&
                Objects.equals(type, that.type) &&
                Objects.equals(url, that.url) &&
                Objects.equals(MIME, that.MIME);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares. Leaving fromHistory out of both keeps
        // equal objects with equal hashes.
        return Objects.hash(id, type, url, MIME, pause, mediaFlag, currentTime);
    }

    @Override
    public String toString() {
        return "CmdMessage13Content{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", MIME='" + MIME + '\'' +
                ", pause=" + pause +
                ", mediaFlag=" + mediaFlag +
                ", currentTime=" + currentTime +
                ", fromHistory=" + fromHistory +
                '}';
    }
}
