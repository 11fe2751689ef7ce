package com.lorlavio.android.tkCourseWare

import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Answer to the reachability probe of the primary api host: a successful HTTP answer means the
 * host is available, anything else (an error status or a failed call) that it is not. hasResult is
 * shared with the view's probe timeout, so onResult runs once, on the view's UI thread, and only
 * while requestId is still the view's current request.
 */
class ProbeNetworkCallback(
    private val hasResult: Ref.BooleanRef,
    private val requestId: Int,
    private val view: TkWebView,
    private val onResult: (Boolean) -> Unit
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        deliver(false)
    }

    override fun onResponse(call: Call, response: Response) {
        val available = response.use { it.isSuccessful }
        deliver(available)
    }

    private fun deliver(available: Boolean) {
        view.post {
            if (!hasResult.element && requestId == view.currentRequestId) {
                hasResult.element = true
                view.probeTimeoutRunnable?.let { view.removeCallbacks(it) }
                onResult(available)
            }
        }
    }
}
