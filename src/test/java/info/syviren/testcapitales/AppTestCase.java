package info.syviren.testcapitales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.syviren.testcapitales.activities.MainActivity;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.speaker.Speaker;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import billing.PremiumStatus;

/**
 * Starts the app as its launcher does, with AsyncTasks run on demand, and clears the static state
 * that the app keeps between launches so each test starts on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void freshInstall() throws Exception {
        for (Class<?> type : new Class<?>[] {QuizDatabase.class, AppPreferences.class, MainActivity.class,
                SoundPlayer.class, Speaker.class, PremiumStatus.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) field.set(null, null);
                else if (field.getType() == boolean.class && !Modifier.isFinal(field.getModifiers())) field.set(null, false);
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs queued background work and then what it posts to the main thread, until both are idle. */
    protected void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        settle();
        return activity;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether an animation was ever started on the view. */
    protected static boolean animated(View view) {
        return !shadowOf(view).getAnimations().isEmpty();
    }

    protected static View row(Activity main, int category) {
        return ((ViewGroup) main.findViewById(R.id.llCategorias)).getChildAt(category);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }
}
