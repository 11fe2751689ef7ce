/*
 * Outgoing room signal: callers set the cmd code, sender id, target and a chat payload, then call
 * toJson to get the text that is emitted. The payload is serialized on its own first, so the outer
 * JSON carries content as a string rather than a nested object.
 */
package com.lorlavio.liveroom.socket.send;

import com.alibaba.fastjson.JSON;
import com.lorlavio.liveroom.socket.receive.CmdMessage1Content;
import com.lorlavio.liveroom.socket.receive.Target;

/**
 * A signal sent to a room. content goes out as JSON text, the form receivers parse it from.
 */
public class ChannelMessage {
    private int cmd;

    private Long fromId;

    private Target target;

    private String content;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    /**
     * Takes a CmdMessage1Content but keeps only its JSON text, so a chat payload is the only kind
     * that can be attached; with fastjson a null argument becomes the text "null".
     */
    public void setContent(CmdMessage1Content content) {
        this.content = JSON.toJSONString(content);
    }

    /**
     * content is already a string here, so it comes out quoted and escaped inside the outer
     * object.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
