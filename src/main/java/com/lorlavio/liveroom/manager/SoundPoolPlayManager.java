package com.lorlavio.liveroom.manager;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.lorlavio.liveroom.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The classroom's short sounds, named by what they go with: "starVoiceId" (a star), "priseVoiceId"
 * (praise and hearts), "ribbonVoiceId" (the ribbon), "timerEndVoiceId" (a countdown ends),
 * "takePhotoVoiceId" (the video wall photo). They are loaded when the manager is made; one plays
 * at a time.
 */
public class SoundPoolPlayManager {

    private final SoundPool soundPool;

    private final Map<String, Integer> soundIds = new HashMap<>();

    private int streamId;

    public SoundPoolPlayManager(Activity activity) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        soundIds.put("starVoiceId", soundPool.load(activity, R.raw.voice_star, 1));
        soundIds.put("priseVoiceId", soundPool.load(activity, R.raw.voice_prise, 1));
        soundIds.put("ribbonVoiceId", soundPool.load(activity, R.raw.voice_ribbon, 1));
        soundIds.put("timerEndVoiceId", soundPool.load(activity, R.raw.voice_timer_end, 1));
        soundIds.put("takePhotoVoiceId", soundPool.load(activity, R.raw.voice_take_photo, 1));
    }

    /**
     * Plays the named sound once, in place of the one playing. Unknown names play nothing.
     */
    public void playSound(String type) {
        Integer soundId = soundIds.get(type);
        if (soundId == null) {
            return;
        }
        stopPlaySound();
        streamId = soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void stopPlaySound() {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    public void destroy() {
        stopPlaySound();
        soundPool.release();
    }
}
