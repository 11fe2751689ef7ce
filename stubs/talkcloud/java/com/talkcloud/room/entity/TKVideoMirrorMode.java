// Stand-in for the TalkCloud classroom SDK (com.talkcloud): the local video mirror setting.
package com.talkcloud.room.entity;

public enum TKVideoMirrorMode {
    TKVideoMirrorModeEnable,
    TKVideoMirrorModeDisabled
}
