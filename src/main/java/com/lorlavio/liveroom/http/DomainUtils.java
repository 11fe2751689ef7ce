package com.lorlavio.liveroom.http;

public class DomainUtils {

    /**
     * Keeps the scheme, the first label of the host and the path of url, and puts domain after
     * that label: ("https://classroom-gateway.a.example", "school.test") gives
     * "https://classroom-gateway.school.test". domain may carry a port ("school.test:8443"). A
     * null domain leaves url as it is.
     */
    public static String replaceDomainInUrl(String url, String domain) {
        if (domain == null) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String authority = pathStart < 0 ? url.substring(hostStart) : url.substring(hostStart, pathStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        int dot = authority.indexOf('.');
        String firstLabel = dot < 0 ? authority : authority.substring(0, dot);
        return url.substring(0, hostStart) + firstLabel + "." + domain + path;
    }
}
