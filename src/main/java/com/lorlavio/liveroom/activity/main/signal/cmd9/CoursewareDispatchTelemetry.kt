/*
 * Logs COURSEWARE_ACTION_CALLBACK events that describe how cmd 9 courseware content was
 * dispatched. invoke runs a dispatch through observeCall, which reports invoked or invoke_error,
 * and skipped reports a skipped status with a reason. Both paths feed report, which logs nothing
 * when buildDispatch returns null, meaning the content has no animation or sync payload. The
 * params start from summary, which records page state and fields parsed from the animation JSON,
 * and each reporting step swallows its own exceptions.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import com.alibaba.fastjson.JSON
import com.lorlavio.android.datatrack.DataTracker
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content

object CoursewareDispatchTelemetry {
    private const val EVENT_NAME = "COURSEWARE_ACTION_CALLBACK"
    private const val OPERATION = "coursewareDispatch"

    /**
     * Java callers can use this statically; the call runs on the caller's thread, and any
     * exception it throws still reaches the caller.
     */
    @JvmStatic
    fun invoke(
        content: CmdMessage9Content?,
        isHistory: Boolean,
        provider: String?,
        method: String,
        call: Runnable
    ) {
        observeCall(
            call = { call.run() },
            report = { status, error ->
                report(
                    content = content,
                    isHistory = isHistory,
                    provider = provider,
                    method = method,
                    status = status,
                    reason = null,
                    error = error
                )
            }
        )
    }

    @JvmStatic
    fun skipped(
        content: CmdMessage9Content?,
        isHistory: Boolean,
        provider: String?,
        method: String?,
        reason: String
    ) {
        report(
            content = content,
            isHistory = isHistory,
            provider = provider,
            method = method,
            status = "skipped",
            reason = reason,
            error = null
        )
    }

    /**
     * Runs [call] and reports its outcome; reporting failures are swallowed,
     * while a failure of [call] itself is rethrown after being reported.
     */
    internal fun observeCall(call: () -> Unit, report: (String, String?) -> Unit) {
        try {
            call()
        } catch (error: Throwable) {
            // The report is guarded so that a telemetry failure cannot replace the original error,
            // which is rethrown unchanged.
            runCatching {
                report("invoke_error", error.javaClass.simpleName)
            }
            throw error
        }
        // This is reached only if call returned normally, and it sits outside the try so that a
        // failure in reporting is never treated as a call failure.
        runCatching {
            report("invoked", null)
        }
    }

    private fun report(
        content: CmdMessage9Content?,
        isHistory: Boolean,
        provider: String?,
        method: String?,
        status: String,
        reason: String?,
        error: String?
    ) {
        // Any exception from building the params or logging them is discarded.
        runCatching {
            buildDispatch(
                content = content,
                isHistory = isHistory,
                provider = provider,
                method = method,
                status = status,
                reason = reason,
                error = error
            )?.let { params ->
                DataTracker.log(EVENT_NAME, null, params.toMutableMap())
            }
        }
    }

    internal fun buildDispatch(
        content: CmdMessage9Content?,
        isHistory: Boolean,
        provider: String?,
        method: String?,
        status: String,
        reason: String?,
        error: String?
    ): MutableMap<String, Any?>? {
        // For example, a null content, or one with only courseIndex and pageIndex set, yields
        // null, so nothing is logged.
        if (!hasInteraction(content)) return null
        return safeSummary(content, isHistory).apply {
            content?.signalId?.let { put("signalId", it) }
            // signalSource and fromId are put even when null, while signalId is added only when
            // present.
            put("signalSource", content?.signalSource)
            put("fromId", content?.fromId)
            put("operation", OPERATION)
            put("provider", provider ?: "UNKNOWN")
            method?.let { put("dispatchMethod", it) }
            put("status", status)
            reason?.let { put("reason", it) }
            error?.let { put("errorType", it) }
        }
    }

    /**
     * If summary throws, this falls back to an empty map, so even isHistory is missing from the
     * logged params.
     */
    internal fun safeSummary(
        content: CmdMessage9Content?,
        isHistory: Boolean
    ): MutableMap<String, Any?> =
        runCatching { summary(content, isHistory) }
            .getOrElse { mutableMapOf() }

    internal fun summary(
        content: CmdMessage9Content?,
        isHistory: Boolean
    ): MutableMap<String, Any?> = mutableMapOf<String, Any?>(
        "isHistory" to isHistory
    ).apply {
        content?.let {
            put("courseIndex", it.courseIndex)
            put("pageIndex", it.pageIndex)
            it.pptAction?.let { action -> put("pptAction", action) }
            it.operationTime?.let { time -> put("operationTime", time) }
            put("hasPptAnimation", !it.pptAnimation.isNullOrEmpty())
            put("hasAgoraSyncData", !it.agoraSyncData.isNullOrEmpty())
            put("hasAgoraSyncCurrentData", !it.agoraSyncCurrentData.isNullOrEmpty())

            val animation = it.pptAnimation
            // Invalid JSON or a null parse result sets animationParseFailed instead of failing the
            // summary; a missing or non-string name, action or uuid is simply left out.
            if (!animation.isNullOrEmpty()) {
                runCatching {
                    val root = JSON.parseObject(animation)
                        ?: error("Not an object")
                    (root["name"] as? String)?.let { name -> put("animationName", name) }
                    val data = root["data"] as? Map<*, *>
                    (data?.get("action") as? String)?.let { action -> put("animationAction", action) }
                    (data?.get("uuid") as? String)?.let { uuid -> put("animationUuid", uuid) }
                }.onFailure {
                    put("animationParseFailed", true)
                }
            }
        }
    }

    /**
     * True when any of the three payload strings is non-empty; a null content yields false.
     */
    internal fun hasInteraction(content: CmdMessage9Content?) =
        !content?.pptAnimation.isNullOrEmpty() ||
                !content?.agoraSyncData.isNullOrEmpty() ||
                !content?.agoraSyncCurrentData.isNullOrEmpty()
}
