package com.lorlavio.liveroom.bean;

import java.util.List;

/**
 * Signal history of a room, oldest first. Each entry is the JSON text of one signal:
 * {cmd, content, signalId, fromId, timestamp, createTime}.
 */
public class HistoryMessage {
    private List<String> messages;

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
