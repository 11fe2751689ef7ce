package com.lorlavio.liveroom.http.bean;

/**
 * Signed url a file is PUT to.
 */
public class PPUploadUrlResponse {
    public String signUrl;
}
