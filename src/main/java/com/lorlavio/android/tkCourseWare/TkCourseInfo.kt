package com.lorlavio.android.tkCourseWare

import org.json.JSONObject

/**
 * A TalkCloud file as the room-file answer describes it: the document CDNs to try in order, the
 * file's path on them and its extension settings. successCdn is kept locally: the CDN the file
 * last loaded from.
 */
data class TkCourseInfo(
    val doccdnList: List<String>? = null,
    val swfpath: String? = null,
    val extension: Extension? = null,
    var successCdn: String? = null
) {
    data class Extension(
        /**
         * Seconds between the page's resource reports.
         */
        val interval: Int? = null
    )

    companion object {
        /**
         * Reads the fields named as in the JSON; absent ones stay null.
         */
        fun fromJson(json: JSONObject): TkCourseInfo {
            val cdns = json.optJSONArray("doccdnList")?.let { array ->
                (0 until array.length()).mapNotNull { array.optString(it, null) }
            }
            val extension = json.optJSONObject("extension")?.let {
                Extension(if (it.has("interval")) it.optInt("interval") else null)
            }
            return TkCourseInfo(
                doccdnList = cdns,
                swfpath = if (json.isNull("swfpath")) null else json.optString("swfpath"),
                extension = extension
            )
        }
    }
}
