package com.lorlavio.android.livestream.config

/**
 * uid is the user's numeric stream id as a string; channelId is the room's numeric channel.
 */
class JoinOptions(
    val uid: String?,
    val channelId: Long?,
    val token: String?,
    val userName: String?
)
