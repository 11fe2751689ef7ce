/*
 * Turns an operation-time guard decision into an outcome. NOT_READY does nothing and DROP only
 * advances the polling cursor. Any other action runs the business block, releasing the signal for
 * retry on failure, or marking it handled and advancing the cursor on success.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

internal class Cmd9SignalExecutor(
    private val guard: Cmd9OperationTimeGuard,
    private val updatePollingCursor: (Long) -> Unit
) {
    fun execute(
        decision: Cmd9OperationTimeGuard.Result,
        signalId: String?,
        operationTime: Long?,
        createTime: Long?,
        business: () -> Unit
    ): Result<Unit> {
        return when (decision.action) {
            Cmd9OperationTimeGuard.Action.NOT_READY -> Result.success(Unit)
            Cmd9OperationTimeGuard.Action.DROP -> {
                createTime?.let(updatePollingCursor)
                Result.success(Unit)
            }
            else -> {
                val result = runCatching(business)
                if (result.isFailure) {
                    guard.releaseForRetry(signalId)
                    // The cursor is not advanced on failure, so the signal is not skipped.
                    return result
                }
                if (decision.updateWatermarkAfterExecution) {
                    operationTime?.let(guard::markHandled)
                }
                createTime?.let(updatePollingCursor)
                result
            }
        }
    }
}
