package com.lorlavio.liveroom.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One courseware of the room's list. type is "ppt", "cocos", "pdf", "image", "whiteboard",
 * "exercises", "audio" or "video". pptAction is "page|step" for the page the courseware was last
 * turned to, and pptAnimation collects that page's animation actions in order.
 */
public class Courseware {
    private Integer coursewareId;

    private String coursewareName;

    private String type;

    private String originUrl;

    private String indexUrl;

    private int totalPage;

    private Integer currentPage;

    private String pptAction;

    private List<String> pptAnimation = new ArrayList<>();

    private String agoraId;

    private String agoraSyncData;

    private String tkCourseWareId;

    /**
     * Unity pages, when present: a map from page number (as text) to the page's unity url.
     */
    private Object remark;

    public Integer getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(Integer coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getCoursewareName() {
        return coursewareName;
    }

    public void setCoursewareName(String coursewareName) {
        this.coursewareName = coursewareName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * The page pptAction belongs to, or 0 when pptAction holds none. It differs from the current
     * page once the courseware has moved on, which makes the stored action and animations stale.
     */
    public int getLastPage() {
        if (pptAction == null) {
            return 0;
        }
        try {
            return Integer.parseInt(pptAction.split("\\|")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPptAction() {
        return pptAction;
    }

    public void setPptAction(String pptAction) {
        this.pptAction = pptAction;
    }

    public List<String> getPptAnimation() {
        return pptAnimation;
    }

    public void setPptAnimation(List<String> pptAnimation) {
        this.pptAnimation = pptAnimation;
    }

    public String getAgoraId() {
        return agoraId;
    }

    public void setAgoraId(String agoraId) {
        this.agoraId = agoraId;
    }

    public String getAgoraSyncData() {
        return agoraSyncData;
    }

    public void setAgoraSyncData(String agoraSyncData) {
        this.agoraSyncData = agoraSyncData;
    }

    public String getTkCourseWareId() {
        return tkCourseWareId;
    }

    public void setTkCourseWareId(String tkCourseWareId) {
        this.tkCourseWareId = tkCourseWareId;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "Courseware{" +
                "coursewareId=" + coursewareId +
                ", coursewareName='" + coursewareName + '\'' +
                ", type='" + type + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", indexUrl='" + indexUrl + '\'' +
                ", totalPage=" + totalPage +
                ", currentPage=" + currentPage +
                ", pptAction='" + pptAction + '\'' +
                ", pptAnimation=" + pptAnimation +
                ", agoraId='" + agoraId + '\'' +
                ", agoraSyncData='" + agoraSyncData + '\'' +
                ", tkCourseWareId='" + tkCourseWareId + '\'' +
                ", remark=" + remark +
                '}';
    }
}
