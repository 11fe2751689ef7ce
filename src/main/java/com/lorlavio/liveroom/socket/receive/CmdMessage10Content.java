/*
 * Bean for the payload of a courseware interaction signal. It holds which courseware and page the
 * interaction belongs to and who sent it, and carries the interaction itself as JSON text in
 * content.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A courseware interaction. content is JSON text with a "method" key, run in the courseware view.
 */
public class CmdMessage10Content {
    private long courseIndex;

    /**
     * courseIndex, pageIndex and fromId are primitives, so each one reads 0, not null, when its
     * key is absent.
     */
    private int pageIndex;

    private String content;

    private long fromId;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }
}
