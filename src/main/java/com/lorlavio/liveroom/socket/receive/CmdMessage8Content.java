/*
 * Mutable payload of a completed stroke: the type chooses the surface, the indexes locate it, and
 * annotations carry the drawing along with the author's name and a timestamp.
 */
package com.lorlavio.liveroom.socket.receive;

import com.lorlavio.liveroom.bean.Annotations;

/**
 * A finished stroke. type 0 draws on the courseware page courseIndex/pageIndex, type 1 on the
 * little whiteboard courseIndex.
 */
public class CmdMessage8Content {
    private int type;

    /**
     * Long course index paired with an int page index; for type 1 only this index is used.
     */
    private long courseIndex;

    private int pageIndex;

    /**
     * Author's display name; stays null when the message leaves it out.
     */
    private String userName;

    private Annotations annotations;

    /**
     * Plain long, so 0 when the message carries no timestamp.
     */
    private long timestamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCourseIndex() {
        return courseIndex;
    }

    public void setCourseIndex(long courseIndex) {
        this.courseIndex = courseIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Annotations getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Annotations annotations) {
        this.annotations = annotations;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
