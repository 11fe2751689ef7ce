package com.lorlavio.liveroom.socket.receive;

/**
 * Log and snapshot upload request. content is an UploadBean.
 */
public class CmdMessage34 extends BaseReceiveMessage {

    public static class UploadBean {
        /**
         * 1 also uploads the log files.
         */
        public int type;

        public UploadData data;
    }

    public static class UploadData {
        public String ticketId;
    }
}
