/*
 * Declares the callbacks for page turns, PPT switches, page rendering, outgoing messages,
 * courseware load success or failure and log messages, each taking at most one string.
 */
package com.lorlavio.android.tkCourseWare;

public interface TkJSInterface {
    /**
     * 翻页
     */
    void changePage(String params);

    /**
     * PPT切换
     */
    void iframeToNative(String params);

    /**
     * 页面开始渲染
     */
    void onPageFinished();

    /**
     * 需要向TK发送的消息
     */
    void pubMsg(String args);

    /**
     * 动态加载课件成功
     */
    void docLoadSuccess(String canvasUrl);

    /**
     * 动态加载课件失败
     */
    void docLoadFail(String filePath);

    void printLogMessage(String message);
}
