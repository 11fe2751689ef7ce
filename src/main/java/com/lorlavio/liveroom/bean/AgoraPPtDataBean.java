package com.lorlavio.liveroom.bean;

import java.util.Map;

/**
 * A tracking event raised by the agora ppt courseware.
 */
public class AgoraPPtDataBean {
    public String event;

    public String module;

    public Map<String, Object> extra;
}
