/*
 * Declares a separate received signal type with no members of its own.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage2 extends BaseReceiveMessage {
}
