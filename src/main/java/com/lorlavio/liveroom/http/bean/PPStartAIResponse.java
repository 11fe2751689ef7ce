package com.lorlavio.liveroom.http.bean;

/**
 * Reply of the AI conversation start call. No caller reads its fields yet.
 */
public class PPStartAIResponse {
}
