package com.lorlavio.liveroom.socket.receive;

/**
 * A chat line: its text and the sender's account name.
 */
public class CmdMessage1Content {
    private String text;

    private String account;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
