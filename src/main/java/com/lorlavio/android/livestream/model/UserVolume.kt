package com.lorlavio.android.livestream.model

/**
 * uid 0 is the local user.
 */
class UserVolume(@JvmField val uid: Int, @JvmField var volume: Int)
