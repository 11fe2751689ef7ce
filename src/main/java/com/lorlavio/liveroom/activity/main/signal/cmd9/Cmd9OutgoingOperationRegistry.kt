package com.lorlavio.liveroom.activity.main.signal.cmd9

/**
 * Maps outgoing signal ids to the operation time first assigned, so resending a signal reuses that
 * time; once more than maxEntries ids are stored, the earliest inserted are removed.
 */
class Cmd9OutgoingOperationRegistry(
    private val maxEntries: Int = 512
) {
    private val operationTimes = LinkedHashMap<String, Long>()

    @Synchronized
    fun getOrCreate(signalId: String, create: () -> Long?): Long? {
        operationTimes[signalId]?.let { return it }
        // Nothing is stored for null (no server time yet), so a later call can create one.
        val operationTime = create() ?: return null
        operationTimes[signalId] = operationTime
        trimToSize()
        return operationTime
    }

    @Synchronized
    fun remember(signalId: String, operationTime: Long): Long? {
        operationTimes[signalId]?.let { return it }
        operationTimes[signalId] = operationTime
        trimToSize()
        return operationTime
    }

    @Synchronized
    fun clear() {
        operationTimes.clear()
    }

    private fun trimToSize() {
        while (operationTimes.size > maxEntries) {
            operationTimes.remove(operationTimes.entries.first().key)
        }
    }
}
