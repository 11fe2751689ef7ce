package com.lorlavio.liveroom.bean;

import java.util.List;

/**
 * The room's courseware list. currentCourseIndex is the coursewareId on screen, 0 when none;
 * currentSDK names the ppt engine ("zego", "tkCloud" or an agora cdn key).
 */
public class CoursewareInfo {
    private Long currentCourseIndex;

    private List<Courseware> courseWareList;

    private String currentSDK;

    private List<CdnListBean> cdnList;

    private String tkCloudHost;

    public Long getCurrentCourseIndex() {
        return currentCourseIndex;
    }

    public void setCurrentCourseIndex(Long currentCourseIndex) {
        this.currentCourseIndex = currentCourseIndex;
    }

    public List<Courseware> getCourseWareList() {
        return courseWareList;
    }

    public void setCourseWareList(List<Courseware> courseWareList) {
        this.courseWareList = courseWareList;
    }

    public String getCurrentSDK() {
        return currentSDK;
    }

    public void setCurrentSDK(String currentSDK) {
        this.currentSDK = currentSDK;
    }

    public List<CdnListBean> getCdnList() {
        return cdnList;
    }

    public void setCdnList(List<CdnListBean> cdnList) {
        this.cdnList = cdnList;
    }

    public String getTkCloudHost() {
        return tkCloudHost;
    }

    public void setTkCloudHost(String tkCloudHost) {
        this.tkCloudHost = tkCloudHost;
    }

    /**
     * Courseware cdn prefix of one ppt engine: key is the engine name, value the url prefix.
     */
    public static class CdnListBean {
        private String key;

        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
