package com.lorlavio.liveroom.http.bean;

import java.util.Map;

/**
 * Reply of the latest-signal poll. latestSignalState holds the newest signal per cmd; each value
 * is a signal object {cmd, content, signalId, fromId, timestamp}.
 */
public class PPLatestSignalResponse {
    private int courseState;

    /**
     * Time the course state began, in epoch milliseconds.
     */
    private long stateTime;

    private Map<String, Map<String, Object>> latestSignalState;

    public int getCourseState() {
        return courseState;
    }

    public void setCourseState(int courseState) {
        this.courseState = courseState;
    }

    public long getStateTime() {
        return stateTime;
    }

    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public Map<String, Map<String, Object>> getLatestSignalState() {
        return latestSignalState;
    }

    public void setLatestSignalState(Map<String, Map<String, Object>> latestSignalState) {
        this.latestSignalState = latestSignalState;
    }
}
