package com.lorlavio.liveroom.http.bean;

/**
 * Reply of the device-url check. No caller reads its fields yet.
 */
public class PPCheckDeviceUrlResponse {
}
