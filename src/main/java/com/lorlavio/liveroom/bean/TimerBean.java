/*
 * Plain holder for one class timer's kind, start, length and placement, with no checks on any
 * value.
 */
package com.lorlavio.liveroom.bean;

/**
 * A running class timer. timerType 1 or 2; positionX/positionY place it on screen.
 */
public class TimerBean {
    private int timerType;

    /**
     * timerStart and timerLength are plain ints and their units are not set here, so both sides
     * must agree on them.
     */
    private int timerStart;

    private int timerLength;

    /**
     * Positions are kept as text, so any numeric use needs parsing and fails on malformed or null
     * values.
     */
    private String positionX;

    private String positionY;

    public int getTimerType() {
        return timerType;
    }

    public void setTimerType(int timerType) {
        this.timerType = timerType;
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
}
