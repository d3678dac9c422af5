// Stand-in for the rating prompt library (package rating.dialog.core), which no registry here
// serves: a small working replacement with only what the app calls.
package rating.dialog.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches from the first one and, once enough days and launches have passed, asks the
 * user to rate the app: Rate opens its store page, Later waits the remind interval, Never stops
 * asking.
 */
public class RateDialog {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static RateDialog current;

    private final Context context;
    private int installDays;
    private int launchTimes;
    private int remindInterval;
    private boolean showLaterButton = true;
    private boolean debug;
    private RateButtonListener listener;

    private RateDialog(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The conditions set on the returned prompt are the ones showRateDialogIfMeetsConditions uses. */
    public static RateDialog with(Context context) {
        current = new RateDialog(context);
        return current;
    }

    public RateDialog setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public RateDialog setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public RateDialog setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    public RateDialog setShowLaterButton(boolean show) {
        showLaterButton = show;
        return this;
    }

    /** In debug the prompt shows at every launch. */
    public RateDialog setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RateDialog setOnClickButtonListener(RateButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /** Keeps the date of the first launch and counts this one. */
    public void monitor() {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        if (current != null && (current.debug || current.meetsConditions())) {
            current.show(activity);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    private boolean meetsConditions() {
        SharedPreferences prefs = preferences(context);
        long now = System.currentTimeMillis();
        return !prefs.getBoolean("never", false)
                && prefs.getInt("launch_times", 0) >= launchTimes
                && now - prefs.getLong("install_date", now) >= installDays * DAY
                && now - prefs.getLong("remind_date", 0) >= remindInterval * DAY;
    }

    private void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setCancelable(false)
                .setPositiveButton("Rate", (dialog, which) -> {
                    preferences(context).edit().putBoolean("never", true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    report(which);
                })
                .setNegativeButton("Never", (dialog, which) -> {
                    preferences(context).edit().putBoolean("never", true).apply();
                    report(which);
                });
        if (showLaterButton) {
            builder.setNeutralButton("Later", (dialog, which) -> {
                preferences(context).edit().putLong("remind_date", System.currentTimeMillis()).apply();
                report(which);
            });
        }
        builder.show();
    }

    private void report(int which) {
        if (listener != null) {
            listener.onClickButton(which);
        }
    }
}
