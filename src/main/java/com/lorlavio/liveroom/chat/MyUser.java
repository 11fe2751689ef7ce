package com.lorlavio.liveroom.chat;

import cn.jiguang.imui.commons.models.IUser;

/**
 * A chat sender: the name shown and the account it stands for. It has no avatar.
 */
public class MyUser implements IUser {
    private final String displayName;

    private final String id;

    public MyUser(String displayName, String id) {
        this.displayName = displayName;
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        return null;
    }
}
