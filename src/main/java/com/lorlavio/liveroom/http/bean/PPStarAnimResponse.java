package com.lorlavio.liveroom.http.bean;

import java.util.List;

/**
 * A group of star animation resources; each entry has the shape of a theme resource.
 */
public class PPStarAnimResponse {
    public List<PPThemeResponse> resourceList;
}
