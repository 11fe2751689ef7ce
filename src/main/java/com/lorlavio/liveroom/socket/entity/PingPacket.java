package com.lorlavio.liveroom.socket.entity;

/**
 * Body of a PingLocal emit: {"target": {"userId": ...}, "content": <random key>}. The server echoes
 * content back in PongLocal, which is how the reply is matched to its ping.
 */
public class PingPacket {
    public Target target;

    public int content;

    public static class Target {
        public Long userId;

        public Target(Long userId) {
            this.userId = userId;
        }
    }
}
