package com.lorlavio.android.courseware.listener;

import org.json.JSONObject;

/**
 * What the courseware pages report, on the main thread.
 */
public interface CoursewareListener {

    /**
     * A page event: key is the message's "method", jsonObject the whole message.
     */
    void onCallback(String key, JSONObject jsonObject);

    /**
     * The page has loaded its content; ratio is the content's width-to-height ratio (NaN when
     * the page gives none).
     */
    void onLoadComplete(double ratio);
}
