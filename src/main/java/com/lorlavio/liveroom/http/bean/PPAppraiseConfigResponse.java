package com.lorlavio.liveroom.http.bean;

import java.util.Map;

/**
 * Rating config. config is a JSON array of AppraiseOption; files maps a fileId to its image url.
 */
public class PPAppraiseConfigResponse {
    public String config;

    public Map<String, String> files;
}
