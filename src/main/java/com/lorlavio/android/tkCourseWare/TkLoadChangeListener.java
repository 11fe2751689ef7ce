package com.lorlavio.android.tkCourseWare;

import android.util.Log;

import java.util.Map;

/**
 * What TkWebView reports about the TalkCloud courseware it shows. TkWebView posts the load, page
 * and animation callbacks to its UI thread; onLogMsg is called on whichever thread logs.
 */
public interface TkLoadChangeListener {

    /**
     * Hands the listener the tracking extras and the courseware the next load belongs to.
     */
    void setData(Map<String, Object> trackerExtras, Object courseware);

    /**
     * 课件加载成功
     */
    void onLoadSuccess();

    /**
     * 课件加载失败（所有 CDN 都失败后）
     */
    void onLoadFail(String desc);

    /**
     * 本端点击课件翻页或走步（页码、步骤由课件给出）
     */
    void onChangePageCallBack(int pageIndex, int step);

    /**
     * 课件已翻到 index 页
     */
    void onChangePageSuccess(int index);

    /**
     * 课件动画或媒体进度消息
     */
    void onPPTAnimCallBack(String resultJson);

    /**
     * Writes the line to the Android log under the given tag.
     */
    default void onLogMsg(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }
}
