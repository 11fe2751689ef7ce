package com.lorlavio.android.livestream.config

/**
 * Line-specific events passed through ILiveProviderListener.onCustomCallback:
 * OnFirstLocalVideoFrame (milliseconds from the local video set-up to its first frame).
 */
enum class OptionCallback {
    OnFirstLocalVideoFrame
}
