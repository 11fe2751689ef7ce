// Stand-in for the TalkCloud classroom SDK (com.talkcloud): a received audio stream's statistics.
package com.talkcloud.room.entity;

public class TkAudioStatsReport {
    public long packetsLost;
    public long totalPackets;
    public long bitsPerSecond;
    public double jitter;
    public double currentDelay;
}
