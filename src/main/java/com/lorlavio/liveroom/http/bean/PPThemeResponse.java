package com.lorlavio.liveroom.http.bean;

/**
 * One theme resource. useStatus 1 marks the theme in use; path is the url of its zip.
 */
public class PPThemeResponse {
    public String resourceId;

    public int useStatus;

    public String path;

    public PPThemeResponse() {
    }

    public PPThemeResponse(String resourceId, int useStatus) {
        this.resourceId = resourceId;
        this.useStatus = useStatus;
    }
}
