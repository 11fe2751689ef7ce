package com.lorlavio.liveroom.http.bean;

import com.lorlavio.liveroom.socket.entity.SocketEndpoint;

import java.util.List;

/**
 * Signal server info: the endpoints SocketService.connect tries in order, and the optional
 * socket.io transport for SocketService.setTransport.
 */
public class PPSocketApiResponse {
    public List<SocketEndpoint> endpointList;

    public String transport;
}
