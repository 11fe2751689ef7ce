// Stand-in for the TalkCloud classroom SDK's WebRTC (org.tkwebrtc): how a frame is scaled into its
// view.
package org.tkwebrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_BALANCED
    }
}
