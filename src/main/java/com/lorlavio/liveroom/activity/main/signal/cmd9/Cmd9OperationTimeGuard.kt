package com.lorlavio.liveroom.activity.main.signal.cmd9

/**
 * Decides whether an incoming signal runs, is dropped or must wait, using a bounded set of seen
 * signal ids and a watermark of the highest executed operation time. evaluate never moves the
 * watermark; callers call markHandled after running when the Result asks, and releaseForRetry
 * forgets an id so a failed run can be evaluated again. All state is held under the instance lock.
 */
class Cmd9OperationTimeGuard(
    private val maxRememberedSignalIds: Int = 512
) {
    private val handledSignalIds = LinkedHashMap<String, Unit>()
    private var lastHandledOperationTime: Long? = null

    @Synchronized
    fun evaluate(
        signalId: String?,
        operationTime: Long?,
        serverNow: Long?,
        delayThresholdMs: Long,
        clockAheadToleranceMs: Long,
        canExecute: Boolean = true,
        signalSequenceDisable: Boolean = false
    ): Result {
        // Duplicates are checked before readiness, so a repeat is dropped even when nothing can
        // run yet; NOT_READY records no id, so the signal can be offered again.
        if (!signalId.isNullOrBlank() && handledSignalIds.containsKey(signalId)) {
            return Result(
                Action.DROP,
                Anomaly.DUPLICATE_SIGNAL,
                signalSequenceDisable = signalSequenceDisable
            )
        }
        if (!canExecute) return Result(Action.NOT_READY, signalSequenceDisable = signalSequenceDisable)

        if (!signalId.isNullOrBlank()) {
            handledSignalIds[signalId] = Unit
            // The first entry is the oldest id; with the default 512, adding a 513th evicts it.
            while (handledSignalIds.size > maxRememberedSignalIds) {
                handledSignalIds.remove(handledSignalIds.entries.first().key)
            }
        }

        // With sequencing off only duplicate ids are filtered; time checks are skipped.
        if (signalSequenceDisable) {
            return Result(Action.EXECUTE, signalSequenceDisable = true)
        }

        if (operationTime == null || operationTime <= 0L) {
            return Result(Action.EXECUTE, Anomaly.MISSING_OPERATION_TIME)
        }

        val last = lastHandledOperationTime
        if (last != null) {
            // Watermark 2000, operationTime 1500 and serverNow 3000 drop the signal with delayMs
            // 1500.
            if (operationTime < last) {
                return Result(
                    Action.DROP,
                    Anomaly.OUT_OF_ORDER,
                    delayMs = serverNow?.let { it - operationTime }
                )
            }
            // Runs without a watermark update, which would leave it unchanged anyway.
            if (operationTime == last) {
                return Result(Action.EXECUTE, Anomaly.SAME_OPERATION_TIME)
            }
        }

        // Without server time the signal still runs but cannot advance the watermark.
        if (serverNow == null) {
            return Result(Action.EXECUTE, Anomaly.TIME_SYNC_FAILED, requestTimeSync = true)
        }

        val delay = serverNow - operationTime
        return when {
            // With tolerance 5000 and serverNow 10000, operationTime 16000 gives delay -6000 and
            // is flagged here; 14000 gives -4000 and takes the normal branch.
            delay < -clockAheadToleranceMs -> Result(
                Action.EXECUTE,
                Anomaly.CLOCK_AHEAD,
                requestTimeSync = true,
                delayMs = delay
            )

            delay > delayThresholdMs -> Result(
                Action.EXECUTE,
                Anomaly.DELAYED,
                updateWatermarkAfterExecution = true,
                delayMs = delay
            )

            else -> Result(
                Action.EXECUTE,
                updateWatermarkAfterExecution = true,
                delayMs = delay
            )
        }
    }

    @Synchronized
    fun releaseForRetry(signalId: String?) {
        if (!signalId.isNullOrBlank()) handledSignalIds.remove(signalId)
    }

    @Synchronized
    fun markHandled(operationTime: Long) {
        val last = lastHandledOperationTime
        if (last == null || operationTime > last) {
            lastHandledOperationTime = operationTime
        }
    }

    @Synchronized
    fun clearOperationTimeWatermark() {
        lastHandledOperationTime = null
    }

    @Synchronized
    fun lastHandledOperationTime(): Long? = lastHandledOperationTime

    @Synchronized
    fun clear() {
        handledSignalIds.clear()
        lastHandledOperationTime = null
    }

    enum class Action {
        EXECUTE,
        DROP,
        NOT_READY
    }

    enum class Anomaly {
        DUPLICATE_SIGNAL,
        OUT_OF_ORDER,
        SAME_OPERATION_TIME,
        DELAYED,
        CLOCK_AHEAD,
        MISSING_OPERATION_TIME,
        TIME_SYNC_FAILED
    }

    data class Result(
        val action: Action,
        val anomaly: Anomaly? = null,
        val updateWatermarkAfterExecution: Boolean = false,
        val requestTimeSync: Boolean = false,
        val delayMs: Long? = null,
        val signalSequenceDisable: Boolean = false
    )
}
