/*
 * Type for cmd 13 signals; it adds nothing to the inherited envelope.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage13 extends BaseReceiveMessage {
}
