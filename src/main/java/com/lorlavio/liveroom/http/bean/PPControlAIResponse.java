package com.lorlavio.liveroom.http.bean;

/**
 * Reply of the AI conversation control call. No caller reads its fields yet.
 */
public class PPControlAIResponse {
}
