/*
 * Keeps four app settings (sound, vibration, language and coordinates) in static fields that
 * mirror a private SharedPreferences file. load must run before the getters are used, because
 * until then the booleans read false and the language reads null. Each setter updates its static
 * field first and then writes that one key back with a synchronous commit. There is no setter for
 * coordinates, so that value stays as it was loaded.
 */
package info.syviren.testcapitales.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppPreferences {

    // Opciones de configuración
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static String language;
    private static boolean coordinatesEnabled;

    public static void load(Context context) {
        // Cargamos las preferencias
        SharedPreferences preferences = context.getSharedPreferences("fichero_preferencias",
                Context.MODE_PRIVATE);
        // Sound, vibration and coordinates default to true, and language defaults to the device
        // locale's language code, for example "es" on a Spanish device.
        soundEnabled = preferences.getBoolean("sonido", true);
        vibrationEnabled = preferences.getBoolean("vibracion", true);
        language = preferences.getString("idioma",
                Locale.getDefault().getLanguage());
        coordinatesEnabled = preferences.getBoolean("coordinates", true);

        // Si no existen las creamos y le damos el valor por defecto.
        if (!preferences.contains("sonido")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("sonido", soundEnabled);
            editor.putBoolean("vibracion", vibrationEnabled);
            editor.putString("idioma", language);
            editor.putBoolean("coordinates", coordinatesEnabled);
            // commit writes before returning, so any later read of the file sees these values.
            editor.commit();
        }
    }

    public static void setLanguage(Context context, String language) {
        // The cache is updated before the write, so getLanguage returns the new value even if the
        // commit fails.
        AppPreferences.language = language;
        SharedPreferences preferences = context.getSharedPreferences("fichero_preferencias",
                Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putString("idioma", language);
        editor.commit();
    }

    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        AppPreferences.soundEnabled = soundEnabled;
	SharedPreferences preferences = context.getSharedPreferences("fichero_preferencias",
                Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putBoolean("sonido", soundEnabled);
        editor.commit();
    }

    /**
     * Reads no file: the result reflects the load and setSoundEnabled calls made in this process.
     */
    public static boolean isSoundEnabled() {
	return soundEnabled;
    }

    public static void setVibrationEnabled(Context context, boolean vibrationEnabled) {
        AppPreferences.vibrationEnabled = vibrationEnabled;
	SharedPreferences preferences = context.getSharedPreferences("fichero_preferencias",
                Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putBoolean("vibracion", vibrationEnabled);
        editor.commit();
    }

    public static boolean isVibrationEnabled() {
	return vibrationEnabled;
    }

    public static String getLanguage() {
        return AppPreferences.language;
    }

    public static boolean isCoordinatesEnabled() {
	return coordinatesEnabled;
    }

}
