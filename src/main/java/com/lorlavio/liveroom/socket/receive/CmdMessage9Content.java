/*
 * Holds the decoded content of a received command message about courseware paging: slide position,
 * page count, slide action and animation, the sender, signal identity and timing, plus two opaque
 * sync strings. getCourseIndex falls back to coursewareId when courseIndex is unset. equals and
 * hashCode use only the paging, action, sender and sync fields, so two messages that differ only
 * in signalId, fromId, operationTime, signalSource, coursewareId or msgType count as equal.
 */
package com.lorlavio.liveroom.socket.receive;

import java.util.Objects;

public class CmdMessage9Content {
    /**
     * Read raw by equals, hashCode and toString, which therefore do not apply the coursewareId
     * fallback of getCourseIndex.
     */
    private long courseIndex;

    private long coursewareId;

    private int msgType;

    private int pageIndex;

    private int totalPage;

    private String pptAction;

    private String pptAnimation;

    private String remark;

    private String type;

    private long userId;

    private String userName;

    private String signalId;

    private long fromId;

    /**
     * Boxed so that a missing time stays null rather than becoming 0.
     */
    private Long operationTime;

    private int signalSource;

    public String getSignalId() {
        return signalId;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public Long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Long operationTime) {
        this.operationTime = operationTime;
    }

    public int getSignalSource() {
        return signalSource;
    }

    public void setSignalSource(int signalSource) {
        this.signalSource = signalSource;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * courseIndex 为 0 时兼容返回 coursewareId
     */
    public long getCourseIndex() {
        // Fallback example: courseIndex 0 with coursewareId 12 returns 12; courseIndex 5 with
        // coursewareId 12 returns 5; both 0 return 0.
        if (courseIndex == 0 && coursewareId != 0) {
            return coursewareId;
        }
        return courseIndex;
    }

    public void setCourseIndex(long courseIndex) {
        this.courseIndex = courseIndex;
    }

    public long getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(long coursewareId) {
        this.coursewareId = coursewareId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getPptAction() {
        return pptAction;
    }

    public void setPptAction(String pptAction) {
        this.pptAction = pptAction;
    }

    public String getPptAnimation() {
        return pptAnimation;
    }

    public void setPptAnimation(String pptAnimation) {
        this.pptAnimation = pptAnimation;
    }

    @Override
    public String toString() {
        // msgType and the two sync strings are left out of this text, and userId is printed in
        // quotes even though it is a number.
        return "CmdMessage9Content{" +
                "courseIndex=" + courseIndex +
                ", coursewareId=" + coursewareId +
                ", pageIndex=" + pageIndex +
                ", totalPage=" + totalPage +
                ", pptAction='" + pptAction + '\'' +
                ", pptAnimation='" + pptAnimation + '\'' +
                ", remark='" + remark + '\'' +
                ", type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", signalId='" + signalId + '\'' +
                ", fromId=" + fromId +
                ", operationTime=" + operationTime +
                ", signalSource=" + signalSource +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means a subclass instance is never equal to a plain instance, even
        // with the same field values.
        if (o == null || getClass() != o.getClass()) return false;
        CmdMessage9Content that = (CmdMessage9Content) o;
        // Compares the raw courseIndex field, so an instance with courseIndex 0 and coursewareId
        // 12 is not equal to one with courseIndex 12, even though both getters return 12.
        return courseIndex == that.courseIndex &&
                pageIndex == that.pageIndex &&
                totalPage == that.totalPage &&
                Objects.equals(type, that.type) &&
                userId == that.userId &&
                Objects.equals(pptAction, that.pptAction) &&
                Objects.equals(pptAnimation, that.pptAnimation) &&
                Objects.equals(remark, that.remark) &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(agoraSyncData, that.agoraSyncData) &&
                Objects.equals(agoraSyncCurrentData, that.agoraSyncCurrentData);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal objects at equal hash
        // codes; a field added to one method must be added to the other.
        return Objects.hash(courseIndex, pageIndex, totalPage, pptAction, pptAnimation, remark, type, userId, userName, agoraSyncData, agoraSyncCurrentData);
    }

    /**
     * Declared after the methods but part of equals and hashCode; its content is an opaque string
     * that this class never parses.
     */
    private String agoraSyncData;

    private String agoraSyncCurrentData;

    public String getAgoraSyncData() {
        return agoraSyncData;
    }

    public void setAgoraSyncData(String agoraSyncData) {
        this.agoraSyncData = agoraSyncData;
    }

    public String getAgoraSyncCurrentData() {
        return agoraSyncCurrentData;
    }

    public void setAgoraSyncCurrentData(String agoraSyncCurrentData) {
        this.agoraSyncCurrentData = agoraSyncCurrentData;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
