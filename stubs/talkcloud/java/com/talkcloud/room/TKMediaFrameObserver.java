// Stand-in for the TalkCloud classroom SDK (com.talkcloud): receives raw frames. A true return
// means the frame was changed by the observer.
package com.talkcloud.room;

import com.talkcloud.media.entity.TKAudioFrame;

import org.tkwebrtc.VideoFrame;

public interface TKMediaFrameObserver {

    boolean onCaptureVideoFrame(VideoFrame videoFrame, String uid);

    boolean onRenderVideoFrame(VideoFrame videoFrame, String uid, int mediaType);

    boolean onRenderVideoFrame(VideoFrame videoFrame, String uid, int mediaType, String cameraId);

    boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String uid, int mediaType);

    boolean onRenderAudioFrame(TKAudioFrame audioFrame, String uid, int mediaType);
}
