/*
 * Adapts the TRTC SDK to the app's ILiveProvider interface. initialize creates the shared
 * TRTCCloud, sets encoding and beauty options and registers the inner listener, so it must run
 * before joinChannel and the push/pull methods; until then those methods return -1. The push and
 * pull methods start and stop streams by muting and unmuting them. SDK callbacks pass through the
 * listener, which turns string user ids into Ints and forwards them to eventListener. Statistics
 * collect in one reused AppStats and a per-user UserStats map. isMuteVideo and isMuteAudio record
 * which local streams are being pushed, so pause and resume only touch those.
 */
package com.lorlavio.android.livestream.provider.impl

import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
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
import com.lorlavio.android.livestream.util.Utils
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

class TrtcLiveProvider : ILiveProvider {

  val tag = "TrtcProvider"

  override var providerContext: ILiveProviderContext? = null
  override var eventListener: ILiveProviderListener? = null
  /**
   * Parsed from options.apiKey in initialize and copied into TRTCParams on join; it stays 0 until
   * initialize runs.
   */
  private var sdkAppId = 0
  /**
   * Set when entering the room succeeds and reset in onExitRoom; onStatistics subtracts it from
   * the current time, so a login at 10,000 ms and stats at 70,000 ms give a totalDuration of
   * 60,000.
   */
  private var loginTimestamp = 0L
  /**
   * Set when the local preview starts; the first-local-frame callback reports the elapsed time, so
   * a preview at 1,000 ms and a first frame at 1,350 ms report 350.
   */
  private var pubVideoTimestamp = 0L

  private var trtcCloud: TRTCCloud? = null
  /**
   * One listener instance, registered in initialize and detached in destroy; its callbacks update
   * the stats fields declared below it.
   */
  private val listener = object : TRTCCloudListener() {
    override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
      eventListener?.onWarning(warningCode)
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
      Log.e(tag, "onEnterRoomError: $errMsg" + " code: $errCode")
      eventListener?.onError(errCode)
    }

    // A positive result counts as success and records the login time. Zero or a negative result is
    // forwarded to onError as an Int.
    override fun onEnterRoom(result: Long) {
      Log.i(tag, "onEnterRoom: $result")
      if (result > 0) {
        eventListener?.onJoinSuccess()
        loginTimestamp = System.currentTimeMillis()
      } else {
        eventListener?.onError(result.toInt())
      }
    }

    override fun onSendFirstLocalVideoFrame(streamType: Int) {
      eventListener?.onCustomCallback(
        OptionCallback.OnFirstLocalVideoFrame,
        System.currentTimeMillis() - pubVideoTimestamp
      )
    }

    override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {

    }

    override fun onRemoteUserEnterRoom(userId: String) {
      Log.i(tag, "onRemoteUserEnterRoom: $userId")
      // Remote user ids must be numeric strings, because Integer.parseInt throws
      // NumberFormatException otherwise; the availability and leave callbacks below rely on the
      // same rule.
      eventListener?.onUserEnter(Integer.parseInt(userId))
    }

    override fun onUserAudioAvailable(userId: String, available: Boolean) {
      if (available) {
        eventListener?.onResumeStream(Integer.parseInt(userId), ILiveProvider.StreamType.Audio)
      } else {
        eventListener?.onPauseStream(Integer.parseInt(userId), ILiveProvider.StreamType.Audio)
      }
    }

    override fun onUserVideoAvailable(userId: String, available: Boolean) {
      if (available) {
        eventListener?.onResumeStream(Integer.parseInt(userId), ILiveProvider.StreamType.Video)
      } else {
        eventListener?.onPauseStream(Integer.parseInt(userId), ILiveProvider.StreamType.Video)
      }
    }

    // When a sub stream becomes available, its view is built on the UI thread through
    // setupShareScreen before the listener hears of it. When it becomes unavailable, only the
    // listener is told, and the share view stays attached.
    override fun onUserSubStreamAvailable(userId: String, available: Boolean) {
      if (available) {
        setupShareScreen(Integer.parseInt(userId))
        eventListener?.onStartScreenShare()
      } else {
        eventListener?.onStopScreenShare()
      }
    }

    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
      userVolumes?.let {
        // A null userId in a volume entry maps to uid 0.
        eventListener?.onUserVolume(it.map { rtc ->
          UserVolume(
            uid = Integer.parseInt(rtc.userId ?: "0"),
            volume = rtc.volume
          )
        })
      }
    }

    override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
      eventListener?.onUserExit(Integer.parseInt(userId), reason)
    }

    override fun onNetworkQuality(
      localQuality: TRTCCloudDef.TRTCQuality?,
      remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
    ) {
      // Up quality comes from the local entry and down quality from the first remote entry only.
      // An empty remote list keeps the previous downQuality, and the same AppStats object is sent
      // each time.
      localQuality?.let {
        appStats.upQuality = it.quality
      }
      remoteQuality?.let {
        if (it.size > 0) {
          appStats.downQuality = it[0].quality
        }
      }
      eventListener?.onAppStats(appStats)
    }

    override fun onExitRoom(reason: Int) {
      // Clearing both timestamps and marking both local streams muted makes pause and resume do
      // nothing until startPushStream runs again.
      pubVideoTimestamp = 0L
      loginTimestamp = 0L
      isMuteVideo = true
      isMuteAudio = true
    }

    override fun onStatistics(statistics: TRTCStatistics?) {
      statistics?.let {
        // Each CPU and loss figure is multiplied by 100; the loss and block rates below are then
        // cut to Int.
        appStats.cpuAppUsage = it.appCpu * 100.0
        appStats.cpuUsage = it.systemCpu * 100.0
        appStats.totalDuration = ((System.currentTimeMillis() - loginTimestamp)).toInt()

        // Only the first local stream entry sets the resolution, frame rate and bitrate.
        val local = it.localArray?.firstOrNull()
        local?.let {
          appStats.width = it.width
          appStats.height = it.height
          appStats.videoFrameRate = it.frameRate
          appStats.videoBitrate = it.videoBitrate
        }
        it.remoteArray?.forEach {
          val id = Integer.parseInt(it.userId)
          // Entries whose id parses to 0 are skipped. Other users reuse their UserStats from the
          // map, so each listener gets the same object for a given id, updated in place.
          if (id != 0) {
            var stats = streamStatsMap[id]
            if (stats == null) {
              stats = UserStats(id)
            }
            stats.audioReceivedBitrate = it.audioBitrate
            stats.videoReceivedBitrate = it.videoBitrate
            stats.audioLossRate = (it.audioPacketLoss * 100).toInt()
            stats.videoLossRate = (it.videoPacketLoss * 100).toInt()
            stats.audioFrozenRate = (it.audioBlockRate * 100).toInt()
            stats.videoFrozenRate = (it.videoBlockRate * 100).toInt()
            stats.jitterBufferDelay = it.jitterBufferDelay
            stats.networkTransportDelay = it.point2PointDelay
            streamStatsMap[id] = stats
            eventListener?.onUserStats(stats)
          }
        }
        appStats.packetLoss = (it.upLoss * 100).toInt()
        appStats.upQuality = -1
        appStats.downQuality = -1
        eventListener?.onAppStats(appStats)
      }
    }

    override fun onUserVideoSizeChanged(
      userId: String?,
      streamType: Int,
      newWidth: Int,
      newHeight: Int
    ) {
      super.onUserVideoSizeChanged(userId, streamType, newWidth, newHeight)
      // Any user's size change overwrites the width and height that onStatistics took from the
      // local stream.
      appStats.width = newWidth
      appStats.height = newHeight
    }
  }
  private val appStats = AppStats()
  /**
   * Keyed by numeric user id. Entries are added in onStatistics and never removed here.
   */
  private val streamStatsMap = ArrayMap<Int, UserStats>()
  /**
   * Both start true, so pause and resume do nothing until startPushStream clears a flag.
   */
  private var isMuteVideo = true
  private var isMuteAudio = true

  override fun createVideoView(context: Context, uid: Int): View {
    val view = TXCloudVideoView(context)
    // Media-overlay Z order keeps this video surface above other surface views in the same window.
    view.surfaceView?.setZOrderMediaOverlay(true)
    return view
  }

  override fun destroy() {
    // The listener is detached before the shared instance is destroyed so no callback reaches the
    // cleared fields. Because trtcCloud becomes null, a later initialize builds a new instance.
    trtcCloud?.setListener(null)
    TRTCCloud.destroySharedInstance()
    trtcCloud = null
    providerContext = null
    eventListener = null
  }

  /**
   * Returns "--" when the SDK reports no version.
   */
  override fun getVersion(): String = TRTCCloud.getSDKVersion() ?: "--"

  override fun initialize(context: Context, options: InitializeOptions): Int {
    Log.i(tag, "init: ${options.apiKey}")
    // 避免重复初始化
    if (trtcCloud != null) {
      return 0
    }
    // sharedInstance hands back one process-wide TRTCCloud, which is why destroy tears it down
    // with destroySharedInstance.
    trtcCloud = TRTCCloud.sharedInstance(context)
    trtcCloud?.run {
      TRTCCloud.setLogLevel(TRTCCloudDef.TRTC_LOG_LEVEL_INFO)
      setListener(listener)
      // 初始化
      sdkAppId = Integer.parseInt(options.apiKey)

      // Asks for volume callbacks every 200 ms, which feed onUserVoiceVolume.
      enableAudioVolumeEvaluation(200, true)
      setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam().apply {
        videoFps = Utils.getVideoFrameRate(options.frameRate)
        videoResolution = getVideoDimension(options.dimensions)
        // Only the fallback resolution from getVideoDimension gets a fixed bitrate; every other
        // resolution keeps the encoder default.
        if (videoResolution == 56) {
          videoBitrate = 400
        }
        videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
      })
      // beautyEffect is nullable, so null is treated as off.
      if (options.beautyEffect == true) {
        beautyManager.setBeautyLevel(5F)
        beautyManager.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH)
      }
    }
    return 0
  }

  override fun joinChannel(options: JoinOptions): Int {
    Log.i(tag, "joinChannel: uid=${options.uid} channelId=${options.channelId}")
    // 当前userId为空，则不是登录
    options.uid ?: return -1

    val channelId = options.channelId ?: return -1
    trtcCloud?.let {
      // Automatic receiving of remote audio and video is turned off, so remote streams play only
      // after setupRemoteVideo or startPullStream unmutes them.
      it.setDefaultStreamRecvMode(false, false)
      val trtcParams = TRTCCloudDef.TRTCParams()
      trtcParams.userId = options.uid
      trtcParams.userSig = options.token
      trtcParams.strRoomId = channelId.toString()
      trtcParams.sdkAppId = sdkAppId
      it.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)

      // Sent after enterRoom as a JSON command string through the experimental API.
      it.callExperimentalAPI("{\"api\":\"setAudioQualityEx\",\"params\":{\"audioScene\":${0x10}}}")
      it.startLocalAudio(2)
      // The listener is asked to set up local video right after entering the room is requested,
      // before onEnterRoom confirms it.
      eventListener?.onSetupLocalVideo()
    } ?: return -1
    return 0
  }

  /**
   * Params are cast without checks: SetMirrorMode needs a Boolean at index 0 and SetAudioVolume
   * needs an Int. A wrong type throws ClassCastException and an empty array throws an index error.
   * Any other method is ignored and still returns 0.
   */
  override fun invokeOptionMethod(method: OptionMethod, vararg params: Any): Int {
    trtcCloud?.let {
      when (method) {
        OptionMethod.SetMirrorMode -> {
          val mirror = (params[0] as Boolean)
          it.setLocalRenderParams(TRTCCloudDef.TRTCRenderParams().apply {
            mirrorType = if (mirror) {
              TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE
            } else {
              TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE
            }
          })
        }
        OptionMethod.SetAudioVolume -> {
          it.setAudioCaptureVolume(params[0] as Int)
        }
        else -> {}
      }
    } ?: return -1

    return 0
  }

  override fun leaveChannel(): Int {
    // leave trtc channel
    return trtcCloud?.run {
      stopLocalAudio()
      stopLocalPreview()
      exitRoom()
      0
    } ?: -1
  }

  override fun pause() {
    // Mutes only the streams the flags mark as pushed and leaves the flags unchanged, so resume
    // restores exactly the same streams.
    if (!isMuteVideo) {
      trtcCloud?.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true)
    }
    if (!isMuteAudio) {
      trtcCloud?.muteLocalAudio(true)
    }
  }

  override fun resume() {
    if (!isMuteVideo) {
      trtcCloud?.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false)
    }
    if (!isMuteAudio) {
      trtcCloud?.muteLocalAudio(false)
    }
  }

  override fun setupLocalVideo(videoView: View): Int {
    Log.i(tag, "setupLocalVideo: $videoView")
    trtcCloud?.let {
      // A view that is not a TXCloudVideoView is ignored, but the call still returns 0.
      if (videoView is TXCloudVideoView) {
        it.startLocalPreview(true, videoView)
        pubVideoTimestamp = System.currentTimeMillis()
      }
    } ?: return -1

    return 0
  }

  override fun setupRemoteVideo(videoView: View, uid: Int): Int {
    trtcCloud?.let {
      if (videoView is TXCloudVideoView) {
        it.startRemoteView(uid.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoView)
        // Remote audio for the uid is also unmuted here, because joinChannel turned automatic
        // receiving off.
        startPullStream(ILiveProvider.StreamType.Audio, uid)
      }
    } ?: return -1

    return 0
  }

  private fun setupShareScreen(uid: Int) {
    // Does nothing when there is no shareViewParent. Otherwise the work is posted to the parent's
    // thread, and any existing children are replaced by the new share view.
    providerContext?.shareViewParent?.let { shareViewParent ->
      shareViewParent.post {
        val shareView = TXCloudVideoView(shareViewParent.context)
        shareView.surfaceView?.setZOrderMediaOverlay(true)
        // A translucent surface format lets content behind the share view show through areas it
        // does not draw.
        shareView.surfaceView?.holder?.setFormat(PixelFormat.TRANSLUCENT)
        trtcCloud?.startRemoteView(
          uid.toString(),
          TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,
          shareView
        )
        trtcCloud?.setRemoteRenderParams(uid.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, TRTCCloudDef.TRTCRenderParams().apply {
          fillMode = TRTCCloudDef.TRTC_VIDEO_FILL_MODE_FIT
        })
        shareViewParent.removeAllViews()
        shareViewParent.addView(shareView)
      }
    }

  }

  // pull remote streamId`s stream(audio/video)
  override fun startPullStream(streamType: ILiveProvider.StreamType, uid: Int): Int {
    Log.i(tag, "startPullStream: $streamType uid: $uid")
    trtcCloud?.run {
      when (streamType) {
        ILiveProvider.StreamType.Video -> {
          muteRemoteVideoStream(uid.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false)
        }
        ILiveProvider.StreamType.Audio -> {
          muteRemoteAudio(uid.toString(), false)
        }
        else -> {}
      }
    } ?: return -1

    return 0
  }

  // push local stream(audio/video)
  override fun startPushStream(streamType: ILiveProvider.StreamType): Int {
    Log.i(tag, "startPushStream: $streamType")
    trtcCloud?.run {
      when (streamType) {
        ILiveProvider.StreamType.Video -> {
          muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false)
          // These flag updates decide what pause and resume will mute and unmute.
          isMuteVideo = false
        }
        ILiveProvider.StreamType.Audio -> {
          muteLocalAudio(false)
          isMuteAudio = false
        }
        else -> {}
      }
    } ?: return -1

    return 0
  }

  // stop pull remote streamId stream (audio/video)
  override fun stopPullStream(streamType: ILiveProvider.StreamType, uid: Int): Int {
    Log.i(tag, "stopPullStream: $streamType")
    trtcCloud?.run {
      when (streamType) {
        ILiveProvider.StreamType.Video -> {
          muteRemoteVideoStream(uid.toString(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true)
        }
        ILiveProvider.StreamType.Audio -> {
          muteRemoteAudio(uid.toString(), true)
        }
        else -> {}
      }
    } ?: return -1

    return 0
  }

  // stop pushing local stream (audio/video)
  override fun stopPushStream(streamType: ILiveProvider.StreamType): Int {
    Log.i(tag, "stopPushStream: $streamType")
    trtcCloud?.run {
      when (streamType) {
        ILiveProvider.StreamType.Video -> {
          muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true)
          isMuteVideo = true
        }
        ILiveProvider.StreamType.Audio -> {
          muteLocalAudio(true)
          isMuteAudio = true
        }

        else -> {}
      }
    } ?: return -1

    return 0
  }

  // maps the option's dimension code to a TRTC video resolution id
  private fun getVideoDimension(type: Int?): Int {
    // A null or unknown code falls to 56, which initialize pairs with a bitrate of 400.
    return when (type) {
      1 -> 1
      2 -> 50
      3 -> 3
      4 -> 52
      5 -> 5
      else -> 56
    }
  }
}
