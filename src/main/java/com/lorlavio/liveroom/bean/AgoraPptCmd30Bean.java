/*
 * The page fields sit two wrapper levels deep and are reached through getData().getData(). Every
 * field has a setter, so a JSON mapper can fill the object. This class only holds the values and
 * does no routing or validation.
 */
package com.lorlavio.liveroom.bean;

/**
 * Page state reported by the agora ppt courseware: {"data": {"data": {...}}}. isSync 0 is
 * ignored, 2 is relayed to the class as cmd 30, any other value is applied locally.
 */
public class AgoraPptCmd30Bean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private DataBeans data;

        public DataBeans getData() {
            return data;
        }

        public void setData(DataBeans data) {
            this.data = data;
        }

        public static class DataBeans {
            /**
             * An absent isSync leaves the int default of 0, which falls in the ignored case.
             */
            private int isSync;

            private int courseIndex;

            /**
             * Neither totalPage nor currentPage is range-checked here, so a current page beyond
             * the total is passed on as received.
             */
            private int totalPage;

            private int currentPage;

            /**
             * Kept as the raw string the courseware sent; nothing in this class parses it.
             */
            private String agoraSyncData;

            public int getIsSync() {
                return isSync;
            }

            public void setIsSync(int isSync) {
                this.isSync = isSync;
            }

            public int getCourseIndex() {
                return courseIndex;
            }

            public void setCourseIndex(int courseIndex) {
                this.courseIndex = courseIndex;
            }

            public int getTotalPage() {
                return totalPage;
            }

            public void setTotalPage(int totalPage) {
                this.totalPage = totalPage;
            }

            public int getCurrentPage() {
                return currentPage;
            }

            public void setCurrentPage(int currentPage) {
                this.currentPage = currentPage;
            }

            public String getAgoraSyncData() {
                return agoraSyncData;
            }

            public void setAgoraSyncData(String agoraSyncData) {
                this.agoraSyncData = agoraSyncData;
            }
        }
    }
}
