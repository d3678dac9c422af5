/*
 * Reads and writes three boolean options in a private preferences file named speaker_settings;
 * each getter falls back to false when its key is missing.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The speaker screen's options, kept in SharedPreferences. All are off until set.
 */
public class SpeakerSettings {

    private final SharedPreferences preferences;

    public SpeakerSettings(Context context) {
        preferences = context.getSharedPreferences("speaker_settings", Context.MODE_PRIVATE);
    }

    public boolean isLoop() {
        return preferences.getBoolean("loop", false);
    }

    public void setLoop(boolean loop) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        preferences.edit().putBoolean("loop", loop).apply();
    }

    public boolean isBackgroundSound() {
        return preferences.getBoolean("background_sound", false);
    }

    public void setBackgroundSound(boolean backgroundSound) {
        preferences.edit().putBoolean("background_sound", backgroundSound).apply();
    }

    public boolean isSlowMode() {
        return preferences.getBoolean("slow_mode", false);
    }

    public void setSlowMode(boolean slowMode) {
        preferences.edit().putBoolean("slow_mode", slowMode).apply();
    }
}
