/*
 * Base for the app's Robolectric tests. Before each test, freshInstall resets the static fields of
 * the listed classes by reflection and routes AsyncTask work to the paused executor, so that work
 * runs only when settle is called. startMain and next build activities and then settle. The static
 * helpers read views, send touches and compare drawn pixels.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import billing.PremiumStatus;

import hotchemi.android.rate.AppRate;

/**
 * Starts the app as its launcher does, with AsyncTasks run on demand, and clears the static state
 * that the app keeps between launches so each test starts on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Queued AsyncTask work waits here until settle runs it.
     */
    protected final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void freshInstall() throws Exception {
        for (Class<?> type : new Class<?>[] {QuizDatabase.class, AppPreferences.class, MainActivity.class,
                SoundPlayer.class, Speaker.class, PremiumStatus.class, AppRate.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-synthetic fields are reset, since static state is what outlives
                // one test's activities.
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Containers are emptied in place, which also works for final ones; other
                // non-final references become null and non-final booleans false. Final
                // non-container fields and non-boolean primitives, such as an int counter or a
                // float rate, keep their values.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) field.set(null, null);
                else if (field.getType() == boolean.class && !Modifier.isFinal(field.getModifiers())) field.set(null, false);
            }
        }
        // Must run before any activity is built, so that AsyncTasks started during setup land in
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs queued background work and then what it posts to the main thread, until both are idle. */
    protected void settle() {
        // Each pass runs the queued background tasks and then everything they posted to the main
        // looper; main-thread work may queue more background tasks, so the loop repeats until none
        // is left.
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
        // The started intent, with its extras, is handed to the new activity, so it sees the same
        // data as on a device.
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
        // Rows follow the category order, index 5 being the row for all categories.
        return ((ViewGroup) main.findViewById(R.id.llCategorias)).getChildAt(category);
    }

    /** The word laid over an image button. */
    protected static TextView label(View button) {
        // Relies on each image button sharing a parent with its word, the word being that parent's
        // second child.
        return (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
    }

    /**
     * Draws the window as the screen does, with and without the buttons' words, and checks that every
     * button with each id (given in pairs with its word) shows its word inside its own bounds.
     */
    protected static void assertWordsDrawn(Activity activity, Object... idsAndWords) {
        View window = activity.getWindow().getDecorView();
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < idsAndWords.length; i += 2) {
            List<View> found = new ArrayList<>();
            // Every view with the id is checked, so an id repeated on each row must carry the same
            // word on all of them.
            collect(window, (Integer) idsAndWords[i], found);
            assertFalse(found.isEmpty());
            for (View button : found) assertEquals(idsAndWords[i + 1], label(button).getText().toString());
            buttons.addAll(found);
        }
        Bitmap shown = draw(window);
        // Hiding the words and redrawing gives the picture without them; a pixel that differs
        // inside a button's bounds shows that its word is really drawn there and not covered. This
        // needs a graphics mode that draws real pixels.
        for (View button : buttons) label(button).setVisibility(View.INVISIBLE);
        Bitmap hidden = draw(window);
        for (View button : buttons) {
            label(button).setVisibility(View.VISIBLE);
            Rect bounds = bounds(button);
            assertTrue(bounds.contains(bounds(label(button))));
            assertTrue(differ(shown, hidden, bounds));
        }
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static Bitmap draw(View window) {
        // The bitmap is window-sized, so bounds taken from getLocationInWindow index it directly.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static boolean differ(Bitmap one, Bitmap other, Rect bounds) {
        // Returns at the first differing pixel; right and bottom are exclusive, as in Rect.
        for (int x = bounds.left; x < bounds.right; x++) {
            for (int y = bounds.top; y < bounds.bottom; y++) {
                if (one.getPixel(x, y) != other.getPixel(x, y)) return true;
            }
        }
        return false;
    }

    /** Touches the middle of the view on the screen, as a finger does. */
    protected static void tap(View view) {
        Rect bounds = bounds(view);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go to the root view at the view's centre, so whichever view lies on top
            // there gets the touch, as with a real finger; down and up share one time.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        }
        // The click is posted to the main looper on the up event, so it runs only when the looper
        // idles here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Reads a static field by name whatever its access, cast to the type the caller expects.
        return (T) field.get(null);
    }
}
