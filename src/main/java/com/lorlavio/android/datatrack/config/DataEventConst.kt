/*
 * Defines the event name strings used for data tracking, with one compile-time constant per event.
 * Most steps come as a start event followed by an _OK or _FAIL outcome, e.g. AV_INIT, AV_INIT_OK,
 * AV_INIT_FAIL. A few constant names differ from their values. It is the value, not the name, that
 * matches the entries in Const.MODULES_EVENTS.
 */
package com.lorlavio.android.datatrack.config

/**
 * Every member is const val, so Kotlin inlines the string into each caller at compile time, and a
 * changed value takes effect only in code recompiled against it.
 */
object DataEventConst {
    const val ROOM_ENTER = "ROOM_ENTER"
    const val ROOM_ENTER_REQ = "ROOM_ENTER_REQ"
    const val ROOM_ENTER_REQ_OK = "ROOM_ENTER_REQ_OK"
    const val ROOM_ENTER_REQ_FAIL = "ROOM_ENTER_REQ_FAIL"
    const val AV_INIT = "AV_INIT"
    const val AV_INIT_OK = "AV_INIT_OK"
    const val AV_INIT_FAIL = "AV_INIT_FAIL"
    const val AV_CHANNEL_JOIN = "AV_CHANNEL_JOIN"
    const val AV_CHANNEL_JOIN_OK = "AV_CHANNEL_JOIN_OK"
    /**
     * The value is AV_AV_CHANNEL_JOIN_SUCCESS, the string listed in the AV module set, and it is a
     * separate event from AV_CHANNEL_JOIN_OK.
     */
    const val AV_CHANNEL_JOIN_SUCCESS = "AV_AV_CHANNEL_JOIN_SUCCESS"
    const val AV_CHANNEL_JOIN_FAIL = "AV_CHANNEL_JOIN_FAIL"
    const val AV_STREAM_PUSH = "AV_STREAM_PUSH"
    const val AV_STREAM_PUSH_OK = "AV_STREAM_PUSH_OK"
    const val AV_STREAM_PUSH_FAIL = "AV_STREAM_PUSH_FAIL"
    const val AV_STREAM_SUB = "AV_STREAM_SUB"
    const val AV_STREAM_SUB_OK = "AV_STREAM_SUB_OK"
    const val AV_STREAM_SUB_FAIL = "AV_STREAM_SUB_FAIL"
    const val AV_STREAM_PULL = "AV_STREAM_PULL"
    const val AV_STREAM_PULL_OK = "AV_STREAM_PULL_OK"
    const val AV_STREAM_PULL_FAIL = "AV_STREAM_PULL_FAIL"
    const val AV_FIRST_FPS_ELAPSED = "AV_FIRST_FPS_ELAPSED"
    /**
     * The value has a single N, unlike SIGNAL_CONN_OK and SIGNAL_CONN_FAIL below, and all three
     * appear in that form in the SIGNAL module set.
     */
    const val SIGNAL_CON = "SIGNAL_CON"
    const val SIGNAL_CONN_OK = "SIGNAL_CONN_OK"
    const val SIGNAL_CONN_FAIL = "SIGNAL_CONN_FAIL"
    const val SIGNAL_DISCONN = "SIGNAL_DISCONN"
    const val SIGNAL_SUB = "SIGNAL_SUB"
    const val SIGNAL_SUB_OK = "SIGNAL_SUB_OK"
    const val SIGNAL_SUB_FAIL = "SIGNAL_SUB_FAIL"
    const val SIGNAL_MSG_ANOMALY = "SIGNAL_MSG_ANOMALY"
    const val CMD16_SCREENSHOT_UPLOAD_RESULT = "CMD16_SCREENSHOT_UPLOAD_RESULT"
    const val CLASSROOM_SCREENSHOT_UPLOAD_RESULT = "CLASSROOM_SCREENSHOT_UPLOAD_RESULT"
    const val SIGNAL_RTM_SIG_NUM_GAP = "SIGNAL_RTM_SIG_NUM_GAP"
    const val SIGNAL_RTM_SIG_NUM_EXPIRED = "SIGNAL_RTM_SIG_NUM_EXPIRED"
    const val DEVICE_NETWORK_QUALITY = "DEVICE_NETWORK_QUALITY"
    const val CLICK_THEME_SKINS = "CLICK_THEME_SKINS"
    const val CLICK_THEME_SKINS_STYLE = "CLICK_THEME_SKINS_STYLE"
    /**
     * The name and value differ: the string is BACKGROUD, which is how it appears in the
     * ROOM_ACTION set. The same holds for REFRESH_CLASS, whose value is REFLESH_CLASS.
     */
    const val BACKGROUND = "BACKGROUD"
    const val FRONT = "FRONT"
    const val EXIT_CLASS = "EXIT_CLASS"
    const val EXIT_CLASS_FAIL = "EXIT_CLASS_FAIL"
    const val REFRESH_CLASS = "REFLESH_CLASS"
    const val COURSEWARE_REQ = "COURSEWARE_REQ"
    const val COURSEWARE_REQ_OK = "COURSEWARE_REQ_OK"
    const val COURSEWARE_REQ_FAIL = "COURSEWARE_REQ_FAIL"
    const val COURSEWARE_LOAD = "COURSEWARE_LOAD"
    const val COURSEWARE_LOAD_OK = "COURSEWARE_LOAD_OK"
    const val COURSEWARE_LOAD_FAIL = "COURSEWARE_LOAD_FAIL"
    const val COURSEWARE_COCOS_PRELOAD = "COURSEWARE_COCOS_PRELOAD"
    const val COURSEWARE_COCOS_PRELOAD_OK = "COURSEWARE_COCOS_PRELOAD_OK"
    const val COURSEWARE_COCOS_PRELOAD_FAIL = "COURSEWARE_COCOS_PRELOAD_FAIL"
    const val COURSEWARE_COCOS_PRELOAD_CANCEL = "COURSEWARE_COCOS_PRELOAD_CANCEL"
    const val COURSEWARE_RELOAD_MANUAL = "COURSEWARE_RELOAD_MANUAL" // 手动重加载
    const val COURSEWARE_SWITCH = "COURSEWARE_SWITCH" // 课件切换
    /**
     * The value is COURSEWARE_TRUN_PAGE, which matches the COURSEWARE set in Const rather than the
     * constant name.
     */
    const val COURSEWARE_TURN_PAGE = "COURSEWARE_TRUN_PAGE" // 课件翻页
    const val COURSEWARE_ACTION_CALLBACK = "COURSEWARE_ACTION_CALLBACK"
    const val COURSEWARE_MEDIA_CATON = "COURSEWARE_MEDIA_CATON" // 课件音视频卡顿
    const val COURSEWARE_SDK_INIT = "COURSEWARE_SDK_INIT"
    const val COURSEWARE_SDK_INIT_OK = "COURSEWARE_SDK_INIT_OK"
    const val COURSEWARE_SDK_INIT_FAIL = "COURSEWARE_SDK_INIT_FAIL"
    const val COURSEWARE_TALK_LOG = "COURSEWARE_TALK_LOG"
    const val ROOM_ENTER_FINAL_SUCCESS = "ROOM_ENTER_FINAL_SUCCESS"
    const val ROOM_ENTER_FINAL_FAIL = "ROOM_ENTER_FINAL_FAIL"
    const val API_ERROR = "API_ERROR"
    const val ROOM_ENTER_FAIL_ALERT = "ROOM_ENTER_FAIL_ALERT"
    const val COLLECTING_QOE = "COLLECTING_QOE"
    const val SEND_SIGNAL = "SEND_SIGNAL"
    const val RECEIVE_SIGNAL = "RECEIVE_SIGNAL"
}
