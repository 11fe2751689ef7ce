package com.lorlavio.liveroom.socket.entity;

/**
 * One signal server address SocketService can connect to.
 */
public class SocketEndpoint {
    public String address;

    @Override
    public String toString() {
        return "SocketEndpoint{" +
                "address='" + address + '\'' +
                '}';
    }
}
