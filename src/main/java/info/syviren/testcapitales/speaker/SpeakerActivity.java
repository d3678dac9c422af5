/*
 * Reads aloud, one after another, the country and capital of every entry in the category passed in
 * the "indiceCategoria" extra, using the static Speaker. reloadAndSpeak refills the shared
 * MainActivity.countries list from QuizDatabase and calls speakNext, which speaks the entry at
 * currentIndex and sets a listener whose onDone moves the index on and calls speakNext again, so
 * one utterance is playing at a time. The checkboxes show SpeakerSettings, and loop and background
 * sound are only saved for premium users. Pausing stops speech unless background sound is on.
 */
package info.syviren.testcapitales.speaker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.nvanbenschoten.motion.ParallaxImageView;

import settings.SpeakerSettings;

import info.syviren.testcapitales.model.Country;

import billing.PremiumStatus;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.activities.MainActivity;

public class SpeakerActivity extends AppCompatActivity {

    private ParallaxImageView parallaxImage;
    private CheckBox backgroundSoundBox;
    private CheckBox loopBox;
    private CheckBox slowModeBox;
    private SpeakerSettings settings;
    /**
     * Position in MainActivity.countries of the entry being spoken; Play and a loop restart set it
     * back to 0.
     */
    private int currentIndex = 0;
    private int categoryIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker);
        parallaxImage = findViewById(R.id.panorama_image_view);
        backgroundSoundBox = findViewById(R.id.cbBackgroundSound);
        loopBox = findViewById(R.id.cbLoop);
        slowModeBox = findViewById(R.id.cbSlowMode);

        settings = new SpeakerSettings(this);
        // States are restored before the listeners are attached, so restoring them saves nothing
        // and opens no premium dialog.
        loopBox.setChecked(settings.isLoop());
        backgroundSoundBox.setChecked(settings.isBackgroundSound());
        slowModeBox.setChecked(settings.isSlowMode());

        loopBox.setOnCheckedChangeListener(this::onLoopChecked);
        backgroundSoundBox.setOnCheckedChangeListener(this::onBackgroundSoundChecked);
        slowModeBox.setOnCheckedChangeListener(this::onSlowModeChecked);

        TextView continentNameTextView = findViewById(R.id.tvContinent);
        // The caller must supply this extra, because the default of -1 is not a valid index into
        // the continent array below.
        categoryIndex = getIntent().getIntExtra("indiceCategoria", -1);
        continentNameTextView.setText(getResources().getStringArray(R.array.continentes)[categoryIndex]);


        // Ends any speech still running from an earlier screen before this category starts at
        // index 0.
        Speaker.stop();

        reloadAndSpeak();
    }

    private void onLoopChecked(CompoundButton buttonView, boolean isChecked) {
        if (PremiumStatus.isPremium()) {
            settings.setLoop(isChecked);
        } else {
            // For non-premium users the tick is undone and the stored setting is left as it was.
            loopBox.setChecked(false);
            showPremiumDialog();
        }
    }

    private void onBackgroundSoundChecked(CompoundButton buttonView, boolean isChecked) {
        if (PremiumStatus.isPremium()) {
            settings.setBackgroundSound(isChecked);
        } else {
            backgroundSoundBox.setChecked(false);
            showPremiumDialog();
        }
    }

    private void onSlowModeChecked(CompoundButton buttonView, boolean isChecked) {
        settings.setSlowMode(isChecked);
        // Restart the current playback so the new speech rate takes effect
        if (Speaker.isSpeaking()) {
            Speaker.stop();
            reloadAndSpeak();
        }
    }

    public void onClickPlay(View view) {
        flashBorder(view);
        // Play always starts again from the first entry, whatever was playing.
        currentIndex = 0;
        reloadAndSpeak();
    }

    public void onClickStop(View view) {
        flashBorder(view);
        Speaker.stop();
    }

    private void flashBorder(View button) {
        button.setBackgroundResource(R.drawable.borde_europa);
        // The pressed look lasts 100 ms before the normal border returns.
        button.postDelayed(() -> setDefaultBorder(button), 100);
    }

    private static void setDefaultBorder(View button) {
        button.setBackgroundResource(R.drawable.borde_estilo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        parallaxImage.unregisterSensorManager();
        // When background sound is enabled, speech keeps going after the activity leaves the
        // foreground.
        if (Speaker.isSpeaking() && !settings.isBackgroundSound()) {
            Speaker.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        parallaxImage.registerSensorManager();
    }

    // Speaks the entries one after another; starts over at the end when looping is enabled
    private void speakNext() {
        // Past the end, looping reloads the list and starts at 0; without looping the chain ends
        // here.
        if (currentIndex < MainActivity.countries.size()) {
            Country cc = MainActivity.countries.get(currentIndex);
            Speaker.setListener(new Speaker.UtteranceListener() {
                @Override
                public void onError(String utteranceId, int errorCode) {
                }

                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // With three entries, indices 0, 1 and 2 are spoken, then index 3 reaches the
                    // end branch.
                    currentIndex++;
                    speakNext();
                }
            });
            // The rate is set before each entry, so a slow-mode change applies from the next entry
            // on.
            Speaker.setSpeechRate(settings.isSlowMode() ? 0.7f : 1.0f);
            Speaker.speak(this, getString(R.string.capital_country, cc.getName()) + cc.getCapital());
        } else if (settings.isLoop()) {
            currentIndex = 0;
            reloadAndSpeak();
        }
    }

    private void reloadAndSpeak() {
        // This replaces the shared static list, so any other code that reads
        // MainActivity.countries gets this category's sorted entries.
        MainActivity.countries = QuizDatabase.getSortedQuestionsByCategory(categoryIndex, this);
        speakNext();
    }

    public void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_premium);
        // The only button just closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, SpeakerActivity::dismissDialog);
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
