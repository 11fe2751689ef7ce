/*
 * One chat line for the message list, immutable once built. Its id and time text are fixed when
 * the object is created, and the IMessage getters only hand back stored values.
 */
package com.lorlavio.liveroom.chat;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * A chat line for the message list. type is an IMessage.MessageType ordinal; the time shown is
 * when the message was made.
 */
public class MyMessage implements IMessage {
    /**
     * A fresh random id for each instance, so two messages with the same text, sender and time
     * still get distinct ids.
     */
    private final String msgId = UUID.randomUUID().toString();

    /**
     * Formatted once at construction as 24-hour "HH:mm" in the default locale; a message built at
     * 9:05 pm shows "21:05" however late it is displayed.
     */
    private final String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

    private final String text;

    private final int type;

    private final MyUser user;

    private final MessageStatus messageStatus;

    /**
     * Stores the given references as they are, with no null checks; the status cannot change
     * afterwards, so a new status needs a new message.
     */
    public MyMessage(String text, int type, MyUser user, MessageStatus messageStatus) {
        this.text = text;
        this.type = type;
        this.user = user;
        this.messageStatus = messageStatus;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    @Override
    public String getText() {
        return text;
    }
}
