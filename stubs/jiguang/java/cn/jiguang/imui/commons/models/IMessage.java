// Stand-in for the Jiguang IMUI chat library (cn.jiguang.imui): a chat message as the message
// list shows it. getType() is a MessageType ordinal.
package cn.jiguang.imui.commons.models;

public interface IMessage {

    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    int getType();

    MessageStatus getMessageStatus();

    String getText();

    enum MessageType {
        EVENT,
        SEND_TEXT,
        RECEIVE_TEXT
    }

    enum MessageStatus {
        SEND_SUCCEED
    }
}
