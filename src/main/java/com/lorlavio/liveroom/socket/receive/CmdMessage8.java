/*
 * Declares its own received signal type with only inherited members.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage8 extends BaseReceiveMessage {
}
