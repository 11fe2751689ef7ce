package com.lorlavio.liveroom.http.bean;

/**
 * Reply of the room entry call. LiveRoom.initDataWithEntryResponse copies these into LiveRoom.
 */
public class PPEntryRoomResponse {
    public String roomId;

    public double clientId;

    public String ticketAddress;

    public String userToken;
}
