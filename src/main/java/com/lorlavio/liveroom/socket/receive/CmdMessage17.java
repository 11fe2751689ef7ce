/*
 * Declares a distinct received signal type; it adds nothing to BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage17 extends BaseReceiveMessage {
}
