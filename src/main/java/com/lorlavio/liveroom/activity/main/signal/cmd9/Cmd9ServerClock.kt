/*
 * Estimates server time in milliseconds: update keeps the valid sample with the lowest RTT as an
 * anchor pairing server time with local elapsed realtime, and now adds the local time elapsed
 * since then. Before any sample is accepted, now, rttMs and ageMs return null.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import android.os.SystemClock

/**
 * 用 cmd9 报文估算服务器毫秒时钟。
 */
class Cmd9ServerClock(
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() }
) {
    data class Sample(
        val serverTimeMs: Long,
        val requestElapsedRealtimeMs: Long,
        val responseElapsedRealtimeMs: Long
    ) {
        val rttMs: Long
            get() = responseElapsedRealtimeMs - requestElapsedRealtimeMs
    }

    private data class Anchor(
        val serverTimeMs: Long,
        val elapsedRealtimeMs: Long,
        val rttMs: Long
    )

    @Volatile
    private var anchor: Anchor? = null

    @Synchronized
    fun update(samples: List<Sample>, maxRttMs: Long): Sample? {
        // 取有效样本中 RTT 最小的一个，服务器时间加半个 RTT 作为收包时刻的估计
        val sample = samples.asSequence()
            .filter { it.serverTimeMs > 0L && it.rttMs in 0..maxRttMs }
            .minByOrNull { it.rttMs }
            ?: return null
        // Reached only when a sample passes the filter, so a call with no valid samples keeps the
        // previous anchor. Example: serverTimeMs 1000, request 500 and response 540 give an RTT of
        // 40 and an anchor of 1020 at local 540.
        anchor = Anchor(
            serverTimeMs = sample.serverTimeMs + sample.rttMs / 2,
            elapsedRealtimeMs = sample.responseElapsedRealtimeMs,
            rttMs = sample.rttMs
        )
        return sample
    }

    fun now(): Long? {
        val current = anchor ?: return null
        val ageMs = elapsedRealtime() - current.elapsedRealtimeMs
        // If the local clock reads earlier than the anchor, this returns null instead of a time
        // before it.
        if (ageMs < 0L) return null
        return current.serverTimeMs + ageMs
    }

    fun rttMs(): Long? = anchor?.rttMs

    fun ageMs(): Long? {
        val current = anchor ?: return null
        val ageMs = elapsedRealtime() - current.elapsedRealtimeMs
        return ageMs.takeIf { it >= 0L }
    }
}
