/*
 * Mutable payload of a drawing signal; setters fill its five fields and toString lists all of them
 * for logging.
 */
package com.lorlavio.liveroom.socket.receive;

import com.lorlavio.liveroom.bean.Annotations;

/**
 * A stroke in progress, or the laser pointer when show is present ("1" shows it at the first
 * annotation point, anything else hides it).
 */
public class CmdMessage18Content {
    /**
     * A String rather than a flag, so it stays null unless the message sets it; the class
     * comment's rule compares against the exact text "1".
     */
    private String show;

    private int type;

    /**
     * A long, unlike the int page index of the finished-stroke payload.
     */
    private long courseIndex;

    private String userName;

    private Annotations annotations;

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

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

    /**
     * Prints the strings in quotes and annotations through the Annotations type's own toString, so
     * that part of the output depends on that class.
     */
    @Override
    public String toString() {
        return "CmdMessage18Content{" +
                "show='" + show + '\'' +
                ", type=" + type +
                ", courseIndex=" + courseIndex +
                ", userName='" + userName + '\'' +
                ", annotations=" + annotations +
                '}';
    }
}
