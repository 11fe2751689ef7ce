/*
 * Declares a distinct received signal type that adds nothing to its base class.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage24 extends BaseReceiveMessage {
}
