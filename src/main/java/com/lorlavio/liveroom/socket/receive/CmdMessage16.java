/*
 * Gives this received signal its own type; every member comes from BaseReceiveMessage.
 */
package com.lorlavio.liveroom.socket.receive;

public class CmdMessage16 extends BaseReceiveMessage {
}
