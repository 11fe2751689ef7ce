/*
 * Mirrors the nested JSON with getter and setter pairs that a JSON mapper can fill. A caller reads
 * getData().getStatus() and, from getData().getData(), the courseware index and the error details.
 */
package com.lorlavio.liveroom.bean;

/**
 * Load result of the agora ppt courseware: {"data": {"status": int, "data": {...}}}. status 1 is
 * failure, 2 success.
 */
public class AgoraPPtLoadBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * If the JSON has no status field, this keeps the int default of 0, which is neither the
         * failure value nor the success value.
         */
        private int status;

        private DataBeans data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public DataBeans getData() {
            return data;
        }

        public void setData(DataBeans data) {
            this.data = data;
        }

        /**
         * Holds the inner "data" object. courseIndex identifies the courseware, and errorType and
         * errorMsg describe a failure.
         */
        public static class DataBeans {
            private int courseIndex;

            private String errorType;

            private String errorMsg;

            public int getCourseIndex() {
                return courseIndex;
            }

            public void setCourseIndex(int courseIndex) {
                this.courseIndex = courseIndex;
            }

            public String getErrorType() {
                return errorType;
            }

            public void setErrorType(String errorType) {
                this.errorType = errorType;
            }

            public String getErrorMsg() {
                return errorMsg;
            }

            public void setErrorMsg(String errorMsg) {
                this.errorMsg = errorMsg;
            }
        }
    }
}
