package com.lorlavio.liveroom.activity.main.signal.cmd9

class Cmd9TimeSyncGate(
    private val elapsedRealtime: () -> Long,
    private val retryIntervalMs: () -> Long
) {
    private var syncing = false
    private var destroyed = false
    /**
     * MIN_VALUE marks "no attempt yet", so the first call is never throttled.
     */
    private var lastAttemptElapsedRealtime = Long.MIN_VALUE

    /**
     * Starts a sync unless one is running, the gate is destroyed, or (without [force])
     * the retry interval since the last attempt has not yet elapsed.
     */
    @Synchronized
    fun tryStart(force: Boolean): Boolean {
        if (destroyed || syncing) return false
        val now = elapsedRealtime()
        // force skips only the interval check, not the running or destroyed checks.
        if (!force &&
            lastAttemptElapsedRealtime != Long.MIN_VALUE &&
            now - lastAttemptElapsedRealtime < retryIntervalMs()
        ) {
            return false
        }
        syncing = true
        lastAttemptElapsedRealtime = now
        return true
    }

    @Synchronized
    fun finish() {
        syncing = false
    }

    @Synchronized
    fun destroy() {
        destroyed = true
        syncing = false
    }

    @Synchronized
    fun isDestroyed(): Boolean = destroyed

    @Synchronized
    fun runIfAlive(block: () -> Unit) {
        // block runs under the lock, so destroy() cannot interleave with it.
        if (!destroyed) block()
    }
}
