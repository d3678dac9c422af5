/*
 * Plays quiz rounds through the real screens: a category's play button on the main screen starts
 * TestActivity, answers are chosen by comparing button texts with the capital of the question in
 * MainActivity.questions, and the last Next opens the result screen. The tests check scoring,
 * sounds and vibration, keeping state across recreation at each step of the card change, records
 * saved to the database, and review rounds of the failed questions.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import info.syviren.testcapitales.activities.EstadisticasActivity;
import info.syviren.testcapitales.activities.EstadisticasFalladasActivity;
import info.syviren.testcapitales.activities.MainActivity;
import info.syviren.testcapitales.activities.TestActivity;
import info.syviren.testcapitales.activities.TestFalladasActivity;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Country2;
import info.syviren.testcapitales.model.Record;
import info.syviren.testcapitales.util.SoundPlayer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class QuizRoundTest extends AppTestCase {

    private static final int[] ANSWERS = {R.id.btRespuesta1, R.id.btRespuesta2, R.id.btRespuesta3, R.id.btRespuesta4};

    private MainActivity main;

    /** The answer button that holds the capital of the question on screen, or one that does not. */
    private static Button answer(Activity round, Country2 question, boolean right) {
        for (int id : ANSWERS) {
            Button button = round.findViewById(id);
            // Returns the first button whose match with the capital equals right; with right
            // false, that is the first wrong option in ANSWERS order.
            if (button.getText().toString().equals(question.getCapital()) == right) return button;
        }
        throw new AssertionError("no such answer");
    }

    private void idle() {
        // Two seconds of main looper time, enough in these tests for the card change after Next to
        // finish before the next question is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Goes on from the answered card, frame by frame, and recreates the round as the next card slides in. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> recreateMidSlide(ActivityController<T> round) {
        // With the choreographer paused, animation frames advance only as the test moves the
        // looper clock, so the slide can be stopped part way.
        ShadowChoreographer.setPaused(true);
        String shown = text(round.get(), R.id.tvProgreso);
        round.get().findViewById(R.id.btSiguiente).performClick();
        // Steps 10 ms at a time until the progress text changes, that is until the next card has
        // been put in, giving up after 1000 frames, or 10 seconds.
        for (int frame = 0; frame < 1000 && shown.equals(text(round.get(), R.id.tvProgreso)); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Bundle state = new Bundle();
        // State is saved mid-slide; then the old activity finishes its animation and is destroyed
        // before a new one of the same class and intent is set up from that state.
        round.saveInstanceState(state);
        ShadowChoreographer.setPaused(false);
        idle();
        round.pause().stop().destroy();
        return Robolectric.buildActivity((Class<T>) round.get().getClass(), round.get().getIntent()).setup(state);
    }

    /** Starts a round of the category from the main screen's play button. */
    private ActivityController<TestActivity> round(int category) {
        // settle runs the background work the tap queued, and next then checks that TestActivity
        // was started.
        row(main, category).findViewById(R.id.ibJugar).performClick();
        settle();
        return next(main, TestActivity.class);
    }

    private TestActivity play(int category) {
        main = startMain().get();
        return round(category).get();
    }

    /** Answers the questions left in a round, right or wrong as given, and opens the result. */
    private <T extends Activity> T finish(Activity round, Class<T> result, boolean... right) {
        // The progress text is "shown/total", so at "3/4" the answers given here go to questions 2
        // and 3 of the zero-based list.
        int shown = Integer.parseInt(text(round, R.id.tvProgreso).split("/")[0]);
        for (int i = 0; i < right.length; i++) {
            // Each answer is followed by Next and a two-second wait; the Next after the last
            // answer opens the result activity.
            answer(round, MainActivity.questions.get(shown - 1 + i), right[i]).performClick();
            round.findViewById(R.id.btSiguiente).performClick();
            idle();
        }
        return next(round, result).get();
    }

    @Test
    public void playsACategoryQuestionByQuestion() throws Exception {
        TestActivity round = play(0);
        // The pool that SoundPlayer built for this round, read to check which sounds were played.
        SoundPool sounds = staticField(SoundPlayer.class, "soundPool");
        Country2 first = MainActivity.questions.get(0);
        assertEquals(first.getName(), text(round, R.id.tvPregunta));
        assertEquals("1/4", text(round, R.id.tvProgreso));
        ImageView flag = round.findViewById(R.id.ivBandera);
        assertNotNull(flag.getDrawable());
        assertEquals(first.getCode(), flag.getTag());
        // Next stays disabled until the question is answered.
        assertFalse(round.findViewById(R.id.btSiguiente).isEnabled());

        Button right = answer(round, first, true);
        right.performClick();
        assertTrue(right.getBackground() instanceof TransitionDrawable);
        assertEquals("1", text(round, R.id.tvAciertos));
        // One of four questions answered gives 1 / 4 = 25 percent.
        assertEquals(25, ((ProgressBar) round.findViewById(R.id.pbPreguntas)).getProgress());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.correct_answer));
        answer(round, first, false).performClick();
        // The failure count stays 0, so a second click after answering is ignored.
        assertEquals("a second answer to the same question counts nothing", "0", text(round, R.id.tvFallos));

        round.findViewById(R.id.btSiguiente).performClick();
        idle();
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.swipe));
        Country2 second = MainActivity.questions.get(1);
        assertEquals(second.getName(), text(round, R.id.tvPregunta));
        Button wrong = answer(round, second, false);
        wrong.performClick();
        assertEquals("1", text(round, R.id.tvFallos));
        // After a wrong answer the chosen button is tagged 1 and the right one 2, which recreation
        // restores below.
        assertEquals(1, wrong.getTag());
        assertEquals(2, answer(round, second, true).getTag());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.wrong_answer));
        Vibrator vibrator = (Vibrator) round.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        round.findViewById(R.id.btSiguiente).performClick();
        idle();

        // The two right answers left make 3 hits and 1 failure, and any failure makes the review
        // button visible.
        EstadisticasActivity result = finish(round, EstadisticasActivity.class, true, true);
        assertEquals("3", text(result, R.id.tvAciertos));
        assertEquals("1", text(result, R.id.tvFallos));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btRepasarFallos).getVisibility());
    }

    @Test
    public void playsNoSoundWhenSoundIsOff() throws Exception {
        main = startMain().get();
        main.findViewById(R.id.ibSonido).performClick();
        TestActivity round = round(1).get();
        answer(round, MainActivity.questions.get(0), true).performClick();
        // With sound off no SoundPool is created, since freshInstall cleared the one left by
        // earlier tests.
        assertNull(staticField(SoundPlayer.class, "soundPool"));
    }

    @Test
    public void keepsTheQuestionAcrossRecreation() {
        main = startMain().get();
        ActivityController<TestActivity> controller = round(2);
        TestActivity round = controller.get();
        answer(round, MainActivity.questions.get(0), false).performClick();
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) texts[i] = text(round, ANSWERS[i]);
        // Recreation after a wrong answer keeps the progress, the failure count, the order of the
        // options, the enabled Next and the wrong button's tag.
        round = controller.recreate().get();
        assertEquals("1/4", text(round, R.id.tvProgreso));
        assertEquals("1", text(round, R.id.tvFallos));
        for (int i = 0; i < 4; i++) assertEquals(texts[i], text(round, ANSWERS[i]));
        assertTrue(round.findViewById(R.id.btSiguiente).isEnabled());
        assertEquals(1, answer(round, MainActivity.questions.get(0), false).getTag());

        round.findViewById(R.id.btSiguiente).performClick();
        // Recreating right after Next, while the answered card is still leaving, still gives an
        // answered card with Next enabled.
        round = controller.recreate().get();
        assertTrue("recreated while the answered card slides out", round.findViewById(R.id.btSiguiente).isEnabled());
        // Recreated as the second card comes in, the round shows 2/4 and still counts its answer.
        controller = recreateMidSlide(controller);
        round = controller.get();
        assertEquals("2/4", text(round, R.id.tvProgreso));
        answer(round, MainActivity.questions.get(1), true).performClick();
        assertEquals("recreated while the next card slides in", "1", text(round, R.id.tvAciertos));

        round.findViewById(R.id.btSiguiente).performClick();
        idle();
        answer(round, MainActivity.questions.get(2), true).performClick();
        round.findViewById(R.id.btSiguiente).performClick();
        idle();
        round = controller.recreate().get();
        assertEquals("4/4", text(round, R.id.tvProgreso));
        assertEquals("Next", text(round, R.id.btSiguiente));
        // The clock ticks only while its window is visible, so visibility is sent by hand before
        // the time is read.
        round.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        String time = text(round, R.id.crCronometro);
        idle();
        assertNotEquals("the last question's clock runs on", time, text(round, R.id.crCronometro));
        answer(round, MainActivity.questions.get(3), true).performClick();
        // On the last question, answering turns Next into the results button.
        assertEquals(round.getString(R.string.resultados), text(round, R.id.btSiguiente));
    }

    @Test
    public void showsAToastForACategoryWithNoQuestions() {
        main = startMain().get();
        Context context = RuntimeEnvironment.getApplication();
        // Opens the app's question database file for writing (flags 0) and removes every Oceania
        // question, category 4.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dbPreguntas.db").getPath(), null, 0);
        db.execSQL("delete from preguntas where categoria = 4");
        row(main, 4).findViewById(R.id.ibJugar).performClick();
        settle();
        assertEquals(context.getString(R.string.sinPreguntasDisponibles), ShadowToast.getTextOfLatestToast());
        // No round is started for an empty category.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savesTheResultInTheTopTenBestFirst() {
        ActivityController<MainActivity> home = startMain();
        main = home.get();
        // Two earlier America records with 2 and 1 hits out of 4; the round then scores 3 hits and
        // 1 failure, the new best.
        for (int hits : new int[] {2, 1}) {
            Record record = new Record();
            record.setCategory(3);
            record.setHits(hits);
            record.setFailures(4 - hits);
            record.setTime("00:30");
            record.setDate("01-01-2026");
            QuizDatabase.saveRecord(record, RuntimeEnvironment.getApplication());
        }
        EstadisticasActivity result = finish(round(3).get(), EstadisticasActivity.class, true, true, true, false);
        ViewGroup records = result.findViewById(R.id.llRecords);
        View best = records.getChildAt(0);
        assertEquals("3", text(best, R.id.tvAciertos));
        assertTrue("the new record is highlighted", animated(best.findViewById(R.id.llResultado)));
        View second = records.getChildAt(1);
        assertEquals("2", text(second, R.id.tvAciertos));
        assertFalse(animated(second.findViewById(R.id.llResultado)));
        // Only three records exist, so the fourth slot of the list is hidden.
        assertEquals(View.INVISIBLE, records.getChildAt(3).findViewById(R.id.llResultado).getVisibility());

        // Pausing and resuming the main screen refreshes its rows, which now show the new best
        // record.
        home.pause().resume();
        assertEquals("3", text(row(main, 3), R.id.tvAciertos));
        assertEquals("1", text(row(main, 3), R.id.tvFallos));
    }

    @Test
    public void reviewsTheFailedQuestionsUntilNoneFail() {
        TestActivity round = play(1);
        // Wrong, right, wrong, right leaves two failed questions, so the review round has 2
        // questions.
        EstadisticasActivity result = finish(round, EstadisticasActivity.class, false, true, false, true);
        result.findViewById(R.id.btRepasarFallos).performClick();
        ActivityController<TestFalladasActivity> reviewing = next(result, TestFalladasActivity.class);
        TestFalladasActivity review = reviewing.get();
        assertEquals("1/2", text(review, R.id.tvProgreso));
        // MainActivity.questions now holds the failed questions, so index 0 is the first of them.
        answer(review, MainActivity.questions.get(0), true).performClick();
        // Recreated mid-slide, the review goes on at its second question, which is then failed.
        review = recreateMidSlide(reviewing).get();
        EstadisticasFalladasActivity reviewed = finish(review, EstadisticasFalladasActivity.class, false);
        assertEquals("1", text(reviewed, R.id.tvFallos));
        reviewed.findViewById(R.id.btRepasarFallos).performClick();
        review = next(reviewed, TestFalladasActivity.class).get();
        // Only the question failed in the review is asked again; answering it right leaves no
        // failure and hides the review button.
        assertEquals("1/1", text(review, R.id.tvProgreso));
        reviewed = finish(review, EstadisticasFalladasActivity.class, true);
        assertEquals("0", text(reviewed, R.id.tvFallos));
        assertEquals(View.GONE, reviewed.findViewById(R.id.btRepasarFallos).getVisibility());
    }
}
