/*
 * Launches the app the way the launcher would, under Robolectric, and prints the main screen's
 * title and one line per category row. Background AsyncTasks go to a paused executor, so they run
 * only when runAll is called. After that the main looper is idled so that results posted back
 * reach the views before the rows are read. The activity class comes from the package manager's
 * launch intent rather than a fixed name.
 */
package info.syviren.testcapitales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start, not a test: Robolectric starts the manifest's launcher activity, lets its
 * start-up task finish, and this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Installed before the activity is built, so tasks that its start-up begins are held here
        // instead of running on the default executor.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, with the launch intent
        // attached.
        Activity main = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // Order matters: first the held background work, then the main-looper callbacks that work
        // posted. Reversed, the rows could still show their initial values.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + main.getClass().getName() + ": "
                + ((TextView) main.findViewById(R.id.tvTituloCapitales)).getText());
        ViewGroup rows = main.findViewById(R.id.llCategorias);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(text(rows.getChildAt(i), R.id.tvCategoria) + " | "
                    + text(rows.getChildAt(i), R.id.tvNumeroPreguntas) + " | best: "
                    + text(rows.getChildAt(i), R.id.tvAciertos) + " right, "
                    + text(rows.getChildAt(i), R.id.tvFallos) + " wrong, "
                    + text(rows.getChildAt(i), R.id.tvCronometro));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent launch) {
        try {
            // The launch intent is null when the manifest declares no launcher activity, and the
            // call then fails before Class.forName runs.
            return (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception so the run fails with the cause
            // attached.
            throw new IllegalStateException(e);
        }
    }

    private static CharSequence text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
