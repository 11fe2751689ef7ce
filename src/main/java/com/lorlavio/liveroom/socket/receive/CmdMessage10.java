/*
 * Type for cmd 10 signals; it adds nothing to the inherited envelope.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage10 extends BaseReceiveMessage {
}
