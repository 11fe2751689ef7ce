package com.lorlavio.android.livestream.util

object Utils {

    /**
     * Maps the room's video frame rate type to frames per second; an unknown or missing type gives
     * 15.
     */
    fun getVideoFrameRate(frameRate: Int?): Int {
        return when (frameRate) {
            1 -> 7
            2 -> 10
            3 -> 15
            4 -> 24
            5 -> 30
            else -> 15
        }
    }
}
