package com.lorlavio.liveroom.activity.main.signal.cmd9

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

/**
 * Generates strictly increasing outgoing operation times that are never
 * below the given server time.
 */
class Cmd9OperationTimeGenerator {
    /**
     * The single watermark shared by next and remember; each changes it in a compare-and-set loop
     * that retries when another thread got there first.
     */
    private val lastGenerated = AtomicLong(0L)

    fun next(serverNow: Long): Long {
        while (true) {
            val current = lastGenerated.get()
            // Saturates instead of overflowing; with last 1000 and serverNow 900 the result is
            // 1001.
            val minimumNext = if (current == Long.MAX_VALUE) Long.MAX_VALUE else current + 1L
            val next = max(serverNow, minimumNext)
            if (lastGenerated.compareAndSet(current, next)) return next
        }
    }

    /**
     * Only raises the watermark, so a later next returns above this time.
     */
    fun remember(operationTime: Long) {
        while (true) {
            val current = lastGenerated.get()
            if (operationTime <= current) return
            if (lastGenerated.compareAndSet(current, operationTime)) return
        }
    }

    fun clear() {
        lastGenerated.set(0L)
    }
}
