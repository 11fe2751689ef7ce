/*
 * Receives calls from page JavaScript in a WebView through @JavascriptInterface methods and
 * forwards each to the TkJSInterface set by setWBCallBack, dropping calls while none is set. Only
 * iframeToNative filters and rewrites its payload: it forwards just pptMediaPlayProgress messages
 * and, while media plays, adds a start timestamp.
 */
package com.lorlavio.android.tkCourseWare

import android.webkit.JavascriptInterface
import org.json.JSONObject

class TkH5Bridge {
    private var callBack: TkJSInterface? = null

    private var pubmsg50: Long = 0

    /**
     * Returns this so the setter can be chained after construction.
     */
    fun setWBCallBack(wbCallBack: TkJSInterface?): TkH5Bridge {
        this.callBack = wbCallBack
        return this
    }

    @JavascriptInterface
    fun pubMsg(js: String) {

        if (callBack != null) {
            callBack!!.pubMsg(js)
        }
    }


    @JavascriptInterface
    fun onPageFinished(temp: String?) {
        // The temp argument is not passed on.
        if (callBack != null) {
            callBack!!.onPageFinished()
        }
    }

    @JavascriptInterface
    fun iframeToNative(param: String?) {
        if (param != null) {


            // Iframe messages without this text are not forwarded at all.
            if (param.contains("pptMediaPlayProgress")) {
                val obj = JSONObject(param)
                if (obj.optJSONObject("data") != null && obj.optJSONObject("data")
                        .optBoolean("isPlay")
                ) {
                    // currentTime is in seconds
                    val time =
                        System.currentTimeMillis() - (obj.optJSONObject("data").optDouble("currentTime") * 1000).toLong();
                    obj.optJSONObject("data").put("time", time);
                }


                if (callBack != null) {
                    callBack!!.iframeToNative(obj.toString())
                }
            }
        }
    }


    @JavascriptInterface
    fun docLoadFail(url: String?) {
        if (callBack != null) {
            callBack!!.docLoadFail(url)
        }
    }

    @JavascriptInterface
    fun docLoadSuccess(success: String?) {
        if (callBack != null) {
            callBack!!.docLoadSuccess(success)
        }
    }


    @JavascriptInterface
    fun printLogMessage(msg: String?) {
        if (callBack != null) {
            callBack!!.printLogMessage(msg)
        }
    }

    @JavascriptInterface
    fun changePage(changeData: String?) {
        if (callBack != null) {
            callBack!!.changePage(changeData)
        }
    }
}
