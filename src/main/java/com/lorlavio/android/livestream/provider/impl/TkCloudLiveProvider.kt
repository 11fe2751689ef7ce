/*
 * Adapts the TKRoomManager room SDK to the ILiveProvider interface, and initialize must run before
 * anything else because it sets up the SDK singleton and registers the observers. SDK callbacks
 * are turned into eventListener calls (join, user enter/exit, pause/resume, screen share, volume,
 * stats, errors), most of them moved onto the main thread through runOnUiThread. Command methods
 * forward to TKRoomManager.getInstance(), turning integer uids into the SDK's string peer IDs with
 * "$uid". State links the two sides: setupRemoteVideo fills videoViewMap for startPullStream and
 * onAudioVolume, setupLocalVideo sets pubVideoTimestamp for onFirstVideoFrame, and streamStatsMap
 * merges audio and video reports per user.
 */
package com.lorlavio.android.livestream.provider.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.elvishew.xlog.XLog
import com.lorlavio.android.livestream.config.InitializeOptions
import com.lorlavio.android.livestream.config.JoinOptions
import com.lorlavio.android.livestream.config.OptionCallback
import com.lorlavio.android.livestream.config.OptionMethod
import com.lorlavio.android.livestream.listener.ILiveProviderListener
import com.lorlavio.android.livestream.model.AppStats
import com.lorlavio.android.livestream.model.UserStats
import com.lorlavio.android.livestream.model.UserVolume
import com.lorlavio.android.livestream.provider.ILiveProvider
import com.lorlavio.android.livestream.provider.ILiveProviderContext
import com.lorlavio.android.livestream.util.TkVideoViewCacheUtils
import com.talkcloud.media.entity.RtcStats
import com.talkcloud.media.entity.TKAudioFrame
import com.talkcloud.media.view.TkSurfaceViewRenderer
import com.talkcloud.room.TKMediaFrameObserver
import com.talkcloud.room.TKRoomManager
import com.talkcloud.room.TKRoomManagerObserver
import com.talkcloud.room.entity.RoomParams
import com.talkcloud.room.entity.RoomUser
import com.talkcloud.room.entity.TKVideoMirrorMode
import com.talkcloud.room.entity.TkAudioStatsReport
import com.talkcloud.room.entity.TkVideoStatsReport
import com.tencent.liteav.base.ThreadUtils
import org.json.JSONObject
import org.tkwebrtc.RendererCommon
import org.tkwebrtc.VideoFrame
import java.util.ArrayList
import java.util.HashMap

class TkCloudLiveProvider : ILiveProvider {
    /**
     * Monitor held while posting to mApplicationHandler in runOnUiThread.
     */
    private val mApplicationHandlerLock = Object()
    /**
     * Handler bound to the main looper, so tasks posted from SDK threads run on the UI thread.
     */
    private var mApplicationHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Wall-clock millis of the last accepted volume report. It is shared by all users, so
     * onAudioVolume passes at most one report per 200 ms in total, not one per user.
     */
    private var audioTime = 0L
    override var eventListener: ILiveProviderListener? = null
    override var providerContext: ILiveProviderContext? = null
    /**
     * One AppStats instance is reused and changed in place: capture frames fill width and height,
     * RTC reports fill the quality fields, and each change sends the same object again.
     */
    private var appStats = AppStats()
    private var volumeList = ArrayList<UserVolume>()
    /**
     * Volumes gathered by onAudioVolume, keyed by peer ID string, and cleared after each send to
     * the listener.
     */
    private var volumeMap = HashMap<String, UserVolume>()
    /**
     * Remote renderers keyed by "$uid", stored by setupRemoteVideo and read by startPullStream and
     * onAudioVolume.
     */
    private var videoViewMap = HashMap<String, View>()
    /**
     * Per-user stats kept across reports, so one UserStats carries both the latest audio and the
     * latest video figures for that uid.
     */
    private val streamStatsMap = HashMap<Int, UserStats>()
    /**
     * Millis when setupLocalVideo last ran; 0 means no first-frame latency measurement is pending.
     */
    private var pubVideoTimestamp = 0L

    // 音量等级表，按 volume / 1000 取值
    private val volumeLevels = floatArrayOf(0f,1f, 2f, 3f, 4f,4.5f, 5f,5.2f,5.5f,5.7f, 6f,6.2f,6.4f,6.6f,6.8f,7f,7.2f,7.5f,7.7f,8f,8.4f,8.8f,9f,9.1f,9.2f,9.3f,9.4f,9.5f,9.6f,9.7f,9.8f,9.9f, 9.9f)
    /**
     * Returns 0 once both observers are registered; the SDK's own result from init is not checked.
     * The application context is passed so the long-lived singleton does not hold an Activity.
     */
    override fun initialize(context: Context, options: InitializeOptions): Int {
        val applicationContext = context.applicationContext
        // The apiKey from the options becomes the company domain, and automatic reconnects are
        // capped at 5.
        TKRoomManager.getInstance().init(applicationContext, "",
            TKRoomManager.Builder().setCompanyDomain(options.apiKey).setMaxReconnectCount(5).setTkUiUniformVersion(13)
                .setTkAutoCloseCamera(true).setTkCheckroomInterrupt(false))
        // Only the capture hook does any work: it reports the local frame size. Each hook returns
        // false.
        TKRoomManager.getInstance().registerMediaFrameObserver(object :  TKMediaFrameObserver {
                override fun onCaptureVideoFrame(videoFrame: VideoFrame, uid: String): Boolean{
                    runOnUiThread {
                        // The rotated dimensions give the size as displayed, so a portrait capture
                        // reports portrait width and height.
                        appStats.width = videoFrame.rotatedWidth
                        appStats.height = videoFrame.rotatedHeight
                        eventListener?.onAppStats(appStats)
                    }
                    return false
                }

                 override fun onRenderVideoFrame(videoFrame: VideoFrame, uid: String, mediaType: Int): Boolean{
                     runOnUiThread {
                     }
                     return false
                }
                override fun onRenderVideoFrame(videoFrame: VideoFrame, uid: String, mediaType: Int, cameraId: String): Boolean {
                    runOnUiThread {
                    }

                    return false
                }
            override fun onCaptureAudioFrame(audioFrame: TKAudioFrame, uid: String, mediaType: Int): Boolean{
                return false
            }
            override fun onRenderAudioFrame(audioFrame: TKAudioFrame, uid: String, mediaType: Int): Boolean{
                return false
            }
            })


        TKRoomManager.getInstance().registerRoomObserver(object : TKRoomManagerObserver {
            override fun onRoomJoined() {
                // Both calls share one main-thread task, so the listener always sees join success
                // before the local-video request.
                runOnUiThread {
                    eventListener?.onJoinSuccess()
                    eventListener?.onSetupLocalVideo()
                }
            }

            override fun onRoomLeaved() {
                runOnUiThread {
                    // Clearing the timestamp means a first-frame callback after leaving cannot
                    // report a latency measured from an earlier setupLocalVideo.
                    pubVideoTimestamp = 0L
                }
            }


            override fun onError(code: Int, msg: String?) {
                runOnUiThread {
                    XLog.i("onError$code", "TKRoomManagerImpl", Thread.currentThread().stackTrace[2].lineNumber)
                    eventListener?.onError(code)
                }
            }

            override fun onRemoteDelMsg(id: String?, type: String?, ts: Long, data: String?, inList: Boolean, operatorId: String?, scopes: String?, exts: String?) {
                TODO("Not yet implemented")
            }

            override fun onUserJoined(user: RoomUser, inList: Boolean) {
                // Peers whose ID is not numeric are skipped, because the listener API identifies
                // users by Int.
                val uid = user.peerId.toIntOrNull() ?: return
                runOnUiThread {
                    eventListener?.onUserEnter(user.peerId.toInt())
                }
            }

            override fun onUserJoinedOnlyIM(user: RoomUser) {
            }

            override fun onUserPropertyChanged(user: RoomUser?, changedProperties: MutableMap<String, Any>?, fromId: String?) {
            }

            override fun onConnectionLost() {
                runOnUiThread {
                    eventListener?.onSessionLost()
                }
            }

            override fun onUserAudioStatus(uid: String, action: Int) {
                if (uid.toIntOrNull() == null) return
                ThreadUtils.runOnUiThread {
                    // Action 0 stops local playback of the peer's audio and reports a pause; any
                    // other action starts playback and reports a resume.
                    if (action == 0) {
                        TKRoomManager.getInstance().unPlayAudio(uid)
                        eventListener?.onPauseStream(uid.toInt(), ILiveProvider.StreamType.Audio)
                    } else {
                        TKRoomManager.getInstance().playAudio(uid)
                        eventListener?.onResumeStream(uid.toInt(), ILiveProvider.StreamType.Audio)
                    }
                }
            }
            override fun onUserVideoStatus(uid: String, action: Int) {
                if (uid.toIntOrNull() == null) return
                ThreadUtils.runOnUiThread {
                    if (action == 0) {
                        // Only renderers cached in TkVideoViewCacheUtils for this peer are stopped
                        // or restarted. The pause or resume event is sent whether or not such a
                        // renderer exists.
                        for ((renderer, peerId) in TkVideoViewCacheUtils.getInstance().rendererArrayList) {
                            if (uid == peerId) {
                                TKRoomManager.getInstance().unPlayVideo(uid)
                            }
                        }

                        eventListener?.onPauseStream(uid.toInt(), ILiveProvider.StreamType.Video)
                    } else {
                        for ((renderer, peerId) in TkVideoViewCacheUtils.getInstance().rendererArrayList) {
                            if (uid == peerId) {
                                TKRoomManager.getInstance().playVideo(uid, renderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
                            }
                        }
                        eventListener?.onResumeStream(uid.toInt(), ILiveProvider.StreamType.Video)
                    }
                }
            }

            override fun onUserLeft(user: RoomUser?, reason: Int) {
                runOnUiThread {
                    // A null user or a non-numeric peer ID produces no exit event.
                    user?.peerId?.toIntOrNull()?.let { eventListener?.onUserExit(it, reason) }
                }
            }

            override fun onShareScreenState(id: String, state: Int, attr: Map<String, Any>) {
                ThreadUtils.runOnUiThread {
                     // State 1 starts the share: the listener is told first, then the peer's
                     // screen is attached to the share view. Any other state only reports the
                     // stop.
                     if (state == 1){
                        eventListener?.onStartScreenShare()
                        setupShareScreen(id)
                    }else{
                         eventListener?.onStopScreenShare()
                    }
                }
            }


            override fun onMessageReceived(user: RoomUser?, toId: String?, message: JSONObject?, ts: Long) {
            }

            override fun onAudioVolume(id: String, value: Int) {
                // Accepted only for numeric IDs and once 200 ms have passed since the last
                // accepted report of any user. With audioTime at 1000, a report at 1150 is dropped
                // and one at 1250 is used.
                if (id.toIntOrNull() != null && System.currentTimeMillis() - audioTime > 200) {
                    val levelIndex = value / 1000
                    // Example: value 5200 gives index 5, level 4.5, and 4.5 * 25.5 = 114.75,
                    // truncated to 114. The top entry 9.9 gives 252, so emitted volumes run from 0
                    // to 252.
                    val volume = (volumeLevels[levelIndex] * 25.5f).toInt()
                    // An existing entry is updated in place only when the user has a registered
                    // remote view; otherwise a new UserVolume replaces whatever was stored for
                    // that ID.
                    if (videoViewMap.containsKey(id) && volumeMap[id] != null) {
                        volumeMap[id]?.volume = volume
                    } else {
                        val uid = id.toInt()
                        volumeMap[id] = UserVolume(uid, volume)
                    }
                    audioTime = System.currentTimeMillis()
                    runOnUiThread {
                        // toList copies the values before clear runs, so the listener keeps its
                        // own list while the map is emptied for the next batch.
                        eventListener?.onUserVolume(volumeMap.values.toList())
                        volumeMap.clear()
                    }
                }
            }

            override fun onFirstVideoFrame(id: String, type: Int, width: Int, height: Int) {
                // The latency is measured from the moment setupLocalVideo stored
                // pubVideoTimestamp. For example, if it was set at 10000 and the frame arrives at
                // 10350, the latency is 350 ms. Only the local user's first frame after that
                // counts.
                if (id != TKRoomManager.getInstance().mySelf.peerId || pubVideoTimestamp == 0L) return
                val latency = System.currentTimeMillis() - pubVideoTimestamp
                eventListener?.onCustomCallback(OptionCallback.OnFirstLocalVideoFrame, latency)
            }

            override fun onVideoStatsReport(id: String, report: TkVideoStatsReport) {
                val uid = id.toIntOrNull() ?: return
                // Reusing the stored object keeps the audio fields set by onAudioStatsReport while
                // the video fields are updated.
                var userStats = streamStatsMap[id.toInt()]
                if (userStats == null) {
                    userStats = UserStats(uid)
                }
                //丢包率
                userStats.videoLossRate = (report.packetsLost.toFloat()/report.totalPackets * 100).toInt()
                userStats.videoReceivedBitrate = report.bitsPerSecond.toInt()
                userStats.videoFrozenRate = report.frameRate.toInt()
                // Stored back so later reports for this uid build on the same object.
                streamStatsMap[id.toInt()] = userStats
                eventListener?.onUserStats(userStats)
            }

            override fun onAudioStatsReport(id: String, report: TkAudioStatsReport) {
                val uid = id.toIntOrNull() ?: return
                var userStats = streamStatsMap[id.toInt()]
                if (userStats == null) {
                    userStats = UserStats(uid)
                }

                //丢包率
                userStats.audioLossRate = (report.packetsLost.toFloat()/report.totalPackets * 100).toInt()
                userStats.audioReceivedBitrate = report.bitsPerSecond.toInt()
                userStats.jitterBufferDelay = report.jitter.toInt()
                userStats.networkTransportDelay = report.currentDelay.toInt()
                // Stored back so the next video report for this uid keeps these audio figures.
                streamStatsMap[id.toInt()] = userStats
                eventListener?.onUserStats(userStats)
            }
            override fun onRemotePubMsg(id: String?, type: String?, ts: Long, data: String?, inList: Boolean, operatorId: String?, scopes: String?, exts: String?) {}

            override fun onKickout(user: RoomUser?, operatorId: String?, reason: Int, message: String?, inList: Boolean) {}

            override fun onWarning(code: Int) {
                runOnUiThread {
                    XLog.i("onWarning$code", "TKRoomManagerImpl", Thread.currentThread().stackTrace[2].lineNumber)
                    eventListener?.onWarning(code)
                }
            }

            override fun onRtcStatsReport(stats: RtcStats) {
                // Network quality values are copied into the shared appStats, which also carries
                // the last capture size.
                appStats.upQuality = stats.outNetQuality
                appStats.downQuality = stats.inNetQuality
                eventListener?.onAppStats(appStats)
            }


        })

        return 0
    }

    /**
     * Does nothing if there is no providerContext or no share parent. The work is posted to the
     * parent view so it runs on the UI thread. Using the "<uid>-share" key keeps the screen
     * renderer separate from that peer's camera renderer.
     */
    private fun setupShareScreen(uid: String) {
            providerContext?.let {
                val shareViewParent = it.getShareViewParent() ?: return@let
                shareViewParent.post {
                    val surfaceViewRenderer = TkVideoViewCacheUtils.getInstance().getRenderer(shareViewParent.context, "$uid-share")
                    // Clearing the parent first leaves exactly one share renderer in it, even when
                    // sharing restarts.
                    shareViewParent.removeAllViews()

                    shareViewParent.addView(surfaceViewRenderer)
                    // Places this surface above other media surfaces in the window, so a camera
                    // SurfaceView does not cover the shared screen.
                    surfaceViewRenderer.setZOrderMediaOverlay(true)
                    TKRoomManager.getInstance().playScreen(uid, surfaceViewRenderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT)
                }
            }
    }

    override fun joinChannel(options: JoinOptions): Int {
        // Port 443, user role 2 and client type "2" are fixed; only the nickname and user ID come
        // from the options.
        val params = RoomParams().also {
            it.port = 443
            it.host = "global.talk-cloud.net"
            it.nickname = options.userName
            it.userRole = 2
            it.clientType = "2"
            it.userId = options.uid
        }

        // The numeric channel ID is passed as the room ID string; the SDK's return code is passed
        // back unchanged.
        return TKRoomManager.getInstance().joinRoomEx(options.channelId.toString(), options.userName, options.uid, params)
    }

    /**
     * A negative uid means the local user, whose renderer is cached under the SDK's own peer ID;
     * any other uid uses "$uid".
     */
    override fun createVideoView(context: Context, uid: Int): View {
        if (uid < 0) {
            return TkVideoViewCacheUtils.getInstance().getRenderer(context, TKRoomManager.getInstance().mySelf.peerId)
        }
        return TkVideoViewCacheUtils.getInstance().getRenderer(context, "$uid")
    }

    override fun setupLocalVideo(videoView: View): Int {
        // Stamped before playVideo, so the latency reported by onFirstVideoFrame includes the time
        // spent starting local rendering.
        pubVideoTimestamp = System.currentTimeMillis()

        TKRoomManager.getInstance().playVideo(TKRoomManager.getInstance().getMySelf().peerId, videoView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
        return 0
    }

    override fun setupRemoteVideo(videoView: View, uid: Int): Int {
        // Only TkSurfaceViewRenderer views are accepted; any other view returns -1 and is not
        // registered.
        if (videoView is TkSurfaceViewRenderer) {
            videoViewMap["$uid"] = videoView

            // 发布(推流)情况（0：停止推流，1.推音频流，2：推视频流，3：推音视频）
            if (TKRoomManager.getInstance().getUser("$uid").publishState == 1 || TKRoomManager.getInstance().getUser("$uid").publishState == 3)
             TKRoomManager.getInstance().playAudio("$uid")

            // The view is registered even when nothing is published yet (state 0), so
            // startPullStream can play into it later.
            if (TKRoomManager.getInstance().getUser("$uid").publishState == 2 || TKRoomManager.getInstance().getUser("$uid").publishState == 3)
             TKRoomManager.getInstance().playVideo("$uid", videoView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
            return 0
        }
        return -1
    }

    override fun startPullStream(streamType: ILiveProvider.StreamType, uid: Int): Int {
        return when (streamType) {
            // Video pulling plays into the view stored by setupRemoteVideo, so that call must come
            // first for the uid; audio needs no view.
            ILiveProvider.StreamType.Video -> TKRoomManager.getInstance().playVideo("$uid", videoViewMap["$uid"], RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
            ILiveProvider.StreamType.Audio -> TKRoomManager.getInstance().playAudio("$uid")
        }
    }

    override fun stopPullStream(streamType: ILiveProvider.StreamType, uid: Int): Int {
        return when (streamType) {
            ILiveProvider.StreamType.Video -> TKRoomManager.getInstance().unPlayVideo("$uid")
            ILiveProvider.StreamType.Audio -> TKRoomManager.getInstance().unPlayAudio("$uid")
        }
    }

    override fun startPushStream(streamType: ILiveProvider.StreamType): Int {
        return when (streamType) {
            // Push methods publish or unpublish only the local user's streams and return the SDK's
            // code.
            ILiveProvider.StreamType.Video -> TKRoomManager.getInstance().publishVideo()
            ILiveProvider.StreamType.Audio -> TKRoomManager.getInstance().publishAudio()
        }
    }

    override fun stopPushStream(streamType: ILiveProvider.StreamType): Int {
        return when (streamType) {
            ILiveProvider.StreamType.Video -> TKRoomManager.getInstance().unPublishVideo()
            ILiveProvider.StreamType.Audio -> TKRoomManager.getInstance().unPublishAudio()
        }
    }

    override fun leaveChannel(): Int {
        // When the SDK later reports onRoomLeaved, the observer resets pubVideoTimestamp.
        return TKRoomManager.getInstance().leaveRoom()
    }

    override fun destroy() {
        // Tears down the SDK singleton that every other method here uses.
        TKRoomManager.getInstance().destroy()
    }

    override fun pause() {
        // Going to the background stops local video publishing and turns off local audio; resume
        // undoes both.
        uploadLog("isInBackGround :true")
        TKRoomManager.getInstance().unPublishVideo()
        TKRoomManager.getInstance().enableLocalAudio(false)
    }

    override fun resume() {
        uploadLog("isInBackGround :false")
        // Besides restoring publishing, resume turns on the loudspeaker and unmutes all streams,
        // then re-attaches the local preview to each cached renderer belonging to the user's own
        // peer ID.
        TKRoomManager.getInstance().publishVideo()
        TKRoomManager.getInstance().enableLocalAudio(true)
        TKRoomManager.getInstance().useLoudSpeaker(true)
        TKRoomManager.getInstance().setMuteAllStream(false)
        for ((renderer, peerId) in TkVideoViewCacheUtils.getInstance().rendererArrayList) {
            if (TKRoomManager.getInstance().mySelf.peerId == peerId) {
                TKRoomManager.getInstance().rePlayVideo(peerId, renderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
            }
        }
    }
    /**
     * Logs msg with the method name and line number of the stack frame at index 3. The size check
     * keeps that index in range, and exceptions from logging are only printed.
     */
    fun uploadLog(msg: String){
        val stackTrace = Thread.currentThread().stackTrace
        if (stackTrace.size > 3){
            try {
                XLog.i(msg,stackTrace[3].methodName,stackTrace[3].lineNumber)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    override fun getVersion(): String {
        return TKRoomManager.getInstance().version
    }

    private fun runOnUiThread(r: Runnable) {
        // post through the application handler when called off the main thread, otherwise run directly
        if (mApplicationHandler != null && Thread.currentThread() !== Looper.getMainLooper().thread) {
            synchronized(mApplicationHandlerLock) {
                mApplicationHandler?.post(r)
            }
            return
        }
        r.run()
    }

    override fun invokeOptionMethod(method: OptionMethod, vararg params: Any): Int {
        when (method) {
            // SetMirrorMode expects a Boolean in params[0]: true turns local mirroring on, false
            // turns it off.
            OptionMethod.SetMirrorMode ->{
                val mirrorMode = params[0] as Boolean
                TKRoomManager.getInstance().setLocalVideoMirrorMode(if (mirrorMode)  TKVideoMirrorMode.TKVideoMirrorModeEnable else TKVideoMirrorMode.TKVideoMirrorModeDisabled)

            }
            else ->{

            }
        }
        // Every method, including SetMirrorMode, returns the interface's default result for this
        // call.
        return super.invokeOptionMethod(method, *params)
    }
}
