/*
 * Checks that getLinkedParams keeps only the text between '?' and '#', and that getUrlParamsToMap
 * percent-decodes values and maps a key that has no '=' to an empty string.
 */
package com.renroren.la_liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/** The room URL's query parameters, as enterClassRoom puts them under "extension". */
public class StringFlutterUtilsTest {

    @Test
    public void parsesTheQueryParameters() {
        String url = "classroom.school.test/room/10001/live/pass10001?channel=app&name=Sam%20Lee&flag#top";
        assertEquals("channel=app&name=Sam%20Lee&flag", StringFlutterUtils.getLinkedParams(url));

        Map params = StringFlutterUtils.getUrlParamsToMap(StringFlutterUtils.getLinkedParams(url));
        assertEquals(3, params.size());
        assertEquals("app", params.get("channel"));
        assertEquals("Sam Lee", params.get("name"));
        assertEquals("", params.get("flag"));
    }

    @Test
    public void aUrlWithoutQueryGivesNoParameters() {
        String url = "classroom.school.test/room/10001/live/pass10001";
        // Without a '?', the expected query text is the empty string, and the map built from it is
        // empty rather than null.
        assertEquals("", StringFlutterUtils.getLinkedParams(url));
        assertTrue(StringFlutterUtils.getUrlParamsToMap(StringFlutterUtils.getLinkedParams(url)).isEmpty());
    }
}
