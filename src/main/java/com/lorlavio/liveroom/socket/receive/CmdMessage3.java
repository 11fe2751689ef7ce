/*
 * Declares its own received signal type, inheriting every member.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage3 extends BaseReceiveMessage {
}
