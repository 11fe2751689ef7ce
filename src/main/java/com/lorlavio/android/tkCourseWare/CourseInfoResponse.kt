package com.lorlavio.android.tkCourseWare

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Answer to one getRoomFile request. On the view's UI thread it drops answers to requests that a
 * newer one has replaced (requestId differs from the view's currentRequestId); otherwise it stops
 * the retry timer, keeps the file's info under its fileid and loads the course. A failed or
 * unreadable answer is only logged: the view's timeout retries on the backup host.
 */
class CourseInfoResponse(
    private val requestId: Int,
    private val view: TkWebView,
    private val params: Map<String, Any>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        view.tkLoadChangeListener?.onLogMsg(TkWebView.TAG, "getRoomFile failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { if (it.isSuccessful) it.body?.string() else null }
        if (body == null) {
            view.tkLoadChangeListener?.onLogMsg(TkWebView.TAG, "getRoomFile http ${response.code}")
            return
        }
        val info = try {
            TkCourseInfo.fromJson(JSONObject(body))
        } catch (e: JSONException) {
            view.tkLoadChangeListener?.onLogMsg(TkWebView.TAG, "getRoomFile invalid json: ${e.message}")
            return
        }
        val fileId = params["fileid"]?.toString()
        view.post {
            if (requestId != view.currentRequestId) return@post
            view.timeoutRunnable?.let { view.removeCallbacks(it) }
            if (view.tkCourseInfoMap == null) view.tkCourseInfoMap = HashMap()
            view.tkCourseInfoMap!![fileId.toString()] = info
            view.onLoadCourse(fileId)
        }
    }
}
