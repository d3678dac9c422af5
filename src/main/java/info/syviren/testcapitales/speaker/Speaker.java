/*
 * Drives one static TextToSpeech engine shared by the whole app. speak gives each request a fresh
 * id in currentId. When the engine is ready it speaks at once; otherwise it stores the text and
 * creates the engine, whose init callback speaks that text. Engine progress callbacks pass through
 * report, which moves them to the main thread and drops any whose id is no longer currentId. stop
 * clears that id and the waiting text, so nothing more is reported for the stopped utterance.
 */
package info.syviren.testcapitales.speaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * One shared TextToSpeech engine, created when first needed. Text asked for before the engine is
 * ready is spoken as soon as it is. The listener hears, on the main thread, of the start, end and
 * error of the utterance being spoken; a stopped or replaced utterance reports nothing more.
 */
public class Speaker {

    public interface UtteranceListener {
        void onStart(String utteranceId);

        void onDone(String utteranceId);

        void onError(String utteranceId, int errorCode);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static TextToSpeech engine;
    private static boolean ready;
    private static UtteranceListener listener;
    private static float speechRate = 1.0f;
    private static String pendingText;
    /**
     * The utterance being spoken or waiting for the engine; null when silent.
     */
    private static String currentId;
    /**
     * Grows by one on each speak, so every request gets a distinct id and callbacks carrying an
     * older id fail the check in report.
     */
    private static int utteranceCount;

    public static void setListener(UtteranceListener utteranceListener) {
        listener = utteranceListener;
    }

    public static void setSpeechRate(float rate) {
        speechRate = rate;
    }

    public static boolean isSpeaking() {
        return currentId != null;
    }

    public static void speak(Context context, String text) {
        currentId = "utterance" + (++utteranceCount);
        if (ready) {
            say(text);
            return;
        }
        // Only the latest waiting text is kept: two speaks before the engine is ready leave just
        // the second to be spoken, and no second engine is created.
        pendingText = text;
        if (engine == null) {
            engine = new TextToSpeech(context.getApplicationContext(), Speaker::onEngineInit);
        }
    }

    public static void stop() {
        currentId = null;
        pendingText = null;
        if (engine != null) {
            engine.stop();
        }
    }

    private static final UtteranceProgressListener progress = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            report(utteranceId, () -> listener.onStart(utteranceId));
        }

        @Override
        public void onDone(String utteranceId) {
            report(utteranceId, () -> {
                currentId = null;
                listener.onDone(utteranceId);
            });
        }

        @Override
        public void onError(String utteranceId) {
            onError(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            report(utteranceId, () -> {
                currentId = null;
                listener.onError(utteranceId, errorCode);
            });
        }
    };

    /**
     * An engine that fails to start reports an error for the waiting text and is created anew on
     * the next speak.
     */
    private static void onEngineInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            engine = null;
            if (currentId != null) {
                // Goes through the progress listener so the failure reaches the listener on the
                // main thread and clears currentId, as any engine error does.
                progress.onError(currentId, TextToSpeech.ERROR);
            }
            return;
        }
        ready = true;
        engine.setOnUtteranceProgressListener(progress);
        if (pendingText != null) {
            say(pendingText);
            pendingText = null;
        }
    }

    private static void say(String text) {
        // The rate is applied on every utterance, so setSpeechRate takes effect from the next
        // speak onward.
        engine.setSpeechRate(speechRate);
        // QUEUE_FLUSH drops anything still queued, and passing currentId as the utterance id lets
        // later callbacks be matched to this request.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, currentId);
    }

    /**
     * Runs the report on the main thread, if the utterance is still the current one.
     */
    private static void report(String utteranceId, Runnable event) {
        mainHandler.post(() -> {
            // currentId is read when the posted task runs, not when the engine calls back, so a
            // stop or new speak in between still suppresses the event.
            if (utteranceId.equals(currentId) && listener != null) {
                event.run();
            }
        });
    }
}
