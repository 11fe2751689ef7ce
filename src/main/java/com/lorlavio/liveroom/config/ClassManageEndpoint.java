/*
 * Builds the server-time URL by rewriting a classroom API host into its student host. It keeps the
 * original scheme and any explicit port, then appends the fixed time path. Any other host raises
 * IllegalArgumentException.
 */
package com.lorlavio.liveroom.config;

import java.net.URI;

public final class ClassManageEndpoint {

    public static final String TIME_PATH = "/api/classmanage/api/v1/class/manage/server/time/current";

    private ClassManageEndpoint() {
    }

    // Maps a classroom host (or a test[a-d]-classroom host) to the matching student host.
    public static String serverTimeUrl(String apiHost) {
        URI uri = URI.create(apiHost);
        String host = uri.getHost();
        final String studentHost;
        if (host != null && host.startsWith("classroom.")) {
            studentHost = "student." + host.substring("classroom.".length());
        } else if (host != null && host.matches("test[a-d]-classroom\\..+")) {
            // The four-letter "test" prefix is dropped and the variant letter at index 4 is kept.
            // For example, testc-classroom.tutoring.example becomes c-student.tutoring.example,
            // because all four prefixes share the 16-character length of "testb-classroom.".
            studentHost = host.substring(4, 5)
                    + "-student."
                    + host.substring("testb-classroom.".length());
        } else {
            throw new IllegalArgumentException("不支持的校时环境: " + host);
        }
        return uri.getScheme()
                + "://"
                + studentHost
                + (uri.getPort() == -1 ? "" : ":" + uri.getPort())
                + TIME_PATH;
    }
}
