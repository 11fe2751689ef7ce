/*
 * Mutable payload describing one user's arrival or departure, with the type and role codes as
 * plain ints that read 0 when absent.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A user joining or leaving. type 1 is a join; role 0 teacher, 1 student, 2 operations.
 */
public class CmdMessage2Content {
    private int type;

    private int role;

    private String name;

    /**
     * The user id here is text, whereas several other payloads carry it as a long.
     */
    private String uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
