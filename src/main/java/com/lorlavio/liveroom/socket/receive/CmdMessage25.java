/*
 * Declares its own received signal type; all of its members are inherited.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage25 extends BaseReceiveMessage {
}
