package com.lorlavio.android.livestream.config

/**
 * dimensions and frameRate are the room's video resolution and frame rate types; each provider
 * maps them to its own values.
 */
class InitializeOptions(
    val beautyEffect: Boolean?,
    val apiKey: String?,
    val dimensions: Int?,
    val frameRate: Int?,
    val channelProfile: Int?,
    val isTeacher: Boolean,
    val isTeacherOrAssistant: Boolean
)
