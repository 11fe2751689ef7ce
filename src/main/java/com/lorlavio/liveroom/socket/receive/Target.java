package com.lorlavio.liveroom.socket.receive;

/**
 * Addressee of a signal: id is the room id, type "1" is the room channel.
 */
public class Target {
    private String id;

    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
