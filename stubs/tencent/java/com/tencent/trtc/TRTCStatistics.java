// Stand-in for the Tencent TRTC SDK (com.tencent.trtc): the periodic call statistics.
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * The SDK's class also has rtt, downLoss, sendBytes and receiveBytes; this stub lacks them.
 */
public class TRTCStatistics {
    /** percent */
    public int appCpu;
    /** percent */
    public int systemCpu;
    /** percent */
    public int upLoss;
    public ArrayList<TRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int audioBitrate;
        public int videoBitrate;
        public int audioPacketLoss;
        public int videoPacketLoss;
        public int audioBlockRate;
        public int videoBlockRate;
        public int jitterBufferDelay;
        public int point2PointDelay;
    }
}
