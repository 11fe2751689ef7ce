package com.lorlavio.liveroom.socket.receive;

import com.alibaba.fastjson.JSON;

/**
 * The server's ack of an Auth or Subscribe emit: {"code": int, "message": String}, code 200 on
 * success.
 */
public class BaseAckMessage {
    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    /**
     * The ack argument arrives as an org.json JSONObject or as JSON text; both print as JSON.
     */
    public static BaseAckMessage parseToObject(Object ack) {
        if (ack == null) {
            return null;
        }
        return JSON.parseObject(String.valueOf(ack), BaseAckMessage.class);
    }
}
