// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the SDK's log, written to the Android log.
package im.zego.zegodocs.sdk.utils.log

import android.util.Log

object ZegoLogger {
    const val TAG = "ZegoDocs"

    /**
     * One info line: the log key (KEY_DOCSVIEW, KEY_MEMORY, ...), the method and line that wrote
     * it, the file it is about, and the message.
     */
    @JvmStatic
    fun writeLog(key: String, method: String, line: Int, fileId: String, msg: String) {
        Log.i(TAG, "[$key] $method:$line [$fileId] $msg")
    }
}
