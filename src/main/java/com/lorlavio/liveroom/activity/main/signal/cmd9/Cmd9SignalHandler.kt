/*
 * Routes each incoming cmd=9 signal through one locked pipeline. It parses the JSON content, reads
 * the current server time and asks the presenter whether the courseware can take the signal. The
 * operation-time guard then returns a verdict, which drives telemetry, the debug panel, an
 * optional async time sync and the executor that calls the presenter's history or realtime
 * handler. One config object feeds both the receive guard and the outgoing-signal preparer, so
 * toggling signalSequenceDisable clears the guard watermark and rebuilds or removes the
 * server-time manager. After destroy, handle, config updates and receive telemetry return at once.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import com.alibaba.fastjson.JSON
import com.lorlavio.liveroom.LiveRoom
import com.lorlavio.liveroom.activity.main.ClassroomDebugPanel
import com.lorlavio.liveroom.activity.main.LiveRoomPresenter
import com.lorlavio.liveroom.bean.ConfigBean
import com.lorlavio.liveroom.service.LiveRoomService
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage
import com.lorlavio.liveroom.socket.receive.CmdMessage9
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content
import com.lorlavio.liveroom.utils.XLogger

/**
 * cmd=9 处理入口：
 * 解析 content -> 取 `operationTime` -> 课件可用性判断 -> 重复信令 / 乱序过滤 ->
 * 延迟上报与按需时间同步 -> 合法消息分发给课件层（historical 走 `handleHistoryCmd9`，
 * realtime 走 `handleCmd`）。
 */
internal class Cmd9SignalHandler(
    private val presenter: LiveRoomPresenter,
    private val liveRoomService: LiveRoomService,
    private val updatePollingCursor: (Long) -> Unit,
    private val traceReceived: (CmdMessage9, Map<String, Any?>) -> Unit,
    private val debugPanel: ClassroomDebugPanel,
) {

    /**
     * Log tag used by every XLogger call in this handler.
     */
    private val TAG = "SignalHelper"

    /**
     * Holds the delay threshold, the clock-ahead tolerance and signalSequenceDisable; it is
     * updated in place, so evaluate and send preparation read the latest values at each call.
     */
    private val cmd9OperationTimeConfig = Cmd9OperationTimeConfig()
    /**
     * The same instance is passed to the executor and read by telemetry through
     * lastHandledOperationTime, so all of them share one watermark.
     */
    private val cmd9OperationTimeGuard = Cmd9OperationTimeGuard()
    private val cmd9SignalExecutor = Cmd9SignalExecutor(cmd9OperationTimeGuard, updatePollingCursor)
    /**
     * Set to null by destroy or when a config update turns signalSequenceDisable on; every caller
     * uses ?. so server time, RTT and anchor age become null then.
     */
    private var cmd9ServerTimeManager: Cmd9ServerTimeManager? = createServerTimeManager()
    /**
     * The lambda reads the field at each call instead of capturing an instance, so a manager
     * rebuilt by a config update is picked up, and a removed one yields null.
     */
    private val cmd9OutgoingSignalPreparer = Cmd9OutgoingSignalPreparer {
        cmd9ServerTimeManager?.nowOrNull("SEND_NO_ANCHOR")
    }
    // destroy 后拒绝处理
    private var destroyed: Boolean = false

    /**
     * Every public entry point except handleMessageTypeError locks this instance, so guard
     * evaluation, watermark reads and manager replacement never interleave.
     */
    @Synchronized
    fun handle(msg: CmdMessage9, isHistory: Boolean) {
        if (destroyed) return
        // 解析 content，取 operationTime
        val msgContent = runCatching { JSON.parseObject(msg.content, CmdMessage9Content::class.java) }.getOrNull()
        // Bad JSON turns into null content and a null operationTime; the guard still evaluates the
        // signal with those nulls.
        val operationTime = msgContent?.operationTime

        // The label records why no time could be produced, for example when the manager has no
        // anchor yet.
        val currentServerTime = cmd9ServerTimeManager?.nowOrNull("RECEIVE_NO_ANCHOR")

        // 课件可用性判断，判断异常时按就绪处理
        val coursewareReady = runCatching {
            // If the presenter check throws, readiness defaults to true, so a failing check never
            // holds signals back.
            !presenter.isCmd9CoursewareUnavailable(msgContent)
        }.getOrDefault(true)

        // Taken before evaluate, so the NOT_READY and DROP panels show the watermark as it was on
        // arrival; the success branch reads it again after execution.
        val lastHandledOperationTime = cmd9OperationTimeGuard.lastHandledOperationTime()
        val result = cmd9OperationTimeGuard.evaluate(
            signalId = msg.signalId,
            operationTime = operationTime,
            serverNow = currentServerTime,
            delayThresholdMs = cmd9OperationTimeConfig.delayReportThresholdMs,
            clockAheadToleranceMs = cmd9OperationTimeConfig.clockAheadToleranceMs,
            canExecute = coursewareReady,
            signalSequenceDisable = cmd9OperationTimeConfig.signalSequenceDisable,
        )
        // NOT_READY returns before anomaly tracing, time sync and execution, so nothing is
        // recorded in the guard for this signal here.
        if (result.action == Cmd9OperationTimeGuard.Action.NOT_READY) {
            debugPanel.showDecision(
                msg = msg,
                result = result,
                operationTime = operationTime,
                lastHandledOperationTime = lastHandledOperationTime,
                isHistory = isHistory,
            )
            traceReceiveDecision(msg, msgContent, isHistory, result.action.name)
            XLogger.w(TAG, "暂不处理Cmd9，课件未就绪，courseIndex: ${msgContent?.courseIndex}, signalId: ${msg.signalId}")
            return
        }
        // Duplicates are left out of anomaly telemetry, but their result still takes part in the
        // time-sync and execution steps below.
        val anomaly = result.anomaly.takeIf { it != Cmd9OperationTimeGuard.Anomaly.DUPLICATE_SIGNAL }
        if (anomaly != null) {
            // A telemetry failure is swallowed so it cannot stop dispatch.
            runCatching {
                traceCmd9Anomaly(
                    anomaly = anomaly,
                    msg = msg,
                    operationTime = operationTime,
                    currentServerTime = currentServerTime,
                    delayMs = result.delayMs,
                    content = msgContent,
                    isHistory = isHistory,
                )
            }
        }
        if (result.requestTimeSync) {
            // The sync reason is the anomaly name plus "_RECEIVE", or "UNKNOWN_RECEIVE" when the
            // guard asks for a sync without an anomaly.
            cmd9ServerTimeManager?.syncAsync("${result.anomaly ?: "UNKNOWN"}_RECEIVE")
        }

        // Only EXECUTE traces a receive decision here; DROP is only logged and shown on the panel
        // further down.
        if (result.action == Cmd9OperationTimeGuard.Action.EXECUTE) {
            traceReceiveDecision(msg, msgContent, isHistory, result.action.name)
            XLogger.d(TAG, "处理Cmd9，signalId: ${msg.signalId}, operationTime: $operationTime")
        }
        // Called for every action that got past NOT_READY, DROP included; the lambda picks
        // handleHistoryCmd9 or handleCmd, and the returned Result feeds the fold below.
        val executeResult = cmd9SignalExecutor.execute(result, msg.signalId, operationTime, msg.createTime) {
            if (isHistory) presenter.handleHistoryCmd9(msg) else presenter.handleCmd(msg)
        }

        // 未通过前置校验，未推进课件
        if (result.action == Cmd9OperationTimeGuard.Action.DROP) {
            debugPanel.showDecision(
                msg = msg,
                result = result,
                operationTime = operationTime,
                lastHandledOperationTime = lastHandledOperationTime,
                isHistory = isHistory,
            )
            XLogger.d(TAG, "过滤Cmd9，reason: ${result.anomaly}, signalId: ${msg.signalId}, operationTime: $operationTime")
            return
        }

        // On failure the exception's simple class name, such as "IllegalStateException", becomes
        // the errorType of a PROCESS_ERROR report.
        executeResult.fold(
            onSuccess = {
                debugPanel.showDecision(
                    msg = msg,
                    result = result,
                    operationTime = operationTime,
                    lastHandledOperationTime = cmd9OperationTimeGuard.lastHandledOperationTime(),
                    isHistory = isHistory,
                )
            },
            onFailure = { throwable ->
                traceProcessingError(
                    msg = msg,
                    reason = Cmd9Telemetry.PROCESS_ERROR,
                    errorType = throwable.javaClass.simpleName,
                    isHistory = isHistory,
                )
                debugPanel.showProcessError(msg, throwable)
                XLogger.e(TAG, "处理Cmd9异常，signalId: ${msg.signalId}, 错误: ${throwable.message}")
            },
        )
    }

    /**
     * 消息类型错误汇报：消息 cmd=9 但不是 `CmdMessage9` 实例。
     */
    fun handleMessageTypeError(msg: BaseReceiveMessage) {
        // Here errorType is the runtime class name of the message that arrived under cmd=9.
        traceProcessingError(
            msg = msg,
            reason = Cmd9Telemetry.MESSAGE_TYPE_ERROR,
            errorType = msg.javaClass.simpleName,
        )
        debugPanel.showMessageTypeError(msg)
    }

    private fun traceReceiveDecision(
        msg: CmdMessage9,
        content: CmdMessage9Content?,
        isHistory: Boolean,
        decision: String,
    ) {
        // Any failure while building or sending the summary is swallowed.
        runCatching {
            // The summary is a mutable map, so the decision is added straight into it.
            val payload = CoursewareDispatchTelemetry.safeSummary(content, isHistory)
            payload["decision"] = decision
            traceReceived(msg, payload)
        }
    }

    /**
     * Wrapped in runCatching, so a telemetry failure comes back as a failed Result instead of
     * escaping to the caller.
     */
    private fun traceProcessingError(
        msg: BaseReceiveMessage,
        reason: String,
        errorType: String,
        isHistory: Boolean = false,
    ): Result<Unit> = runCatching {
        // Optional ids and the room id are added only when non-null, so absent values are left out
        // of the map.
        val payload = mutableMapOf<String, Any?>(
            "signalSource" to msg.signalSource,
            "errorType" to errorType,
        )
        msg.signalId?.let { payload["signalId"] = it }
        msg.fromId?.let { payload["fromId"] = it }
        LiveRoom.getInstance().getRoomId()?.let { payload["roomId"] = it }
        // The content is parsed again because only the raw message is at hand; other message types
        // get a summary built from null content.
        val content = if (msg is CmdMessage9) {
            runCatching { JSON.parseObject(msg.content, CmdMessage9Content::class.java) }.getOrNull()
        } else {
            null
        }
        // The summary is merged last, so its entries overwrite any payload key with the same name.
        payload += CoursewareDispatchTelemetry.safeSummary(content, isHistory)
        Cmd9Telemetry.report(reason, payload)
        debugPanel.showAnomalyReport(reason, payload)
    }

    @Synchronized
    fun syncCmd9ServerTimeOnRoomEntry() {
        // Does nothing while the manager is null.
        cmd9ServerTimeManager?.syncOnRoomEntry()
    }

    /**
     * 配置回调入口：signalSequenceDisable 切换时重置 operationTime 水位线并重建时间同步
     */
    @Synchronized
    fun updateCmd9OperationTimeConfig(config: ConfigBean?) {
        if (destroyed) return
        val previousDisable = cmd9OperationTimeConfig.signalSequenceDisable
        cmd9OperationTimeConfig.update(config)
        val currentDisable = cmd9OperationTimeConfig.signalSequenceDisable
        // Only a change of signalSequenceDisable resets state; changed thresholds simply apply to
        // the next evaluate and keep the watermark.
        if (previousDisable == currentDisable) {
            return
        }
        // Cleared so that operation times recorded under the old mode cannot filter signals under
        // the new one.
        cmd9OperationTimeGuard.clearOperationTimeWatermark()
        cmd9ServerTimeManager?.destroy()
        // Turning the flag on removes the manager; turning it off creates a fresh one and syncs
        // right away, as on room entry.
        cmd9ServerTimeManager = if (currentDisable) {
            null
        } else {
            createServerTimeManager().also { it.syncOnRoomEntry() }
        }
    }

    private fun createServerTimeManager(): Cmd9ServerTimeManager {
        return Cmd9ServerTimeManager(
            liveRoomService = liveRoomService,
            onAnomalyReported = debugPanel::showAnomalyReport,
        )
    }

    @Synchronized
    fun prepareCmd9ForSend(params: MutableMap<String, Any>, signalId: String) {
        // The current disable flag is passed so the preparer can decide per send.
        cmd9OutgoingSignalPreparer.prepareCmd9ForSend(
            params = params,
            signalId = signalId,
            signalSequenceDisable = cmd9OperationTimeConfig.signalSequenceDisable,
        )
    }

    @Synchronized
    fun getCmd9ContentSignalId(params: Map<String, Any?>): String? {
        return cmd9OutgoingSignalPreparer.getCmd9ContentSignalId(params)
    }

    @Synchronized
    fun setCmd9ContentSignalId(params: MutableMap<String, Any>, signalId: String) {
        cmd9OutgoingSignalPreparer.setCmd9ContentSignalId(params, signalId)
    }

    @Synchronized
    fun prepareCmd9JsonForSend(data: String): String {
        return cmd9OutgoingSignalPreparer.prepareCmd9JsonForSend(
            data = data,
            signalSequenceDisable = cmd9OperationTimeConfig.signalSequenceDisable,
        )
    }

    /**
     * 销毁 Handler 持有的所有资源。
     */
    @Synchronized
    fun destroy() {
        // With the flag set, later handle, config and receive-telemetry calls return; the
        // send-side methods have no such check and still delegate to the cleared preparer.
        destroyed = true
        cmd9OperationTimeGuard.clear()
        cmd9OutgoingSignalPreparer.clear()
        cmd9ServerTimeManager?.destroy()
        cmd9ServerTimeManager = null
    }

    @Synchronized
    fun appendReceiveTelemetry(msg: CmdMessage9, extras: MutableMap<String, Any?>) {
        // When sequencing is disabled, no extras are added at all.
        if (destroyed || cmd9OperationTimeConfig.signalSequenceDisable) return
        val operationTime = runCatching {
            JSON.parseObject(msg.content, CmdMessage9Content::class.java)?.operationTime
        }.getOrNull()
        if (operationTime != null) {
            extras["operationTime"] = operationTime
            val receiveServerTime = cmd9ServerTimeManager?.nowOrNull("TRACE_RECEIVE")
            if (receiveServerTime != null) {
                extras["receiveServerTime"] = receiveServerTime
                // Example: receive time 10_500 and operationTime 10_000 give delayMs 500; a
                // negative value means the operation time is ahead of server time.
                extras["delayMs"] = receiveServerTime - operationTime
            }
        }
        // The watermark is added even when the content has no operationTime.
        cmd9OperationTimeGuard.lastHandledOperationTime()?.let { extras["lastHandledOperationTime"] = it }
    }

    /**
     * 上报异常 cmd9 至异常指标埋点，同时写入调试面板历史
     */
    private fun traceCmd9Anomaly(
        anomaly: Cmd9OperationTimeGuard.Anomaly,
        msg: CmdMessage9,
        operationTime: Long?,
        currentServerTime: Long?,
        delayMs: Long?,
        content: CmdMessage9Content?,
        isHistory: Boolean,
    ) {
        val attributes = mutableMapOf<String, Any?>(
            "cmd" to 9,
            "signalSource" to msg.signalSource,
            "reason" to anomaly.name,
        )
        msg.signalId?.let { attributes["signalId"] = it }
        msg.fromId?.let { attributes["fromId"] = it }
        operationTime?.let { attributes["operationTime"] = it }
        currentServerTime?.let { attributes["receiveServerTime"] = it }
        // The guard's delayMs comes first; otherwise it is computed, for example 2_000 − 1_200 =
        // 800, and it stays null if either time is missing.
        val rawDelayMs = delayMs ?: if (operationTime != null && currentServerTime != null) {
            currentServerTime - operationTime
        } else {
            null
        }
        rawDelayMs?.let { attributes["delayMs"] = it }
        cmd9OperationTimeGuard.lastHandledOperationTime()?.let {
            attributes["lastHandledOperationTime"] = it
        }
        // RTT and anchor age appear only while a manager exists and reports them.
        cmd9ServerTimeManager?.rttMs()?.let { attributes["syncRtt"] = it }
        cmd9ServerTimeManager?.anchorAgeMs()?.let { attributes["anchorAge"] = it }
        LiveRoom.getInstance().getRoomId()?.let { attributes["roomId"] = it }
        attributes += CoursewareDispatchTelemetry.safeSummary(content, isHistory)
        // The anomaly name is the report reason, and the same map is shown on the debug panel.
        Cmd9Telemetry.report(anomaly.name, attributes)
        debugPanel.showAnomalyReport(
            reason = anomaly.name,
            attributes = attributes,
        )
    }
}
