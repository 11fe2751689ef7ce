package com.lorlavio.liveroom.bean;

/**
 * Device detection config of the classic check. No caller reads its fields yet.
 */
public class RoomDetectInfo {
}
