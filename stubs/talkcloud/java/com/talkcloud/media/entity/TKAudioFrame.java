// Stand-in for the TalkCloud classroom SDK (com.talkcloud): an audio frame handed to a
// TKMediaFrameObserver. The stand-in captures no audio, so none is ever made.
package com.talkcloud.media.entity;

public class TKAudioFrame {
}
