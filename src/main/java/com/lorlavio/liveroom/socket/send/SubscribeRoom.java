/*
 * Immutable room entry; the id and name are fixed at construction and serialized inside the
 * subscribe list.
 */
package com.lorlavio.liveroom.socket.send;

/**
 * A room to receive the signals of.
 */
public class SubscribeRoom {
    private final long roomId;

    private final String roomName;

    public SubscribeRoom(long roomId, String roomName) {
        this.roomId = roomId;
        this.roomName = roomName;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }
}
