package com.lorlavio.android.livestream.config

/**
 * Line-specific settings passed through ILiveProvider.invokeOptionMethod:
 * SetMirrorMode (Boolean), SetAudioVolume (Int, 0..100), SetChannelProfile (Int).
 */
enum class OptionMethod {
    SetMirrorMode,
    SetAudioVolume,
    SetChannelProfile
}
