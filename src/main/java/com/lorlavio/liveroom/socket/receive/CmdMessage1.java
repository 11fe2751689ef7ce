/*
 * Type for cmd 1 signals; it adds nothing to the inherited envelope.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage1 extends BaseReceiveMessage {
}
