/*
 * Eight mutable, Java-visible counters for one remote uid, each starting at zero, which a provider
 * sets before passing the object to onUserStats.
 */
package com.lorlavio.android.livestream.model

/**
 * What is received from one remote user.
 */
class UserStats(@JvmField val uid: Int) {
    @JvmField var audioReceivedBitrate: Int = 0
    @JvmField var videoReceivedBitrate: Int = 0
    @JvmField var audioLossRate: Int = 0
    @JvmField var videoLossRate: Int = 0
    @JvmField var audioFrozenRate: Int = 0
    @JvmField var videoFrozenRate: Int = 0
    @JvmField var jitterBufferDelay: Int = 0
    @JvmField var networkTransportDelay: Int = 0
}
