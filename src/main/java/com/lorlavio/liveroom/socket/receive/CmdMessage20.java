/*
 * Declares its own received signal type; every member comes from BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage20 extends BaseReceiveMessage {
}
