/*
 * Records page-turn telemetry for courseware. start builds the field map for one turn attempt,
 * with a random attemptId and a formatted wall-clock start time, emits a start event and returns
 * the Attempt. finish and finishTalk later turn that same object into callback fields that carry
 * the elapsed duration. Talk-pending attempts are kept in a bounded list so that finishTalk can
 * label callbacks as matched, unmatched or ambiguous. Every public method is synchronized on the
 * instance, and once close runs the tracker stays inert.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import android.os.SystemClock
import com.lorlavio.android.datatrack.DataTracker
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

internal class TurnPageTelemetry @JvmOverloads constructor(
    private val elapsed: () -> Long = { SystemClock.elapsedRealtime() },
    private val wall: () -> Long = { System.currentTimeMillis() },
    private val emit: (Map<String, Any>) -> Unit = {
        DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, it.toMutableMap())
    }
) {
    // callback 和 start 必须共享同一个 attempt 引用；不要用 (id, page, step, type) 之类的键做查表，
    // 这样同页连翻才不会互相误配。
    data class Attempt(
        val courseId: Long, val page: Int, val step: Int, val started: Long,
        val fields: Map<String, Any>
    ) { internal var ambiguous = false }

    // Insertion-ordered with the oldest entry at index 0, and never more than 128 entries.
    private val pendingTalk = ArrayList<Attempt>()
    private var closed = false

    // signal call 为空时直接返回 null；否则只用来填 signal* 元数据。
    @Suppress("LongParameterList")
    @Synchronized
    fun start(
        provider: String,
        courseId: Long,
        page: Int,
        step: Int,
        signalCall: CmdMessage9Content?,
        talkPending: Boolean
    ): Attempt? = runCatching {
        if (closed || signalCall == null) {
            return null
        }
        val started = elapsed()
        val fields = buildMap {
            put("operation", "sdkTurnPage")
            put("provider", provider)
            put("id", courseId)
            put("type", "ppt")
            put("page", page)
            put("step", step)
            // Records which step numbering base the step value uses: 0 for talkCloud and 1 for
            // every other provider.
            put("stepBase", if (provider == "talkCloud") 0 else 1)
            put("attemptId", UUID.randomUUID().toString())
            put("startTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date(wall())))
            put("signalType", "R")
            put("signalSource", signalCall.signalSource)
            signalCall.signalId?.takeIf { it.isNotEmpty() }?.let { put("signalId", it) }
        }
        val attempt = Attempt(courseId, page, step, started, fields)
        if (talkPending) {
            // Prunes stale entries before adding. Example: an entry started at 10_000 with started
            // now at 75_000 gives 65_000, which is over 60_000, so it is dropped.
            pendingTalk.removeAll { started - it.started > 60_000L }
            // When the list is already full at 128, the oldest entry is evicted so the new one
            // fits.
            if (pendingTalk.size >= 128) {
                pendingTalk.removeAt(0)
            }
            pendingTalk += attempt
        }
        // A failing emit is swallowed here so the caller still gets the attempt back.
        runCatching { emit(fields + ("phase" to "start") + ("status" to "start")) }
        return attempt
    }.getOrNull()

    @Synchronized
    fun finish(attempt: Attempt?): Map<String, Any> = runCatching {
        if (closed || attempt == null) {
            return emptyMap()
        }
        // The duration is clamped to at least 0.
        return mapOf(
            "phase" to "callback",
            "attemptId" to attempt.fields.getValue("attemptId"),
            "startTime" to attempt.fields.getValue("startTime"),
            "step" to attempt.step,
            "stepBase" to attempt.fields.getValue("stepBase"),
            "duration" to (elapsed() - attempt.started).coerceAtLeast(0L)
        )
    }.getOrDefault(emptyMap())

    @Synchronized
    fun markTalkAmbiguous(first: Attempt?, second: Attempt?) {
        first?.ambiguous = true
        second?.ambiguous = true
    }

    @Synchronized
    fun finishTalk(attempt: Attempt?): Map<String, Any> = runCatching {
        if (closed) {
            return emptyMap()
        }
        // This matches by reference, so two attempts with equal data-class values are never
        // confused.
        val index = pendingTalk.indexOfFirst { it === attempt }
        if (index >= 0) {
            // The attempt is removed whenever it is found, including when it is ambiguous, so it
            // can match only once.
            pendingTalk.removeAt(index)
        }
        // Ambiguous is checked first, so it wins even when the attempt is stale or not pending. A
        // null attempt, one not in the list, or one older than 60 s gives unmatched; only the
        // remaining cases get full timing.
        return when {
            attempt?.ambiguous == true -> mapOf("phase" to "callback", "timingMatch" to "ambiguous")
            attempt == null || index < 0 || elapsed() - attempt.started > 60_000L ->
                mapOf("phase" to "callback", "timingMatch" to "unmatched")
            else -> finish(attempt)
        }
    }.getOrDefault(emptyMap())

    // 连续观察值去重：同一 (courseId, page, step) 三元组重复回调不再发第二条。
    // 不满足 courseId > 0、page > 0、step >= 0 的回调直接忽略。
    private var observed: Triple<Long, Int, Int>? = null

    @Synchronized
    fun observeZego(courseId: Long, page: Int, step: Int) {
        runCatching {
            // Invalid values are ignored and do not change the dedup key.
            if (closed || courseId <= 0 || page <= 0 || step < 0) {
                return
            }
            val key = Triple(courseId, page, step)
            if (key == observed) {
                return
            }
            emit(
                mapOf(
                    "operation" to "sdkPageStepChanged", "status" to "observed",
                    "provider" to "zego", "id" to courseId, "type" to "ppt",
                    "page" to page, "step" to step, "callback" to "onChanged"
                )
            )
            // The key is stored only after emit succeeds, so if emit throws, an identical next
            // call tries again.
            observed = key
        }
    }

    // 切换活跃课程（null 表示没有课）。课程变了就清空 pending attempt 列表和观察去重，避免跨课串扰。
    private var activeCourse: Long? = null

    @Synchronized
    fun selectCourse(courseId: Number?) {
        runCatching {
            val next = courseId?.toLong()
            // The same course, including null to null, keeps both the pending list and dedup
            // state.
            if (activeCourse == next) {
                return
            }
            pendingTalk.clear()
            observed = null
            activeCourse = next
        }
    }

    @Synchronized
    fun clearTalk() {
        // Unlike selectCourse and reset, this leaves observed and activeCourse as they are.
        runCatching { pendingTalk.clear() }
    }

    // reset 清的是 PPT 级别状态，close 在之上再标记为已结束（此后 start/finish/finishTalk/observeZego 不再生效）。
    @Synchronized
    fun reset() {
        runCatching {
            pendingTalk.clear()
            observed = null
            activeCourse = null
        }
    }

    @Synchronized
    fun close() {
        // closed is never cleared, so calling reset afterwards cannot reopen the tracker.
        closed = true
        reset()
    }
}
