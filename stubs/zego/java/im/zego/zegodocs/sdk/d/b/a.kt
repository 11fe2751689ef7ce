// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the SDK's internal log calls (info and error lines).
package im.zego.zegodocs.sdk.d.b

import android.util.Log
import im.zego.zegodocs.sdk.utils.log.ZegoLogger

object a {
    /**
     * Info line, through ZegoLogger.
     */
    @JvmStatic
    fun c(key: String, method: String, line: Int, fileId: String, msg: String) {
        ZegoLogger.writeLog(key, method, line, fileId, msg)
    }

    /**
     * Error line, in ZegoLogger's format.
     */
    @JvmStatic
    fun b(key: String, method: String, line: Int, fileId: String, msg: String) {
        Log.e(ZegoLogger.TAG, "[$key] $method:$line [$fileId] $msg")
    }
}
