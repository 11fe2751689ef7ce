// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): the observer of the classroom the app registers.
package com.eduhdsdk.interfaces;

public interface MeetingNotify {
    void onOpenEyeProtection(boolean open);

    void onClassBegin();

    void onClassDismiss();

    void onKickOut(int reason, String message);

    void onRoomDestroy();

    void onCameraDidOpenError();

    void onLeftRoomComplete();

    void onEnterRoomFailed(int errorCode, String message);

    void onWarning(int code);

    void joinRoomComplete();
}
