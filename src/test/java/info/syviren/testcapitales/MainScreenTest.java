/*
 * Checks the main screen after a fresh start: the category list, the stored language and sound
 * settings, the sound and vibration toggles, the words on its buttons, the info dialog, the rating
 * prompt and the ads. Each test starts the app through startMain and reads the app's own
 * preferences file directly to check what it stored.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import info.syviren.testcapitales.activities.MainActivity;
import info.syviren.testcapitales.activities.TestActivity;
import info.syviren.testcapitales.database.QuizDatabase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fichero_preferencias", Context.MODE_PRIVATE);
    }

    private static int icon(Activity main, int id) {
        // The drawable resource the button shows, found from Robolectric's record of what the
        // drawable was created from.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheCategoriesWithCountsAndBestRecords() {
        MainActivity main = startMain().get();
        // Five regions and a sixth row covering all of them, in that order.
        String[] names = {"Europe", "Asia", "Africa", "America", "Oceania", "All"};
        assertEquals(6, ((ViewGroup) main.findViewById(R.id.llCategorias)).getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(row(main, i), R.id.tvCategoria));
            // Each region has 4 questions, so the all row has 5 × 4 = 20; with no saved record the
            // clock shows dashes.
            assertEquals("Questions: " + (i == 5 ? 20 : 4), text(row(main, i), R.id.tvNumeroPreguntas));
            assertEquals("--:--", text(row(main, i), R.id.tvCronometro));
        }
        // A first launch stores sound on and English as the language.
        assertTrue(settings().getBoolean("sonido", false));
        assertEquals("en", settings().getString("idioma", null));
        assertEquals(R.drawable.ic_volume_up_black_36dp, icon(main, R.id.ibSonido));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "h1000dp")
    public void buttonsShowTheirWordsAndATapOnAWordClicksItsButton() {
        MainActivity main = startMain().get();
        assertWordsDrawn(main, R.id.ibSonido, "Sound", R.id.ibVibracion, "Vibration", R.id.ibEstudiar, "Study",
                R.id.ibJugar, "Play");
        // Tapping the words rather than the buttons must switch both options off, showing that a
        // touch on a word reaches its button.
        tap(label(main.findViewById(R.id.ibSonido)));
        tap(label(main.findViewById(R.id.ibVibracion)));
        assertEquals(R.drawable.ic_volume_off_black_36dp, icon(main, R.id.ibSonido));
        assertEquals(R.drawable.ic_vibration_off, icon(main, R.id.ibVibracion));
        // Row 5 is the all row; settle runs the background work the tap queued before the started
        // activity is read.
        tap(label(row(main, 5).findViewById(R.id.ibJugar)));
        settle();
        assertEquals(TestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "es")
    public void loadsTheQuestionsOfANewDeviceLanguage() {
        // The stored English differs from the Spanish device language, so the language is replaced
        // and the questions are loaded in Spanish, still 20 in all.
        settings().edit().putString("idioma", "en").putBoolean("sonido", true).commit();
        MainActivity main = startMain().get();
        assertEquals("África", text(row(main, 2), R.id.tvCategoria));
        assertEquals("España", QuizDatabase.getSortedQuestionsByCategory(0, main).get(0).getName());
        assertEquals("es", settings().getString("idioma", null));
        assertEquals("Questions: 20", text(row(main, 5), R.id.tvNumeroPreguntas));
    }

    @Test
    @Config(qualifiers = "de")
    public void keepsTheStoredLanguageForAnotherDeviceLanguage() {
        // With a German device a stored Italian is kept, so the fourth Europe question in sorted
        // order comes in Italian.
        settings().edit().putString("idioma", "it").putBoolean("sonido", true).commit();
        MainActivity main = startMain().get();
        assertEquals("Spagna", QuizDatabase.getSortedQuestionsByCategory(0, main).get(3).getName());
        assertEquals("it", settings().getString("idioma", null));
    }

    @Test
    public void togglesSoundAndVibration() {
        MainActivity main = startMain().get();
        // Each click flips both the icon and the stored flag; a second click restores both.
        main.findViewById(R.id.ibSonido).performClick();
        main.findViewById(R.id.ibVibracion).performClick();
        assertEquals(R.drawable.ic_volume_off_black_36dp, icon(main, R.id.ibSonido));
        assertEquals(R.drawable.ic_vibration_off, icon(main, R.id.ibVibracion));
        assertFalse(settings().getBoolean("sonido", true));
        assertFalse(settings().getBoolean("vibracion", true));
        main.findViewById(R.id.ibSonido).performClick();
        main.findViewById(R.id.ibVibracion).performClick();
        assertEquals(R.drawable.ic_volume_up_black_36dp, icon(main, R.id.ibSonido));
        assertEquals(R.drawable.ic_vibration_on, icon(main, R.id.ibVibracion));
        assertTrue(settings().getBoolean("sonido", false));
        assertTrue(settings().getBoolean("vibracion", false));
    }

    @Test
    public void infoDialogRotatesItsIconsThenOpensItsPages() {
        MainActivity main = startMain().get();
        // The info button is the third child of the sound button's grandparent.
        View info = ((ViewGroup) main.findViewById(R.id.ibSonido).getParent().getParent()).getChildAt(2);
        for (String page : new String[] {"https://play.google.com/store/apps/developer?id=Example+Developer",
                "https://privacy.example/"}) {
            // The dialog is opened once for each page, and that page's button is picked by whether
            // the address is the privacy page.
            info.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View button = dialog.findViewById(page.contains("privacy") ? R.id.btPrivacyPolicy : R.id.btMasApps);
            // At first the button is hidden and only the low icon animates; after three seconds of
            // looper time the other two have started and the button shows.
            assertEquals(View.GONE, button.getVisibility());
            assertTrue(animated(dialog.findViewById(R.id.ivPrioridadBaja)));
            assertFalse(animated(dialog.findViewById(R.id.ivPrioridadMedia)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(animated(dialog.findViewById(R.id.ivPrioridadMedia)));
            assertTrue(animated(dialog.findViewById(R.id.ivPrioridadAlta)));
            assertEquals(View.VISIBLE, button.getVisibility());
            // The button opens its page with a view intent and closes the dialog.
            button.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(page, opened.getDataString());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void asksForARatingAtTheFifthLaunchAfterThreeDays() {
        for (int launch = 1; launch <= 5; launch++) {
            // Each full start-to-destroy cycle counts as one launch.
            startMain().pause().stop().destroy();
        }
        assertNull("five launches on the first day", ShadowAlertDialog.getLatestAlertDialog());
        SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // Moving the stored install date back by 3 days, 259,200,000 ms, makes the sixth launch
        // look three days after the first, which is when the prompt appears.
        rating.edit().putLong("android_rate_install_date", rating.getLong("android_rate_install_date", 0) - Duration.ofDays(3).toMillis()).commit();
        startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("three days after the first launch", dialog.isShowing());
        // The negative button ends the prompt for good, so a further launch shows none.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startMain();
        assertFalse("never asks again", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void showsTheNativeBannerAndTheInterstitialAfterARound() {
        MainActivity main = startMain().get();
        ViewGroup banner = main.findViewById(R.id.native_banner_ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The container holds one native ad whose call-to-action button is shown.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.native_ad_call_to_action).getVisibility());
        row(main, 0).findViewById(R.id.ibJugar).performClick();
        settle();
        Intent round = shadowOf(main).getNextStartedActivity();
        // Starting the round shows no dialog; the dialog appears only once the round returns
        // RESULT_OK to the main screen.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(main).receiveResult(round, Activity.RESULT_OK, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
