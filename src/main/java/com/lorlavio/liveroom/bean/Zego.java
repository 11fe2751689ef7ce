package com.lorlavio.liveroom.bean;

/**
 * Zego docs credentials of the room. zegoAppId is numeric text; isTest 1 selects the test
 * environment.
 */
public class Zego {
    private String zegoAppId;

    private String zegoAppSign;

    private int isTest;

    public String getZegoAppId() {
        return zegoAppId;
    }

    public void setZegoAppId(String zegoAppId) {
        this.zegoAppId = zegoAppId;
    }

    public String getZegoAppSign() {
        return zegoAppSign;
    }

    public void setZegoAppSign(String zegoAppSign) {
        this.zegoAppSign = zegoAppSign;
    }

    public int getIsTest() {
        return isTest;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }
}
