/*
 * Holds the follow-up room's id, password and norecord value as private fields behind plain
 * getters and setters. toString prints all three, the password included.
 */
package com.lorlavio.liveroom.http.bean;

/**
 * Follow-up room of a finished class.
 */
public class ppCCRoomResponse {
    private String ccRoomId;

    private String password;

    private int norecord;

    public String getCcRoomId() {
        return ccRoomId;
    }

    public void setCcRoomId(String ccRoomId) {
        this.ccRoomId = ccRoomId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getNorecord() {
        return norecord;
    }

    public void setNorecord(int norecord) {
        this.norecord = norecord;
    }

    @Override
    public String toString() {
        return "ppCCRoomResponse{" +
                "ccRoomId='" + ccRoomId + '\'' +
                ", password='" + password + '\'' +
                ", norecord=" + norecord +
                '}';
    }
}
