/*
 * Builds a SIGNAL_MSG_ANOMALY event for cmd 9 with fixed params and the caller's extras, and
 * report logs that event through DataTracker.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9

import com.lorlavio.android.datatrack.DataTracker

object Cmd9Telemetry {
    const val PROCESS_ERROR = "PROCESS_ERROR"
    const val MESSAGE_TYPE_ERROR = "MESSAGE_TYPE_ERROR"

    data class Event(
        val name: String,
        val params: Map<String, Any>,
        val extras: Map<String, Any?>
    )

    fun build(reason: String, extras: Map<String, Any?>): Event =
        Event(
            name = "SIGNAL_MSG_ANOMALY",
            params = mutableMapOf(
                "eventFlag" to "1",
                "module" to "SIGNAL",
                "category" to "room_event"
            ),
            extras = extras.toMutableMap().apply {
                /**
                 * These are written after the caller's extras are copied, so they replace any cmd
                 * or reason key the caller supplied; the caller's map itself is left unchanged.
                 */
                put("cmd", 9)
                put("reason", reason)
            }
        )

    fun report(reason: String, extras: Map<String, Any?>) {
        val event = build(reason, extras)
        DataTracker.log(event.name, event.params, event.extras)
    }
}
