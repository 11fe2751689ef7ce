// Stand-in for the TalkCloud classroom SDK (com.talkcloud): a received video stream's statistics.
package com.talkcloud.room.entity;

public class TkVideoStatsReport {
    public long packetsLost;
    public long totalPackets;
    public long bitsPerSecond;
    public double frameRate;
}
