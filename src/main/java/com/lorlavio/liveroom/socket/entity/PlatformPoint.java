package com.lorlavio.liveroom.socket.entity;

/**
 * Placement of a video tile on the whiteboard, as fractions of the whiteboard size. scaleX and
 * scaleY are used only when both are non-zero; otherwise scale sets the width.
 */
public class PlatformPoint {
    public float x;

    public float y;

    public float scale;

    public float scaleX;

    public float scaleY;
}
