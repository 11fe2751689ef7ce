package com.renroren.la_liveroom;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query parameters of a room URL: getLinkedParams cuts out the query, and
 * getUrlParamsToMap turns it into a map.
 */
public class StringFlutterUtils {

    /**
     * The part of url after the first '?', without a '#' fragment: "host/room/1?a=1&b=2" gives
     * "a=1&b=2". A URL without a query gives "".
     */
    public static String getLinkedParams(String url) {
        if (url == null) {
            return "";
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return "";
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        return fragment < 0 ? query : query.substring(0, fragment);
    }

    /**
     * "a=1&b=x%20y&c" gives {a=1, b=x y, c=""}: names and values are URL-decoded, a later
     * repeat of a name replaces the earlier value. An empty query gives an empty map.
     */
    public static Map getUrlParamsToMap(String params) {
        Map<String, String> map = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape is kept as written.
            return text;
        }
    }
}
