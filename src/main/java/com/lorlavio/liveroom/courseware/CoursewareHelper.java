package com.lorlavio.liveroom.courseware;

import com.alibaba.fastjson.JSON;
import com.lorlavio.android.courseware.CoursewareView;
import com.lorlavio.android.courseware.config.CoursewareType;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands for the Unity courseware page, sent like the other courseware commands as a JSON
 * message with its "method".
 */
public class CoursewareHelper {

    /**
     * Asks the Unity page to load the Unity courseware(s) named by remark ahead of showing them.
     */
    public static void preloadUnity(CoursewareView coursewareView, String remark) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "unity_preload");
        map.put("data", remark);
        coursewareView.execute(JSON.toJSONString(map), CoursewareType.Unity);
    }

    /**
     * Tells the Unity page to show the courseware remark for the given page.
     */
    public static void updateUnityPage(CoursewareView coursewareView, String remark, int page) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", remark);
        data.put("page", page);
        Map<String, Object> map = new HashMap<>();
        map.put("method", "unity_updatePage");
        map.put("data", data);
        coursewareView.execute(JSON.toJSONString(map), CoursewareType.Unity);
    }
}
