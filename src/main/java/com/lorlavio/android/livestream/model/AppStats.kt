package com.lorlavio.android.livestream.model

/**
 * The local side of a call: network quality (-1 when a report carries none), CPU use in percent,
 * time in the channel in ms, and the local video being sent.
 */
class AppStats {
    @JvmField var upQuality: Int = -1
    @JvmField var downQuality: Int = -1
    @JvmField var cpuAppUsage: Double = 0.0
    @JvmField var cpuUsage: Double = 0.0
    @JvmField var totalDuration: Int = 0
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var videoFrameRate: Int = 0
    @JvmField var videoBitrate: Int = 0
    @JvmField var packetLoss: Int = 0
}
