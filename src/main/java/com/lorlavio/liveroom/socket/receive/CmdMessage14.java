/*
 * Declares a received signal type with no members beyond those it inherits from
 * BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage14 extends BaseReceiveMessage {
}
