package com.lorlavio.android.tkCourseWare

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback of a log upload: the answer is discarded and a failed upload is dropped.
 */
class LogNetCall : Callback {
    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
    }
}
