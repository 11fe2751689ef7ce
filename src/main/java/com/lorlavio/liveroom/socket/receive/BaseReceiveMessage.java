/*
 * Plain bean for a received signal's envelope: the command number, creation time, signal id,
 * sender id, source, length and mt, plus the connection's address and socket id. The CmdMessage
 * subclasses shown add no fields. toString prints every field under the runtime class's name.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A signal as received. SocketService parses it into CmdMessage<cmd> and adds address, socketId,
 * signalSource, contentLength and mt itself. content is the signal's payload as JSON text; it is
 * reachable both as a field and through its getter.
 */
public class BaseReceiveMessage {
    /**
     * Boxed, so a signal without a cmd key leaves this null, and unboxing that null into an int
     * throws a NullPointerException.
     */
    private Integer cmd;

    /**
     * Boxed like fromId, so either one is null when its key is absent rather than 0.
     */
    private Long createTime;

    private String signalId;

    private Long fromId;

    /**
     * The primitive int fields read 0 when never set.
     */
    private int signalSource;

    private int contentLength;

    private int mt;

    private String address;

    private String socketId;

    public String content;

    public Integer getCmd() {
        return cmd;
    }

    public void setCmd(Integer cmd) {
        this.cmd = cmd;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getSignalId() {
        return signalId;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public int getSignalSource() {
        return signalSource;
    }

    public void setSignalSource(int signalSource) {
        this.signalSource = signalSource;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // getSimpleName is taken from the runtime class, so a CmdMessage13 prints as
        // "CmdMessage13{...}" rather than under the base name. content is printed in full, however
        // long it is.
        return getClass().getSimpleName() + "{" +
                "cmd=" + cmd +
                ", createTime=" + createTime +
                ", signalId='" + signalId + '\'' +
                ", fromId=" + fromId +
                ", signalSource=" + signalSource +
                ", contentLength=" + contentLength +
                ", mt=" + mt +
                ", address='" + address + '\'' +
                ", socketId='" + socketId + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
