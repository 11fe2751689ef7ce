/*
 * Gathers live-room signals from three sources into one dispatcher: a timer that polls the server
 * for the latest signals, Agora RTM metadata updates, and Tencent IM messages. Every message ends
 * up in handleSignalMsg. That method sends cmd 9 to Cmd9SignalHandler. Every other cmd is
 * filtered, traced and cast to its CmdMessage type for the presenter. Two per-cmd caches hold the
 * shared state: the newest accepted createTime and the last accepted signalId. The time cache also
 * serves as the cursor sent with each poll request. destroy clears both caches and cancels the
 * single Timer.
 */
package com.lorlavio.liveroom.activity.main

import android.util.Log
import com.lorlavio.android.core.util.JSONUtils
import com.lorlavio.android.datatrack.DataTracker
import com.lorlavio.liveroom.LiveRoom
import com.lorlavio.liveroom.activity.main.init.SignalSource
import com.lorlavio.liveroom.activity.main.signal.cmd9.Cmd9SignalHandler
import com.lorlavio.liveroom.bean.ConfigBean
import com.lorlavio.liveroom.http.bean.PPCommonBean
import com.lorlavio.liveroom.http.bean.PPLatestSignalResponse
import com.lorlavio.liveroom.http.observers.PPHttpObserver
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage
import com.lorlavio.liveroom.socket.receive.CmdMessage1
import com.lorlavio.liveroom.socket.receive.CmdMessage10
import com.lorlavio.liveroom.socket.receive.CmdMessage11
import com.lorlavio.liveroom.socket.receive.CmdMessage12
import com.lorlavio.liveroom.socket.receive.CmdMessage13
import com.lorlavio.liveroom.socket.receive.CmdMessage14
import com.lorlavio.liveroom.socket.receive.CmdMessage16
import com.lorlavio.liveroom.socket.receive.CmdMessage17
import com.lorlavio.liveroom.socket.receive.CmdMessage18
import com.lorlavio.liveroom.socket.receive.CmdMessage2
import com.lorlavio.liveroom.socket.receive.CmdMessage20
import com.lorlavio.liveroom.socket.receive.CmdMessage24
import com.lorlavio.liveroom.socket.receive.CmdMessage25
import com.lorlavio.liveroom.socket.receive.CmdMessage27
import com.lorlavio.liveroom.socket.receive.CmdMessage29
import com.lorlavio.liveroom.socket.receive.CmdMessage3
import com.lorlavio.liveroom.socket.receive.CmdMessage32
import com.lorlavio.liveroom.socket.receive.CmdMessage33
import com.lorlavio.liveroom.socket.receive.CmdMessage34
import com.lorlavio.liveroom.socket.receive.CmdMessage35
import com.lorlavio.liveroom.socket.receive.CmdMessage4
import com.lorlavio.liveroom.socket.receive.CmdMessage8
import com.lorlavio.liveroom.socket.receive.CmdMessage9
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content
import com.lorlavio.liveroom.utils.XLogger
import com.fenlarix.component.http.http.RetrofitClient
import io.agora.rtm.MetadataItem
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Owns one java.util.Timer for its whole life. After destroy cancels it, startSignalLoop would
 * schedule onto a cancelled Timer, which throws IllegalStateException, so each instance can be
 * used only once.
 */
@Suppress("UNCHECKED_CAST")
class SignalHelper(
    private val presenter: LiveRoomPresenter,
) {
    private val TAG: String = "SignalHelper"

    // 定时器相关
    private val timer = Timer()

    //信令轮询定时器
    private var signalLoopTask: TimerTask? = null

    //信令时间戳缓存（cmd -> 最后执行时间戳）
    private val signalTimeCache = ConcurrentHashMap<Int, Long>()
    /**
     * Remembers only the last accepted signalId per cmd. It therefore drops consecutive repeats
     * only: the sequence A, B, A lets the second A through.
     */
    private val signalIdCache = ConcurrentHashMap<Int, String>()

    /**
     * Shared with cmd9SignalHandler, so cmd 9 processing and SDK callbacks report to the same
     * panel.
     */
    private val classroomDebugPanel = ClassroomDebugPanel()

    /**
     * updatePollingCursor keeps signalTimeCache[9] at the largest createTime seen. With 1000
     * cached, an incoming 900 leaves 1000 and 1200 replaces it. handleSignalMsg never writes cmd 9
     * times itself, so this callback is the only thing that moves the cmd 9 cursor.
     */
    private val cmd9SignalHandler = Cmd9SignalHandler(
        presenter = presenter,
        liveRoomService = presenter.liveRoomService,
        updatePollingCursor = { cmd9CreateTime ->
            val cmd9LastCreateTime = signalTimeCache[9]
            if (cmd9LastCreateTime == null || cmd9CreateTime > cmd9LastCreateTime) {
                signalTimeCache[9] = cmd9CreateTime
            }
        },
        traceReceived = { msg, extras ->
            traceSignal("RECEIVE_SIGNAL", msg, extras)
        },
        debugPanel = classroomDebugPanel,
    )
    /**
     * Shows the waiting state on every call, but the guard below allows only one polling task at a
     * time.
     */
    fun startSignalLoop(interval: Long) {
        // 显示等待状态
        classroomDebugPanel.showWaiting()

        if (signalLoopTask != null) return
        XLogger.d(TAG, "启动信令轮询，间隔: ${interval}ms")
        val task = object : TimerTask() {
            override fun run() {
                // An exception escaping a TimerTask kills the Timer thread and cancels every
                // scheduled task. runCatching keeps a failed poll from stopping the loop.
                runCatching {
                    getLatestSignal()
                }
            }
        }
        signalLoopTask = task
        // The first poll fires immediately, then one every interval milliseconds on the Timer's
        // background thread.
        timer.schedule(task, 0, interval)
    }

    /**
     * 轮询获取最新信令
     */
    fun getLatestSignal() {
        // Sends each cmd's last accepted timestamp so the server can answer relative to it. An
        // empty cache sends an empty list. Iterating while other threads write is allowed because
        // ConcurrentHashMap iteration is weakly consistent.
        val cmdList = mutableListOf<Map<String, Any>>()
        signalTimeCache.forEach { (cmd, timestamp) ->
            cmdList.add(mapOf(Pair("cmd", cmd), Pair("timestamp", timestamp)))
        }
        XLogger.d(
            TAG,
            "轮询获取最新信令，roomId: ${LiveRoom.getInstance().roomId}, 请求cmd数量: ${cmdList.size}"
        )

        presenter.liveRoomService.getLatestSignal(LiveRoom.getInstance().roomId, cmdList)
            .compose(RetrofitClient.getInstance().scheduleThread())
            .subscribe(object :
                PPHttpObserver<PPLatestSignalResponse>("/eduroom/live/latest/signal/${LiveRoom.getInstance().roomId}") {
                // Only the success path is handled here, and the response is passed straight to
                // handleLoopSignal.
                override fun onSuccess(t: PPCommonBean<PPLatestSignalResponse>) {
                    handleLoopSignal(t.data)
                }
            })
    }

    /**
     * Acts only on a change into course state 1. Staying at 1, or moving to any other state,
     * changes nothing here.
     */
    private fun handleLoopSignal(loopSignalBean: PPLatestSignalResponse) {
        val currentCourseState = LiveRoom.getInstance().roomInfo.room.courseState
        val newCourseState = loopSignalBean.courseState

        if (newCourseState == 1 && (currentCourseState == null || currentCourseState != 1)) {
            // Elapsed time since the server-side state change, in milliseconds. For example, now =
            // 10000 and stateTime = 4000 gives 6000, so stateTime must use the same millisecond
            // clock as currentTimeMillis.
            val timestamp = System.currentTimeMillis() - loopSignalBean.stateTime
            XLogger.d(
                TAG,
                "课程状态变更: $currentCourseState -> $newCourseState, 时间差: ${timestamp}ms"
            )
            presenter.updateCourseState(loopSignalBean.courseState, timestamp)
        }
        val currentSignalState = loopSignalBean.latestSignalState
        for (data in currentSignalState) {
            // Polled entries carry "timestamp" but no "createTime". Copying it in place gives the
            // parsed message the same time field that the other sources supply.
            data.value["createTime"] = data.value["timestamp"]// 补个字段
            val signalJson = JSONObject(JSONUtils.toJson(data.value))
            // Tagged as SIGNAL_POLLING so later handling and tracing can tell polled signals from
            // pushed ones.
            presenter.socketService.handleMessage(signalJson, SignalSource.SIGNAL_POLLING)
        }

    }

    /**
     * Skips cmd 9 entirely in the caches below, because its ordering and duplicate checks are done
     * inside Cmd9SignalHandler.
     */
    fun handleSignalMsg(msg: BaseReceiveMessage) {
        if (msg.cmd == 9) {
            if (msg is CmdMessage9) {
                cmd9SignalHandler.handle(msg, isHistory = false)
            } else {
                cmd9SignalHandler.handleMessageTypeError(msg)
            }
            return
        }

        val currentCreateTime = msg.createTime
        if (currentCreateTime != null) {
            // msg.cmd must be non-null whenever createTime or signalId is set, because these !!
            // calls run outside the try below.
            val lastExecutedCreateTime = signalTimeCache[msg.cmd!!]
            // Only strictly older messages are dropped. With 500 cached for cmd 3, createTime 400
            // is filtered out, while 500 passes on to the signalId check.
            if (lastExecutedCreateTime != null && currentCreateTime < lastExecutedCreateTime) {
                XLogger.d(
                    TAG,
                    "时间戳过滤信令，cmd: ${msg.cmd}, createTime: ${currentCreateTime} < executed: $lastExecutedCreateTime"
                )
                return
            }
            // 更新状态
            signalTimeCache[msg.cmd!!] = currentCreateTime
        }
        val signalIdNew = msg.signalId
        // Messages without a signalId skip duplicate filtering and leave the cache unchanged.
        if (signalIdNew != null) {
            val signalIdOld = signalIdCache[msg.cmd!!]
            if (signalIdOld != null) {
                if (signalIdNew == signalIdOld) {
                    XLogger.d(
                        TAG,
                        "重复信令过滤signalId: ${msg.signalId}"
                    )
                    return
                }
            }
            signalIdCache[msg.cmd!!] = signalIdNew
        }
        // Traced before dispatch. A traced message missing signalId or fromId throws out of this
        // method, since the call sits outside the try.
        traceSignal("RECEIVE_SIGNAL", msg)
        XLogger.d(TAG, "处理信令cmd类型: ${msg.cmd}")
        // Catches a ClassCastException when a message's class does not match its cmd, and anything
        // thrown by a presenter handler. Cmds with no branch are still cached and traced, then
        // ignored.
        try {
            when (msg.cmd) {
                1 -> {
                    presenter.handleCmd(msg as CmdMessage1)
                }

                2 -> {
                    presenter.handleCmd(msg as CmdMessage2)
                }

                3 -> {
                    presenter.handleCmd(msg as CmdMessage3)
                }

                4 -> {
                    presenter.handleCmd(msg as CmdMessage4)
                }

                8 -> {
                    presenter.handleCmd(msg as CmdMessage8)
                }

                10 -> {
                    presenter.handleCmd(msg as CmdMessage10)
                }

                11 -> {
                    presenter.handleCmd(msg as CmdMessage11)
                }

                12 -> {
                    presenter.handleCmd(msg as CmdMessage12)
                }

                13 -> {
                    presenter.handleCmd(msg as CmdMessage13)
                }

                14 -> {
                    presenter.handleCmd(msg as CmdMessage14)
                }

                16 -> {
                    presenter.handleCmd(msg as CmdMessage16)
                }

                17 -> {
                    presenter.handleCmd(msg as CmdMessage17)
                }

                18 -> {
                    presenter.handleCmd(msg as CmdMessage18)
                }

                20 -> {
                    presenter.handleCmd(msg as CmdMessage20)
                }

                24 -> {
                    presenter.handleCmd(msg as CmdMessage24)
                }

                25 -> {
                    presenter.handleCmd(msg as CmdMessage25)
                }

                27 -> {
                    presenter.handleCmd(msg as CmdMessage27)
                }

                29 -> {
                    presenter.handleCmd(msg as CmdMessage29)
                }

                32 -> {
                    presenter.handleCmd(msg as CmdMessage32)
                }

                33 -> {
                    presenter.handleCmd(msg as CmdMessage33)
                }

                34 -> {
                    presenter.handleCmd(msg as CmdMessage34)
                }

                35 -> {
                    presenter.handleCmd(msg as CmdMessage35)
                }
            }
        } catch (e: Throwable) {
            XLogger.e(TAG, "处理信令异常，cmd: ${msg.cmd}, signalId: ${msg.signalId}, 错误: ${e.message}")
        }
    }

    /** 处理补齐的历史 cmd9 信令 */
    fun handleHistoryCmd9(msg: CmdMessage9) {
        // Uses the same handler as live cmd 9 messages, flagged as history so it can treat
        // backfilled signals differently.
        cmd9SignalHandler.handle(msg, isHistory = true)
    }

    /**
     * 处理Rtm信令
     */
    fun handleRtmMsg(items: List<MetadataItem>) {
        XLogger.d(TAG, "收到RTM信令消息，items数量: ${items.size}")
        // Reads only the first item keyed "PPCmdPage"; other metadata items are ignored. A value
        // that is not valid JSON makes JSONObject throw out of this method.
        val commands = items.firstOrNull { item -> item.key == "PPCmdPage" }
        commands?.let { item ->
            // 解析RTM消息内容
            val rtmData = JSONObject(item.value)
            val signalMsg = CmdMessage9().apply {
                cmd = 9
                content = item.value
                signalId = rtmData.optString("signalId")
                // optLong yields 0 when userId is absent, and takeIf turns that and any
                // non-positive id into null.
                fromId = rtmData.optLong("userId").takeIf { it > 0 }
                signalSource = SignalSource.AGORA_RTM // RTM信令
                // No createTime is set. This message is always cmd 9, and cmd 9 bypasses the time
                // filter in handleSignalMsg.
                contentLength = item.value.length
            }
            handleSignalMsg(signalMsg)
        }
    }

    fun handleTencentRtmMsg(msgID: String?, groupID: String?, userID: String, data: JSONObject) {
        try {
            // A missing cmd yields 0, which looks for CmdMessage0 and is expected to end in the
            // ClassNotFoundException warning.
            val cmd = data.optInt("cmd")
            XLogger.d(
                TAG,
                "收到腾讯RTM消息，msgID: $msgID, groupID: $groupID, userID: $userID, cmd: $cmd"
            )
            // 补充信令来源信息
            data.put("contentLength", data.optString("content").length)
            // These fields are written into the caller's JSONObject before parsing, so the parsed
            // message carries its source and size.
            data.put("signalSource", SignalSource.TENCENT_IM)
            // The message class is found by name from the cmd: cmd 12 loads CmdMessage12. The JSON
            // is then parsed into it.
            val className = "com.lorlavio.liveroom.socket.receive.CmdMessage$cmd"
            val clazz = javaClass.classLoader?.loadClass(className)
            clazz?.let {
                val any = JSONUtils.parseJson(data.toString(), it)
                // A parsed object that is not a BaseReceiveMessage is dropped without a log entry.
                if (any is BaseReceiveMessage) {
                    XLogger.d(TAG, "腾讯RTM消息解析成功，cmd: $cmd")
                    handleSignalMsg(any)
                }
            }
        } catch (e: ClassNotFoundException) {
            XLogger.w(TAG, "不能识别的message cmd: ${data.optInt("cmd")}")
        } catch (e: Exception) {
            XLogger.e(TAG, "解析腾讯RTM消息失败: ${e.message}")
        }
    }

    /**
     * Treats a 10-digit value as seconds and scales it to milliseconds, so 1234567890 becomes
     * 1234567890000. Any other length is returned as is, including the 13-digit values from
     * currentTimeMillis.
     */
    private fun toTimestamp(value: Long): Long {
        if(value.toString().length != 10) return value

        return value * 1000
    }

    /**
     * These methods forward to cmd9SignalHandler, so outgoing cmd 9 preparation and the room-entry
     * time sync share its state.
     */
    fun syncCmd9ServerTimeOnRoomEntry() {
        cmd9SignalHandler.syncCmd9ServerTimeOnRoomEntry()
    }

    fun updateCmd9OperationTimeConfig(config: ConfigBean) {
        cmd9SignalHandler.updateCmd9OperationTimeConfig(config)
    }

    fun prepareCmd9ForSend(params: MutableMap<String, Any>, signalId: String) {
        cmd9SignalHandler.prepareCmd9ForSend(params, signalId)
    }

    fun getCmd9ContentSignalId(params: Map<String, Any?>): String? {
        return cmd9SignalHandler.getCmd9ContentSignalId(params)
    }

    fun setCmd9ContentSignalId(params: MutableMap<String, Any>, signalId: String) {
        cmd9SignalHandler.setCmd9ContentSignalId(params, signalId)
    }

    fun prepareCmd9JsonForSend(data: String): String {
        return cmd9SignalHandler.prepareCmd9JsonForSend(data)
    }

    fun showSdkTurnPageCallback(
        provider: String,
        success: Boolean,
        content: CmdMessage9Content,
        extras: Map<String, Any?>,
    ) {
        // Forwards SDK page-turn results to the same debug panel that shows received cmd 9
        // signals.
        classroomDebugPanel.showSdkTurnPageCallback(provider, success, content, extras)
    }

    /**
     * 销毁SignalHelper，清理缓存和定时任务
     */
    fun destroy() {
        XLogger.d(TAG, "销毁SignalHelper，清理缓存和定时任务")
        // 清理时间戳缓存
        signalTimeCache.clear()
        // 清理信令ID缓存
        signalIdCache.clear()
        // 清理 cmd9 内部缓存与调试状态
        cmd9SignalHandler.destroy()
        // 清理调试面板状态
        classroomDebugPanel.clear()
        // 停止定时器任务
        signalLoopTask?.cancel()
        signalLoopTask = null
        // Stops the Timer thread. A later startSignalLoop cannot reuse this Timer.
        timer.cancel()
    }

    private fun traceSignal(
        event: String,
        msg: BaseReceiveMessage,
        diagnostics: Map<String, Any?> = emptyMap(),
    ) {
        // 只上报核心信令与 cmd 4
        val config = DataTracker.getConfig()
        // Only cmds in the tracker's core list, plus cmd 4, are reported. All others return before
        // any field is read.
        if (msg.cmd !in config.getCoreCommandList() && msg.cmd != 4) {
            return
        }
        val signalId = msg.signalId!!
        val eventFlag = linkedMapOf<String, Any>("eventFlag" to 3)
        val extras = LinkedHashMap<String, Any?>()
        extras["mt"] = msg.mt
        extras["cmd"] = msg.cmd!!
        extras["signalId"] = signalId
        extras["signalSource"] = msg.signalSource
        extras["size"] = msg.contentLength

        msg.address?.let {
            extras["url"] = it
        }
        msg.socketId?.let {
            extras["sid"] = it
        }
        // fromId is required here, and so is signalId above. A null throws NullPointerException to
        // the caller.
        msg.fromId!!.let {
            extras["fromId"] = it
        }
        // When the message has no createTime, the trace time falls back to the current time.
        extras["ct"] = msg.createTime ?: toTimestamp(System.currentTimeMillis())
        if (msg is CmdMessage9) {
            cmd9SignalHandler.appendReceiveTelemetry(msg, extras)
        }
        // Added last, so diagnostic keys overwrite any earlier entry with the same name.
        extras.putAll(diagnostics)

        Log.d("extrasLog", extras.toString())
        DataTracker.log(event, eventFlag, extras)
    }
}
