package com.lorlavio.liveroom.activity.detect.detector;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.IDeviceDetect;

/**
 * Speaker step of the classic check: plays the sample sound, then asks the user which of the three
 * sounds (0 dog, 1 bird, 2 music) was heard. Only an answer given after a sample was played counts.
 */
public class VoicePlayerDetector extends BaseDetector {
    /** The sample (raw greet) is a short tune, so the right answer is "music". */
    private static final int SAMPLE_INDEX = 2;

    private final Context context;
    private final IDeviceDetect.UI ui;
    private MediaPlayer player;
    private boolean played;

    public VoicePlayerDetector(Context context, IDeviceDetect.UI ui) {
        this.context = context;
        this.ui = ui;
    }

    @Override
    public void start() {
        stop();
        played = true;
        player = MediaPlayer.create(context, R.raw.greet);
        if (player == null) {
            // Nothing can be played: the user has nothing to recognise.
            ui.onReport("speakerPlayable", false);
            ui.onPlayCompleted();
            return;
        }
        ui.onReport("speakerPlayable", true);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                ui.onPlayCompleted();
            }
        });
        player.start();
    }

    @Override
    public void stop() {
        if (player != null) {
            release();
            ui.onPlayCompleted();
        }
    }

    @Override
    public void setSelectIndex(int index) {
        if (!played) {
            return;
        }
        ui.onReport("speakerSelectIndex", index);
        ui.onClickVoiceIndex(index, index == SAMPLE_INDEX);
    }

    private void release() {
        player.release();
        player = null;
    }
}
