package com.lorlavio.liveroom.http.bean;

/**
 * Reply of the entry-state report. No caller reads its fields yet.
 */
public class PPInitStateResponse {
}
