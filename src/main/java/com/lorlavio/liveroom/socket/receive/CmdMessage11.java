/*
 * Type for cmd 11 signals; it adds nothing to the inherited envelope.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage11 extends BaseReceiveMessage {
}
