/*
 * Drives SpeakerActivity for category 0 under Robolectric's TextToSpeech shadow and checks what it
 * speaks. startSpeaker launches the screen with the indiceCategoria extra, takes the last
 * TextToSpeech instance created and reports a successful init to it. Every test must call it
 * before spoken() or click(). The shadow records each spoken string, and speaking moves on to the
 * next country only when main-looper tasks run. PremiumStatus decides whether the loop and
 * background-sound options can be turned on.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import info.syviren.testcapitales.speaker.SpeakerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import billing.PremiumStatus;

public class SpeakerTest extends AppTestCase {

    private static final String[] EUROPE = {"The capital of France is Paris", "The capital of Italy is Rome",
            "The capital of Portugal is Lisbon", "The capital of Spain is Madrid"};

    private SpeakerActivity speaker;
    private TextToSpeech engine;

    /** Starts the speaker screen for Europe, as an Intent with indiceCategoria does, with the engine ready. */
    private void startSpeaker() {
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakerActivity.class);
        intent.putExtra("indiceCategoria", 0);
        speaker = Robolectric.buildActivity(SpeakerActivity.class, intent).setup().get();
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private List<String> spoken() {
        return shadowOf(engine).getSpokenTextList();
    }

    /** Clicks Play (0) or Stop (1), the buttons under the options. */
    private void click(int button) {
        // Finds the buttons by their place in the layout. The slow-mode box's parent holds the
        // options, and its child at index 4 is the row with Play at 0 and Stop at 1. Reordering
        // that layout breaks this lookup.
        ViewGroup options = (ViewGroup) speaker.findViewById(R.id.cbSlowMode).getParent();
        ((ViewGroup) options.getChildAt(4)).getChildAt(button).performClick();
    }

    @Test
    public void speaksEachCountryWithItsCapitalInTurn() {
        startSpeaker();
        assertEquals("Europe", text(speaker, R.id.tvContinent));
        // The first country is spoken as soon as init succeeds; the other three follow only once
        // the main looper runs.
        assertEquals(List.of(EUROPE[0]), spoken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(EUROPE), spoken());
        // Play starts over from the first country, so after four more sentences the list holds 8
        // and index 4 is France again.
        click(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, spoken().size());
        assertEquals(EUROPE[0], spoken().get(4));
    }

    @Test
    public void stopsAndSpeaksSlowlyInSlowMode() {
        startSpeaker();
        // Stop right after the first sentence: idling the looper adds nothing, and the shadow
        // reports the engine stopped.
        click(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, spoken().size());
        assertTrue(shadowOf(engine).isStopped());

        ((CheckBox) speaker.findViewById(R.id.cbSlowMode)).setChecked(true);
        // With slow mode checked, Play puts a rate of 70 in the engine's params bundle, read by
        // reflection from its mParams field, and starts again at France.
        click(0);
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(70, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(EUROPE[0], spoken().get(1));
    }

    @Test
    public void refusesLoopAndBackgroundSoundUnpaid() {
        startSpeaker();
        // Unpaid, a tap on loop or on background sound leaves the box unchecked and shows a
        // dialog. Each dialog is dismissed so the next box's dialog is the latest one.
        for (int box : new int[] {R.id.cbLoop, R.id.cbBackgroundSound}) {
            CheckBox option = speaker.findViewById(box);
            option.performClick();
            assertFalse(option.isChecked());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // The refused loop choice must not reach the speaker_settings preferences either.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("speaker_settings", Context.MODE_PRIVATE)
                .getBoolean("loop", false));
    }

    @Test
    public void loopsWhenPaid() {
        // Set before the screen starts so that the loop box accepts the tap.
        PremiumStatus.setPremium(true);
        startSpeaker();
        speaker.findViewById(R.id.cbLoop).performClick();
        // Runs main-looper tasks one at a time, at most 50, until a fifth sentence exists. With
        // loop on, that fifth sentence is France again after Spain.
        for (int i = 0; i < 50 && spoken().size() < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(EUROPE[0], spoken().get(4));
    }
}
