package com.lorlavio.android.courseware.config;

/**
 * The web courseware modes the courseware view can show. None shows nothing.
 */
public enum CoursewareType {
    None,
    Cocos,
    Agora,
    Unity,
    Learnosity
}
