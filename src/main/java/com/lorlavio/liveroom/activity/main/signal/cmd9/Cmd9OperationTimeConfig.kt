package com.lorlavio.liveroom.activity.main.signal.cmd9

import com.lorlavio.liveroom.bean.ConfigBean

/**
 * Holds thresholds for checking incoming cmd9 operation times, refreshed from a ConfigBean; the
 * volatile fields let other threads read what update last wrote.
 */
class Cmd9OperationTimeConfig {
    @Volatile
    var signalSequenceDisable: Boolean = false
        private set

    @Volatile
    var delayReportThresholdMs: Long = DEFAULT_DELAY_REPORT_THRESHOLD_MS
        private set

    @Volatile
    var clockAheadToleranceMs: Long = DEFAULT_CLOCK_AHEAD_TOLERANCE_MS
        private set

    /**
     * A null config keeps current values; a zero or negative threshold falls back to its 5000 ms
     * default.
     */
    fun update(config: ConfigBean?) {
        if (config == null) return
        signalSequenceDisable = config.signalSequenceDisable
        delayReportThresholdMs =
            config.cmdDelayReportThresholdMs.takeIf { it > 0 } ?: DEFAULT_DELAY_REPORT_THRESHOLD_MS
        clockAheadToleranceMs =
            config.clockAheadToleranceMs.takeIf { it > 0 } ?: DEFAULT_CLOCK_AHEAD_TOLERANCE_MS
    }

    companion object {
        const val DEFAULT_DELAY_REPORT_THRESHOLD_MS = 5_000L
        const val DEFAULT_CLOCK_AHEAD_TOLERANCE_MS = 5_000L
        const val TIME_SYNC_MAX_RTT_MS = 5_000L
        const val TIME_SYNC_RETRY_INTERVAL_MS = 15_000L
    }
}
