package com.lorlavio.android.livestream.listener

import com.lorlavio.android.livestream.config.OptionCallback
import com.lorlavio.android.livestream.model.AppStats
import com.lorlavio.android.livestream.model.UserStats
import com.lorlavio.android.livestream.model.UserVolume
import com.lorlavio.android.livestream.provider.ILiveProvider

/**
 * Events of a provider. Remote users are identified by their numeric uid.
 */
interface ILiveProviderListener {

    fun onJoinSuccess(info: Map<String, *>? = null)

    fun onWarning(warn: Int)

    fun onError(err: Int)

    fun onUserEnter(uid: Int)

    fun onUserExit(uid: Int, reason: Int)

    fun onResumeStream(uid: Int, streamType: ILiveProvider.StreamType)

    fun onPauseStream(uid: Int, streamType: ILiveProvider.StreamType)

    fun onStartScreenShare()

    fun onStopScreenShare()

    fun onUserVolume(volumes: List<UserVolume>)

    fun onAppStats(stats: AppStats)

    fun onUserStats(stats: UserStats)

    /**
     * The channel is being joined: the local video view can be set up now.
     */
    fun onSetupLocalVideo()

    fun onCustomCallback(callback: OptionCallback, value: Any) {
    }

    /**
     * The connection to the SDK's server is lost.
     */
    fun onSessionLost() {
    }
}
