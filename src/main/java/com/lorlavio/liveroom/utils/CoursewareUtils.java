package com.lorlavio.liveroom.utils;

import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;

public class CoursewareUtils {
    /**
     * True only when content is present, its type is not "1", and the courseware at its index is
     * missing or has no type. Null content and type "1" always count as available.
     */
    public static boolean isCmd9CoursewareUnavailable(CmdMessage9Content content, CoursewareInfo coursewareInfo) {
        if(content != null && !"1".equals(content.getType())){
            Courseware courseware = getCourseware(coursewareInfo, content.getCourseIndex());
            return courseware == null || courseware.getType() == null;
        }
        return false;
    }

    public static Courseware getCourseware(CoursewareInfo coursewareInfo, long courseWareId){
        if(coursewareInfo == null || coursewareInfo.getCourseWareList() == null || coursewareInfo.getCourseWareList().size() == 0)
            return null;
        for(Courseware item : coursewareInfo.getCourseWareList()){
            // The id is narrowed to int before it is compared with the long argument, so only
            // arguments within int range can match. An entry without an id never matches.
            if(item.getCoursewareId() != null && item.getCoursewareId().intValue() == courseWareId)
                return item;
        }
        return null;
    }
    /**
     * Returns -1 when there is no courseware or no id.
     */
    public static int getCourseWareId(Courseware courseware) {
        if (courseware == null || courseware.getCoursewareId() == null) {
            return -1;
        }
        return courseware.getCoursewareId();
    }
}
