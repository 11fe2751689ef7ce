/*
 * Declares a separate received signal type with no members beyond BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage27 extends BaseReceiveMessage {
}
