// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): the classroom client. joinRoom records the
// request and asks for the camera and microphone; once the permission answer is in (the activity hands
// it on through checkPermissionsFinishJoinRoom), or at once when both are already granted, the room is
// joined and the registered MeetingNotify and JoinmeetingCallBack are told.
package com.eduhdsdk.room;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;
import com.talkcloud.room.TKRoomManager;
import com.talkcloud.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomClient {
    private static final int REQUEST_CODE_JOIN_ROOM_PERMISSIONS = 0x7C01;
    private static final String[] JOIN_ROOM_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private static final RoomClient INSTANCE = new RoomClient();

    private MeetingNotify meetingNotify;
    private JoinmeetingCallBack joinmeetingCallBack;
    /** The join request waiting for the permission answer, or null. */
    private Map<String, Object> pendingJoinParams;

    public static RoomClient getInstance() {
        return INSTANCE;
    }

    public void regiestInterface(MeetingNotify meetingNotify, JoinmeetingCallBack joinmeetingCallBack) {
        this.meetingNotify = meetingNotify;
        this.joinmeetingCallBack = joinmeetingCallBack;
    }

    public void joinRoom(Activity activity, Map<String, Object> params) {
        pendingJoinParams = params;
        List<String> missing = new ArrayList<>();
        for (String permission : JOIN_ROOM_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
            mySelf.setHasVideo(true);
            mySelf.setHasAudio(true);
            finishJoinRoom();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                    REQUEST_CODE_JOIN_ROOM_PERMISSIONS);
        }
    }

    /** Called after a permission answer: joins the room of the request waiting for it, if any. */
    public void checkPermissionsFinishJoinRoom(Activity activity) {
        if (pendingJoinParams != null) {
            finishJoinRoom();
        }
    }

    private void finishJoinRoom() {
        pendingJoinParams = null;
        if (joinmeetingCallBack != null) {
            joinmeetingCallBack.callBack(0);
        }
        if (meetingNotify != null) {
            meetingNotify.joinRoomComplete();
        }
    }
}
