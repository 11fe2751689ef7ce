/*
 * Each public call builds its line, timestamp included, on the calling thread. It then hands the
 * change to post(), which applies it and calls render() in one main-thread task, so status, events
 * and the overlay are only touched there and in call order. render() rebuilds every text view from
 * status and events, rechecking the top activity and the setting each time, and moves the overlay
 * when the top activity has changed. Only post() calls render(), so lines kept while the setting
 * was off appear with the next call after it is turned on.
 */
package com.lorlavio.liveroom.activity.main

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.lorlavio.liveroom.Cmd9SignalDebugSettings
import com.lorlavio.liveroom.activity.main.signal.cmd9.Cmd9OperationTimeGuard
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage
import com.lorlavio.liveroom.socket.receive.CmdMessage9
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The cmd9 debug overlay of the classroom: while Cmd9SignalDebugSettings is on, a small list of
 * text lines sits over the top-right corner of the current activity's content. The first line is
 * the state of the cmd9 handling (waiting for signals, or the last decision); below it the newest
 * events come first: decisions (EXECUTE / DROP / NOT_READY with operationTime, watermark and
 * delay), processing and message-type errors, anomaly reports and SDK page-turn callbacks. It
 * does not take touches. The calls may come from any thread; the overlay is changed on the main
 * thread. With the setting off nothing is shown, but the recent events are still kept, so turning
 * it on shows them.
 */
class ClassroomDebugPanel {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SimpleDateFormat is not thread-safe; now() locks on it because callers may be on any thread.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    /** Only touched on the main thread. */
    private var status: Line? = null
    /**
     * Newest first, at most MAX_EVENTS lines; only touched on the main thread.
     */
    private val events = ArrayDeque<Line>()
    private var overlay: LinearLayout? = null
    /**
     * Held weakly so the overlay does not keep a closed activity reachable; used only to tell
     * whether the top activity is still the one holding the overlay.
     */
    private var overlayActivity: WeakReference<Activity>? = null

    private class Line(val text: String, val color: Int)

    fun showWaiting() {
        val line = Line("${now()} cmd9: waiting for signals", COLOR_STATUS)
        /**
         * Only the status line changes; no event is added.
         */
        post { status = line }
    }

    fun showDecision(
        msg: CmdMessage9,
        result: Cmd9OperationTimeGuard.Result,
        operationTime: Long?,
        lastHandledOperationTime: Long?,
        isHistory: Boolean,
    ) {
        val text = buildString {
            append(now()).append(' ')
            if (isHistory) append("[history] ")
            append(result.action.name)
            result.anomaly?.let { append(' ').append(it.name) }
            append(" sig=").append(msg.signalId)
            // A null operationTime or lastHandledOperationTime is appended as the text null.
            append(" op=").append(operationTime)
            append(" last=").append(lastHandledOperationTime)
            result.delayMs?.let { append(" delay=").append(it).append("ms") }
        }
        // EXECUTE and NOT_READY get their own colours; every other action is drawn grey.
        val color = when (result.action) {
            Cmd9OperationTimeGuard.Action.EXECUTE -> COLOR_EXECUTE
            Cmd9OperationTimeGuard.Action.NOT_READY -> COLOR_NOT_READY
            else -> COLOR_DROP
        }
        val line = Line(text, color)
        val statusLine = Line("${now()} cmd9: last ${result.action.name} sig=${msg.signalId}", COLOR_STATUS)
        // Both changes go in one task, so a single render shows the new status together with its
        // event.
        post {
            status = statusLine
            addEvent(line)
        }
    }

    fun showProcessError(msg: CmdMessage9, throwable: Throwable) {
        val line = Line(
            "${now()} ERROR sig=${msg.signalId} ${throwable.javaClass.simpleName}: ${throwable.message}",
            COLOR_ERROR
        )
        post { addEvent(line) }
    }

    fun showMessageTypeError(msg: BaseReceiveMessage) {
        val line = Line(
            "${now()} TYPE ERROR cmd=${msg.cmd} ${msg.javaClass.simpleName} sig=${msg.signalId}",
            COLOR_ERROR
        )
        post { addEvent(line) }
    }

    fun showAnomalyReport(reason: String, attributes: Map<String, Any?>) {
        val text = buildString {
            append(now()).append(" ANOMALY ").append(reason)
            // Only these keys, in this order, are shown; missing or null values are skipped and
            // other attributes are left out.
            for (key in ANOMALY_KEYS) {
                attributes[key]?.let { append(' ').append(key).append('=').append(it) }
            }
        }
        val line = Line(text, COLOR_ANOMALY)
        post { addEvent(line) }
    }

    fun showSdkTurnPageCallback(
        provider: String,
        success: Boolean,
        content: CmdMessage9Content,
        extras: Map<String, Any?>,
    ) {
        val text = buildString {
            append(now()).append(" SDK ").append(provider).append(if (success) " ok" else " fail")
            append(" course=").append(content.courseIndex)
            append(" page=").append(content.pageIndex)
            append(" sig=").append(content.signalId)
            // Extras are appended as the map's own text form.
            if (extras.isNotEmpty()) append(' ').append(extras)
        }
        val line = Line(text, if (success) COLOR_SDK else COLOR_ERROR)
        post { addEvent(line) }
    }

    /**
     * Forgets the events and takes the overlay off the screen.
     */
    fun clear() {
        // After this, render() finds nothing to show and calls detach() again, which does nothing
        // more since overlay is already null.
        post {
            status = null
            events.clear()
            detach()
        }
    }

    private fun addEvent(line: Line) {
        events.addFirst(line)
        // Drops the oldest from the end; the 13th event pushes out the first one kept.
        while (events.size > MAX_EVENTS) {
            events.removeLast()
        }
    }

    /** Runs the change on the main thread, then shows the lines. */
    private fun post(change: () -> Unit) {
        mainHandler.post {
            change()
            render()
        }
    }

    private fun render() {
        val activity = ActivityUtils.getTopActivity()
        // The overlay is removed when there is no activity, the setting is off, or there is
        // nothing to show; the lines themselves are kept.
        if (activity == null || !Cmd9SignalDebugSettings.isEnabled(activity)
            || (status == null && events.isEmpty())
        ) {
            detach()
            return
        }
        // Without a content view no overlay is shown this time; the next post tries again.
        val view = overlayFor(activity) ?: return
        view.removeAllViews()
        status?.let { view.addView(lineView(activity, it)) }
        for (line in events) {
            view.addView(lineView(activity, line))
        }
    }

    private fun overlayFor(activity: Activity): LinearLayout? {
        val current = overlay
        // Reused only while it is still attached to the same top activity; otherwise it is removed
        // and a new one is built in the current activity's content.
        if (current != null && overlayActivity?.get() === activity && current.parent != null) {
            return current
        }
        detach()
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return null
        val view = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(COLOR_BACKGROUND)
            val padding = dp(activity, 4)
            setPadding(padding, padding, padding, padding)
            isClickable = false
            isFocusable = false
        }
        // 320 dp wide, as high as its lines, pinned to the top-end corner and drawn over the
        // existing content.
        content.addView(
            view,
            FrameLayout.LayoutParams(
                dp(activity, 320),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            )
        )
        overlay = view
        overlayActivity = WeakReference(activity)
        return view
    }

    private fun detach() {
        overlay?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
        overlay = null
        overlayActivity = null
    }

    private fun lineView(activity: Activity, line: Line): TextView =
        TextView(activity).apply {
            text = line.text
            setTextColor(line.color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
            typeface = Typeface.MONOSPACE
        }

    /**
     * Truncates: 4 dp at density 2.625 gives 10.5, so 10 px.
     */
    private fun dp(activity: Activity, value: Int): Int =
        (value * activity.resources.displayMetrics.density).toInt()

    private fun now(): String = synchronized(timeFormat) { timeFormat.format(Date()) }

    private companion object {
        /**
         * Number of event lines kept below the status line.
         */
        const val MAX_EVENTS = 12
        val ANOMALY_KEYS = listOf("signalId", "operationTime", "receiveServerTime", "delayMs", "errorType")
        /**
         * Black at alpha 0x99, about 60% opaque.
         */
        val COLOR_BACKGROUND = Color.argb(0x99, 0, 0, 0)
        val COLOR_STATUS = Color.WHITE
        val COLOR_EXECUTE = Color.rgb(0x7C, 0xFC, 0x00)
        val COLOR_NOT_READY = Color.rgb(0xFF, 0xD5, 0x4F)
        val COLOR_DROP = Color.rgb(0xBD, 0xBD, 0xBD)
        val COLOR_ERROR = Color.rgb(0xFF, 0x52, 0x52)
        val COLOR_ANOMALY = Color.rgb(0xFF, 0xAB, 0x40)
        val COLOR_SDK = Color.rgb(0x80, 0xDE, 0xEA)
    }
}
