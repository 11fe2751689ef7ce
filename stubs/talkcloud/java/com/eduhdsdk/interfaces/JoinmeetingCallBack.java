// Stand-in for the TalkCloud classroom SDK (com.eduhdsdk): the callback told the outcome of a room join.
package com.eduhdsdk.interfaces;

public interface JoinmeetingCallBack {
    /** errorCode 0 means the room was joined. */
    void callBack(int errorCode);
}
