/*
 * Holds the service hosts, domain and environment name as mutable static fields, plus the fixed
 * SDK version string that crash reports include.
 */
package com.lorlavio.liveroom.config;

public class AppConfig {

    public static String DATA_HOST = "https://datatransfer.tutoring.example";
    public static String DOMAIN = "tutoring.example";
    public static String ENV = "prod";
    public static String API_HOST = "https://classroom.tutoring.example";
    public static String GATEWAY_HOST = "https://classroom-gateway.tutoring.example";
    public static final String SDK_VERSION = "1.8.64";
}
