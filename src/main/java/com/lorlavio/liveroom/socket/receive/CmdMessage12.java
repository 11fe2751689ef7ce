/*
 * Type for cmd 12 signals; it adds nothing to the inherited envelope.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage12 extends BaseReceiveMessage {
}
