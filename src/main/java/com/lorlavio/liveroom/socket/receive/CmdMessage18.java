/*
 * Declares its own received signal type, inheriting every member from BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage18 extends BaseReceiveMessage {
}
