// Stand-in for the TalkCloud classroom SDK (com.talkcloud): where and as whom a room is joined.
package com.talkcloud.room.entity;

public class RoomParams {
    public String host;
    public int port;
    public String nickname;
    public int userRole;
    public String clientType;
    public String userId;
}
