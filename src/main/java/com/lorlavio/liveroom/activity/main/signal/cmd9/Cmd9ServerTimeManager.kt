/*
 * Keeps a server-time anchor fresh by sampling the time endpoint and passing the results to the
 * clock. A round starts only if the gate allows it. It then sends SAMPLE_COUNT requests one after
 * another, each started when the previous one ends, and collects the valid samples in one shared
 * list. That list goes to clock.update together with the max RTT. Every step runs through the
 * gate, so nothing runs after destroy. A round that yields no anchor is logged and reported as a
 * TIME_SYNC_FAILED anomaly.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import android.os.SystemClock
import com.lorlavio.liveroom.LiveRoom
import com.lorlavio.liveroom.config.AppConfig
import com.lorlavio.liveroom.config.ClassManageEndpoint
import com.lorlavio.liveroom.service.LiveRoomService
import com.lorlavio.liveroom.utils.XLogger
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class Cmd9ServerTimeManager(
    private val liveRoomService: LiveRoomService,
    internal val clock: Cmd9ServerClock = Cmd9ServerClock(),
    internal val onAnomalyReported: (String, Map<String, Any?>) -> Unit = { _, _ -> },
    private val elapsedRealtime: () -> Long = { SystemClock.elapsedRealtime() },
    private val scheduler: Scheduler = Schedulers.io()
) {
    // Holds the in-flight request subscription; it is cleared at the start of each round and
    // disposed on destroy.
    private val subscriptions = CompositeDisposable()
    // Decides whether a round may start, using the injected elapsed-realtime source and the
    // configured retry interval.
    internal val syncGate = Cmd9TimeSyncGate(
        elapsedRealtime,
        { Cmd9OperationTimeConfig.TIME_SYNC_RETRY_INTERVAL_MS }
    )

    fun nowOrNull(triggerReason: String): Long? {
        if (syncGate.isDestroyed()) return null
        val now = clock.now()
        // A missing or too old anchor triggers a background resync; the current value is still returned.
        val stale = clock.ageMs()?.let { it > STALE_ANCHOR_MS } ?: true
        if (now == null || stale) {
            syncAsync(reason = triggerReason)
        }
        return now
    }

    fun syncOnRoomEntry() {
        // Passes force to tryStart, unlike the staleness path in nowOrNull.
        syncAsync(reason = "ROOM_ENTRY", force = true)
    }

    fun syncAsync(reason: String, force: Boolean = false): Boolean {
        // Returns false when the gate refuses a new round, so callers can tell whether a sync
        // actually started.
        if (!syncGate.tryStart(force)) {
            return false
        }
        syncGate.runIfAlive {
            // Drops any leftover request subscription before the new round's first sample.
            subscriptions.clear()
            requestSample(index = 0, reason = reason, samples = mutableListOf())
        }
        return true
    }

    fun rttMs(): Long? = clock.rttMs()

    fun anchorAgeMs(): Long? = clock.ageMs()

    fun destroy() {
        syncGate.destroy()
        subscriptions.dispose()
    }

    internal fun requestSample(
        index: Int,
        reason: String,
        samples: MutableList<Cmd9ServerClock.Sample>
    ) {
        syncGate.runIfAlive {
            // The send time is taken before the request is built, so the sample's round trip
            // covers setup as well as network time.
            val clientSendElapsedRealtime = elapsedRealtime()
            runCatching {
                liveRoomService.getServerTime(false, ClassManageEndpoint.serverTimeUrl(AppConfig.API_HOST))
                    .subscribeOn(scheduler)
                    .doAfterTerminate {
                        // Runs after both success and error, so one failed request still advances
                        // the chain to the next sample.
                        requestNextOrFinish(index, reason, samples)
                    }
                    .doOnSubscribe { subscriptions.add(it) }
                    .subscribe(
                        { response ->
                            syncGate.runIfAlive {
                                val clientReceiveElapsedRealtime = elapsedRealtime()
                                // A null data field becomes 0, which the check below rejects.
                                val serverTimeMillis = response.data ?: 0L
                                if (response.code == 200 && serverTimeMillis > 0) {
                                    samples += Cmd9ServerClock.Sample(
                                        serverTimeMillis,
                                        clientSendElapsedRealtime,
                                        clientReceiveElapsedRealtime
                                    )
                                } else {
                                    XLogger.w(TAG, "校时接口返回无效，code: ${response.code}, time: $serverTimeMillis")
                                }
                            }
                        },
                        { e ->
                            syncGate.runIfAlive {
                                XLogger.w(TAG, "校时接口请求失败: ${e.message}")
                            }
                        }
                    )
            }.onFailure { e ->
                XLogger.e(TAG, "校时请求启动失败: ${e.message}")
                // If building or subscribing throws, doAfterTerminate never fires, so the chain is
                // advanced here instead of stalling.
                requestNextOrFinish(index, reason, samples)
            }
        }
    }

    private fun requestNextOrFinish(
        index: Int,
        reason: String,
        samples: MutableList<Cmd9ServerClock.Sample>
    ) {
        syncGate.runIfAlive {
            // With SAMPLE_COUNT 3, indexes 0 and 1 request the next sample and index 2 finishes
            // the round.
            if (index + 1 < SAMPLE_COUNT) {
                requestSample(index + 1, reason, samples)
                return@runIfAlive
            }

            // The list can hold fewer than three samples when requests failed or returned invalid
            // data; a null result counts as a failed sync.
            val sample = clock.update(samples, Cmd9OperationTimeConfig.TIME_SYNC_MAX_RTT_MS)
            // Finish runs before reporting, so the gate is released whether the update succeeded
            // or not.
            syncGate.finish()
            if (sample == null) {
                XLogger.w(TAG, "服务时间同步失败，reason: $reason, samples: ${samples.size}")
                val anomalyInfo = mutableMapOf<String, Any?>(
                    "triggerReason" to reason,
                    "sampleCount" to samples.size,
                    "maxRttMs" to Cmd9OperationTimeConfig.TIME_SYNC_MAX_RTT_MS
                )
                // Optional fields are added only when available, so a missing key means no sample,
                // no anchor or no room id.
                samples.minOfOrNull { it.rttMs }?.let { anomalyInfo["minRttMs"] = it }
                clock.now()?.let { anomalyInfo["serverNow"] = it }
                clock.ageMs()?.let { anomalyInfo["anchorAge"] = it }
                LiveRoom.getInstance().roomId?.let { anomalyInfo["roomId"] = it }
                val signalName = Cmd9OperationTimeGuard.Anomaly.TIME_SYNC_FAILED.name
                Cmd9Telemetry.report(signalName, anomalyInfo)
                onAnomalyReported(signalName, anomalyInfo)
                return@runIfAlive
            }
            XLogger.d(TAG, "服务时间同步成功，reason: $reason, rtt: ${sample.rttMs}ms")
        }
    }

    companion object {
        private const val TAG = "Cmd9ServerTime"
        private const val SAMPLE_COUNT = 3
        /**
         * 30 minutes: an anchor aged 1,800,001 ms is stale, while one aged exactly 1,800,000 ms is
         * not.
         */
        private const val STALE_ANCHOR_MS = 30 * 60_000L
    }
}
