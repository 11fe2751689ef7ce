// Stand-in for the TalkCloud classroom SDK (com.talkcloud): the connection's network quality.
package com.talkcloud.media.entity;

public class RtcStats {
    /** 0 unknown. */
    public int outNetQuality;
    /** 0 unknown. */
    public int inNetQuality;
}
