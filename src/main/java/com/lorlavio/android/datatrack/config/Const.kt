/*
 * Holds the tracking configuration: an upload host that callers may replace at runtime, the local
 * database name and version, and two lookup tables. The tables chain together. A category key in
 * CATEGORIES_MODULES gives a set of module names, and each of those seven names is a key in
 * MODULES_EVENTS whose set lists the event strings of that module.
 */
package com.lorlavio.android.datatrack.config

import kotlin.jvm.JvmStatic

object Const {
    /**
     * A var rather than a const, so its value is read at each use and a call to setDataHost
     * changes what later reads see.
     */
    var DATA_HOST = "https://datatransfer.example"

    /**
     * Lets Java code call Const.setDataHost(...) directly instead of going through Const.INSTANCE.
     */
    @JvmStatic
    fun setDataHost(host: String) {
        DATA_HOST = host
    }
    const val DB_VERSION = 1
    const val DB_NAME = "lorlavio_data_track"

    /**
     * Only one category, room_event, is defined, so a lookup with any other key returns null from
     * the map.
     */
    val CATEGORIES_MODULES = mapOf(
        "room_event" to hashSetOf("DEVICE_DETECTION", "ROOM_ACTION", "AV", "COURSEWARE", "SIGNAL", "QOE", "SIGNAL_MSG"),
    )


    /**
     * The sets hold the raw string values, so spellings follow DataEventConst's values rather than
     * its constant names, e.g. BACKGROUD and REFLESH_CLASS.
     */
    val MODULES_EVENTS = mapOf(
        "DEVICE_DETECTION" to hashSetOf("DEVICE_NETWORK_QUALITY"),
        "ROOM_ACTION" to hashSetOf(
            "ROOM_ENTER",
            "ROOM_ENTER_REQ",
            "ROOM_ENTER_REQ_OK",
            "ROOM_ENTER_REQ_FAIL",
            "BACKGROUD",
            "FRONT",
            "EXIT_CLASS",
            "EXIT_CLASS_FAIL",
            "REFLESH_CLASS",
            "ROOM_ENTER_FAIL_ALERT",
            "ROOM_ENTER_FINAL_FAIL",
            "ROOM_ENTER_FINAL_SUCCESS",
            "API_ERROR"
        ),
        "AV" to hashSetOf(
            "AV_INIT",
            "AV_INIT_OK",
            "AV_INIT_FAIL",
            "AV_CHANNEL_JOIN",
            "AV_CHANNEL_JOIN_OK",
            "AV_AV_CHANNEL_JOIN_SUCCESS",
            "AV_CHANNEL_JOIN_FAIL",
            "AV_STREAM_PUSH",
            "AV_STREAM_PUSH_OK",
            "AV_STREAM_PUSH_FAIL",
            "AV_STREAM_SUB",
            "AV_STREAM_SUB_OK",
            "AV_STREAM_SUB_FAIL",
            "AV_STREAM_PULL",
            "AV_STREAM_PULL_OK",
            "AV_STREAM_PULL_FAIL",
            "AV_FIRST_FPS_ELAPSED"
        ),
        "SIGNAL" to hashSetOf(
            "SIGNAL_CON",
            "SIGNAL_CONN_OK",
            "SIGNAL_CONN_FAIL",
            "SIGNAL_SUB",
            "SIGNAL_SUB_OK",
            "SIGNAL_SUB_FAIL",
            "SIGNAL_RTM_SIG_NUM_GAP",
            "SIGNAL_RTM_SIG_NUM_EXPIRED",
            "SIGNAL_MSG_ANOMALY",
            "CMD16_SCREENSHOT_UPLOAD_RESULT",
            "CLASSROOM_SCREENSHOT_UPLOAD_RESULT"
        ),
        "COURSEWARE" to hashSetOf(
            "COURSEWARE_REQ",
            "COURSEWARE_REQ_OK",
            "COURSEWARE_REQ_FAIL",
            "COURSEWARE_LOAD",
            "COURSEWARE_LOAD_OK",
            "COURSEWARE_LOAD_FAIL",
            "COURSEWARE_COCOS_PRELOAD",
            "COURSEWARE_COCOS_PRELOAD_OK",
            "COURSEWARE_COCOS_PRELOAD_FAIL",
            "COURSEWARE_COCOS_PRELOAD_CANCEL",
            "COURSEWARE_RELOAD_MANUAL",
            "COURSEWARE_SWITCH",
            "COURSEWARE_TRUN_PAGE",
            "COURSEWARE_ACTION_CALLBACK",
            "COURSEWARE_MEDIA_CATON",
            "COURSEWARE_SDK_INIT",
            "COURSEWARE_SDK_INIT_OK",
            "COURSEWARE_SDK_INIT_FAIL"
        ),
        "QOE" to hashSetOf("COLLECTING_QOE"),
        "SIGNAL_MSG" to hashSetOf(
            "SEND_SIGNAL",
            "RECEIVE_SIGNAL"
        )
    )


}
