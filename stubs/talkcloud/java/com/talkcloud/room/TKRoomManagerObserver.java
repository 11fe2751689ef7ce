// Stand-in for the TalkCloud classroom SDK (com.talkcloud): the room's events, delivered on the
// main thread.
package com.talkcloud.room;

import com.talkcloud.media.entity.RtcStats;
import com.talkcloud.room.entity.RoomUser;
import com.talkcloud.room.entity.TkAudioStatsReport;
import com.talkcloud.room.entity.TkVideoStatsReport;

import org.json.JSONObject;

import java.util.Map;

public interface TKRoomManagerObserver {

    void onRoomJoined();

    void onRoomLeaved();

    void onError(int code, String msg);

    void onWarning(int code);

    void onConnectionLost();

    void onKickout(RoomUser user, String operatorId, int reason, String message, boolean inList);

    void onUserJoined(RoomUser user, boolean inList);

    void onUserJoinedOnlyIM(RoomUser user);

    void onUserPropertyChanged(RoomUser user, Map<String, Object> changedProperties, String fromId);

    void onUserLeft(RoomUser user, int reason);

    void onRemotePubMsg(String id, String type, long ts, String data, boolean inList, String operatorId, String scopes, String exts);

    void onRemoteDelMsg(String id, String type, long ts, String data, boolean inList, String operatorId, String scopes, String exts);

    void onMessageReceived(RoomUser user, String toId, JSONObject message, long ts);

    /** action 0: the user stopped publishing audio; otherwise started. */
    void onUserAudioStatus(String uid, int action);

    /** action 0: the user stopped publishing video; otherwise started. */
    void onUserVideoStatus(String uid, int action);

    /** state 1: a screen share started; otherwise stopped. */
    void onShareScreenState(String id, int state, Map<String, Object> attr);

    void onAudioVolume(String id, int value);

    void onFirstVideoFrame(String id, int type, int width, int height);

    void onVideoStatsReport(String id, TkVideoStatsReport report);

    void onAudioStatsReport(String id, TkAudioStatsReport report);

    void onRtcStatsReport(RtcStats stats);
}
