package com.lorlavio.android.livestream.provider

import android.content.Context
import android.view.View
import com.lorlavio.android.livestream.config.InitializeOptions
import com.lorlavio.android.livestream.config.JoinOptions
import com.lorlavio.android.livestream.config.OptionMethod
import com.lorlavio.android.livestream.listener.ILiveProviderListener

/**
 * One audio/video line (an RTC SDK) behind a common face. Methods that return Int return 0 on
 * success and a negative value (or the SDK's own error code) on failure.
 */
interface ILiveProvider {

    enum class StreamType {
        Video,
        Audio
    }

    var providerContext: ILiveProviderContext?

    var eventListener: ILiveProviderListener?

    fun initialize(context: Context, options: InitializeOptions): Int

    fun joinChannel(options: JoinOptions): Int

    /**
     * A view the SDK can render into; a negative uid means the local user.
     */
    fun createVideoView(context: Context, uid: Int): View

    fun setupLocalVideo(videoView: View): Int

    fun setupRemoteVideo(videoView: View, uid: Int): Int

    fun startPullStream(streamType: StreamType, uid: Int): Int

    fun stopPullStream(streamType: StreamType, uid: Int): Int

    fun startPushStream(streamType: StreamType): Int

    fun stopPushStream(streamType: StreamType): Int

    fun leaveChannel(): Int

    fun pause()

    fun resume()

    fun destroy()

    fun getVersion(): String

    /**
     * Options a line does not handle are accepted and ignored.
     */
    fun invokeOptionMethod(method: OptionMethod, vararg params: Any): Int {
        return 0
    }
}
