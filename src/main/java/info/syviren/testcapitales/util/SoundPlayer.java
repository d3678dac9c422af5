/*
 * Loads a fixed list of raw sounds into a static SoundPool and plays them by raw resource id.
 * loadSounds builds the pool on first use and records each load's sound id in soundIds. play looks
 * up that id and does nothing until loading has run. init calls loadSounds only while no pool
 * exists.
 */
package info.syviren.testcapitales.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import info.syviren.testcapitales.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the app's short sounds through one shared SoundPool. Sounds are loaded once; playing one
 * that was not loaded does nothing.
 */
public class SoundPlayer {

    private static final int[] SOUNDS = {R.raw.correct_answer, R.raw.wrong_answer, R.raw.swipe,
            R.raw.swipe_reverse, R.raw.record};

    private static SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sound id. Filled on a background thread by loadSounds and read
     * on the UI thread by play.
     */
    private static final Map<Integer, Integer> soundIds = new ConcurrentHashMap<>();

    /**
     * Loads every sound that is not loaded yet.
     */
    public static synchronized void loadSounds(Context context) {
        if (soundPool == null) {
            // At most two sounds play at once; the game usage sets the audio attributes.
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                    .build();
        }
        for (int sound : SOUNDS) {
            if (!soundIds.containsKey(sound)) {
                // Skipping keys already present means a repeated call loads no sound twice.
                soundIds.put(sound, soundPool.load(context, sound, 1));
            }
        }
    }

    /**
     * Makes sure the sounds are ready, loading them only when that has not happened yet.
     */
    public static void init(Context context) {
        if (soundPool == null) {
            loadSounds(context);
        }
    }

    public static void play(int sound) {
        Integer soundId = soundIds.get(sound);
        if (soundPool != null && soundId != null) {
            // Full volume on both channels, priority 1, no loop (0) and normal playback rate 1f.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
