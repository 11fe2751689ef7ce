package com.lorlavio.liveroom.bean;

/**
 * A medal. show 1 marks it on the user's tile, show 2 also plays the overlay for that user. type 1
 * is the sign-in medal, 2 the answer medal, whose iconRemark picks the icon ("10" bronze,
 * "20" silver, "30" gold, "40", "99").
 */
public class MedalBean {
    private long userId;

    private int type;

    private int show;

    private String iconRemark;

    private String text;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getIconRemark() {
        return iconRemark;
    }

    public void setIconRemark(String iconRemark) {
        this.iconRemark = iconRemark;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "MedalBean{" +
                "userId=" + userId +
                ", type=" + type +
                ", show=" + show +
                ", iconRemark='" + iconRemark + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
