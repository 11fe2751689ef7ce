package com.lorlavio.liveroom.extension;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view; with setClipToOutline(true) it rounds the
 * view's corners.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    private final int radiusPx;

    public RoundOutlineProvider(int radiusPx) {
        this.radiusPx = radiusPx;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
    }
}
