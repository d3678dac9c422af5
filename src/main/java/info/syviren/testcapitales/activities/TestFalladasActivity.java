/*
 * Runs a review quiz over the question list in MainActivity.questions, which must already be
 * filled before this activity starts, since onCreate reads its size right away. showQuestion shows
 * the entry at questionIndex and advances the index. onClickRespuesta grades the pressed button,
 * tags the buttons with their look, locks the answers and enables the next button.
 * onClickSiguiente slides the card out, resets the buttons, loads the next question and unlocks
 * answers when the slide-in ends, or, after the last question, passes hits, fails and the category
 * to the statistics screen. Counters and button tags are saved in a bundle and rebuilt on
 * recreation.
 */
package info.syviren.testcapitales.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.model.Country2;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.util.ArrayList;
import java.util.Random;

public class TestFalladasActivity extends AppCompatActivity {

	private LinearLayout answersLayout;
	private Button answer1;
	private Button answer2;
	private Button answer3;
	private Button answer4;
	private TextView questionText;
	private Button nextButton;
	private TextView resultText;
	private TextView hitsText;
	private TextView failsText;
	private TextView progressText;
	private ProgressBar progressBar;
	/**
	 * The shown question; answers are graded by comparing button text with its capital.
	 */
	private Country2 currentQuestion;
	private int categoryIndex;
	private int questionCount = 0;
	/**
	 * One-based number of the shown question: after the entry at position 0 is shown, this holds
	 * 1, so the shown entry is always at questionIndex-1.
	 */
	private int questionIndex = 0;
	private int hits = 0;
	private int fails = 0;
	/**
	 * Guards onClickRespuesta so each question is graded once; it turns true again only at the end
	 * of the slide-in or on restore.
	 */
	private boolean answersEnabled = true;

	/**
	 * Rebuilds a button's look from a tag read back from the bundle; -1 is the default for a
	 * missing key and leaves the button untouched. Static backgrounds are used here instead of the
	 * transitions started in onClickRespuesta.
	 */
	private void showAnswerState(Button button, int answerCode) { 
		//Cambiar propiedades del botón de respuesta según se haya pulsado o no
		//PARAMETROS: answerCode = 0 (buena) / 1 (mala) / 2 (no pulsada, la correcta)

		if(answerCode != -1) {

			Integer buttonState = null;
			if(answerCode == 0) { //Buena
				button.setBackgroundResource(R.drawable.boton_acertada_repaso);
				buttonState = 0;
			}
			else if(answerCode == 1) {//Mala
				button.setBackgroundResource(R.drawable.boton_fallada_repaso);
				buttonState = 1;
			}
			else { //Correcta pero no se pulsó
				button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				buttonState = 2;
			}
			button.setTag(buttonState);
		}
	}

	/**
	 * Fresh start only; needs the views bound in onCreate first.
	 */
	private void startQuiz() {

		if(AppPreferences.isSoundEnabled()) {
			SoundPlayer.init(this);
		}

		questionCount = MainActivity.questions.size();
		// Placeholder, replaced at once by showQuestion.
		currentQuestion = new Country2();

		showQuestion(); //Mostrar la pregunta en la tarjeta
		updateScore();

	}

	/**
	 * Reads the entry at questionIndex, so it must only be called while questionIndex is below
	 * questionCount.
	 */
	private void showQuestion() { //Generar pregunta actual

		currentQuestion = MainActivity.questions.get(questionIndex); //Obtener la pregunta actual de la lista
		questionIndex++;
		// For example, the first question of 8 shows "1/8".
		progressText.setText(questionIndex+"/"+questionCount);
		questionText.setText(currentQuestion.getName());

		// Each draw removes a random entry from the shrinking list, so each string lands on one
		// button. Draws 3, 0, 1, 0 place the third wrong answer, the capital, the second wrong
		// answer and the first.
		Random random = new Random();
		ArrayList<String> answers = new ArrayList<>();
		answers.add(currentQuestion.getCapital());
		answers.add(currentQuestion.getWrongAnswer1());
		answers.add(currentQuestion.getWrongAnswer2());
		answers.add(currentQuestion.getWrongAnswer3());
		answer1.setText(answers.remove(random.nextInt(answers.size())));
		answer2.setText(answers.remove(random.nextInt(answers.size())));
		answer3.setText(answers.remove(random.nextInt(answers.size())));
		answer4.setText(answers.remove(random.nextInt(answers.size())));

	}

	private void updateScore() {
		hitsText.setText(hits+"");
		failsText.setText(fails+"");
	}

	/**
	 * The statistics screen reads hits, fails and the category from these extras; finish keeps the
	 * back button from reopening the finished quiz.
	 */
	private void openStatistics() {
		Intent intent = new Intent(this, EstadisticasFalladasActivity.class);
		intent.putExtra("total_acertadas", hits);
		intent.putExtra("total_falladas", fails);
		intent.putExtra("indiceCategoria", categoryIndex);
		startActivity(intent);
		finish();//Cerrar esta actividad: No podrá volver con el botón de atrás
	}

	public void onClickRespuesta(View v) {

		if(answersEnabled) {

			// questionIndex equals questionCount only while the last question is shown, so the
			// next button turns into the results button there.
			if(questionIndex == questionCount) {
				nextButton.setText(R.string.resultados);
			}

			// questionIndex is already the one-based number of this question, so answering
			// question 3 of 8 gives 300/8 = 37, and the last one gives 100.
			progressBar.setProgress((questionIndex*100)/questionCount);

			Button button = (Button) v;

			// The match is on the displayed text, not on the button's position.
			if (button.getText().equals(currentQuestion.getCapital())) { //Respuesta correcta

				if(AppPreferences.isSoundEnabled()) {
					SoundPlayer.play(R.raw.correct_answer);
				}

				// Tags 0 (hit), 1 (miss) and 2 (missed correct answer) record each button's look
				// so onSaveInstanceState can store it and showAnswerState can redraw it.
				button.setTag(0);
				button.setBackgroundResource(R.drawable.color_transition_acertada_repaso);
				final TransitionDrawable background = (TransitionDrawable) button.getBackground();
				background.startTransition(300);

				hits++;
				// Setting the entry to null instead of removing it keeps the list size and the
				// positions of later questions unchanged.
				MainActivity.questions.set(questionIndex-1, null); //Eliminar esta pregunta de la lista

			} else {//Respuesta incorrecta
				if(AppPreferences.isVibrationEnabled()) {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000); //Vibración de 1000 milisegundos
				}

				if(AppPreferences.isSoundEnabled()) {
					SoundPlayer.play(R.raw.wrong_answer);
				}

				button.setTag(1);
				button.setBackgroundResource(R.drawable.color_transition_fallada_repaso);
				final TransitionDrawable background = (TransitionDrawable) button.getBackground();
				background.startTransition(300);

				// Finds the button showing the capital, shakes it and tags it 2 so the hint
				// survives recreation.
				if(answer1.getText().equals(currentQuestion.getCapital())) {
					answer1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
					answer1.setTag(2);
				} else if(answer2.getText().equals(currentQuestion.getCapital())) {
					answer2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
					answer2.setTag(2);
				} else if(answer3.getText().equals(currentQuestion.getCapital())) {
					answer3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
					answer3.setTag(2);
				} else if(answer4.getText().equals(currentQuestion.getCapital())) {
					answer4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
					answer4.setTag(2);
				}	

				fails++;

			}

			// Enabling next and disabling answers together keeps the card at one step: answered
			// and waiting to move on.
			nextButton.setEnabled(true);		

			updateScore();
			answersEnabled = false;

		}
	}

	public void onClickSiguiente(View v) {

		// Disabled at once so a second tap cannot start another slide; it is enabled again only by
		// the next answer.
		nextButton.setEnabled(false);

		// The card leaves 2000 pixels to the left and comes back from the right; fillAfter holds
		// each end position so the card does not jump back between the two animations.
		final TranslateAnimation slideOut = new TranslateAnimation(0, -2000, 0, 0);
		slideOut.setDuration(500);
		slideOut.setFillAfter(true);

		final TranslateAnimation slideIn = new TranslateAnimation(2000, 0, 0, 0);
		slideIn.setDuration(500);
		slideIn.setFillAfter(true);

		slideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Runs while the card is off screen, so the reset buttons and the new question are
			// never seen mid-change.
			@Override
			public void onAnimationEnd(Animation animation) {
				answer1.setBackgroundResource(R.drawable.boton_respuesta_repaso);
				answer2.setBackgroundResource(R.drawable.boton_respuesta_repaso);
				answer3.setBackgroundResource(R.drawable.boton_respuesta_repaso);
				answer4.setBackgroundResource(R.drawable.boton_respuesta_repaso);	
				answer1.setTag(null);
				answer2.setTag(null);
				answer3.setTag(null);
				answer4.setTag(null);
				answer1.clearAnimation(); //Limpiar animación anterior de error
				answer2.clearAnimation(); //Limpiar animación anterior de error
				answer3.clearAnimation(); //Limpiar animación anterior de error
				answer4.clearAnimation(); //Limpiar animación anterior de error
				answersLayout.startAnimation(slideIn); //Posición original de la tarjeta (derecha)
				questionText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
				if(questionIndex < questionCount) {//Si no ha terminado el cuestionario aún
					showQuestion(); //Nueva pregunta en la tarjeta
					if(AppPreferences.isSoundEnabled()) {
						SoundPlayer.play(R.raw.swipe_reverse);
					}
				}
			}
		});

		slideIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Answers unlock only once the new card is fully in place.
				answersEnabled = true;
			}
		});


		// With every question answered, no slide runs and the results screen opens directly.
		if(questionIndex < questionCount) { //Si sigue habiendo más preguntas

			answersLayout.startAnimation(slideOut);
			questionText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

			if(AppPreferences.isSoundEnabled()) {
				SoundPlayer.play(R.raw.swipe);
			}	

		} else { //Ir a la nueva actividad de las estadísticas
			openStatistics();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_falladas);

		//cuadro cuestionario
		answersLayout = findViewById(R.id.llRespuestas);
		answer1 = findViewById(R.id.btRespuesta1);
		answer2 = findViewById(R.id.btRespuesta2);
		answer3 = findViewById(R.id.btRespuesta3);
		answer4 = findViewById(R.id.btRespuesta4);
		//fuentes
		answer1.setTypeface(MainActivity.humanistTypeface);
		answer2.setTypeface(MainActivity.humanistTypeface);
		answer3.setTypeface(MainActivity.humanistTypeface);
		answer4.setTypeface(MainActivity.humanistTypeface);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			answer1.setAllCaps(false);
			answer2.setAllCaps(false);
			answer3.setAllCaps(false);
			answer4.setAllCaps(false);
		}




		//cuadro pais
		questionText = findViewById(R.id.tvPregunta);

		//barra de información
		progressText = findViewById(R.id.tvProgreso);
		resultText = findViewById(R.id.tvResultado);
		hitsText = findViewById(R.id.tvAciertos);
		failsText = findViewById(R.id.tvFallos);
		resultText.setTypeface(MainActivity.lcdTypeface); //Cambair fuente digital
		failsText.setTypeface(MainActivity.lcdTypeface);
		hitsText.setTypeface(MainActivity.lcdTypeface);
		progressText.setTypeface(MainActivity.lcdTypeface);

		//barra progreso
		progressBar = findViewById(R.id.pbPreguntas);

		nextButton = findViewById(R.id.btSiguiente);
		nextButton.setEnabled(false);

		Intent intentOrigen = getIntent(); //Obtener categoria
		this.categoryIndex = intentOrigen.getIntExtra("indiceCategoria", -1);	

		// Taken before either branch because the bundle does not store the count; the shared list
		// keeps its size across recreation.
		questionCount = MainActivity.questions.size(); //Número de elementos de la lista creada previamente

		if(savedInstanceState == null) {
			startQuiz();
		} else { //RESTAURAR ACTIVIDAD

			//Restaurar variables
			questionIndex = savedInstanceState.getInt("num_actual_pregunta");
			hits = savedInstanceState.getInt("total_acertadas");
			fails = savedInstanceState.getInt("total_falladas");
			answersEnabled = savedInstanceState.getBoolean("respuestas_habilitadas");

			//Restaurar texto y fuentes
			currentQuestion = MainActivity.questions.get(questionIndex-1);
			questionText.setText((String) questionText.getTag());
			progressText.setText(questionIndex+"/"+questionCount);	
			progressBar.setProgress(savedInstanceState.getInt("progress_bar"));
			updateScore();

			//Restaurar contenido variable (texto, botones...)
			questionText.setText(savedInstanceState.getString("texto_pregunta"));
			answer1.setText(savedInstanceState.getString("texto_boton_1"));
			answer2.setText(savedInstanceState.getString("texto_boton_2"));
			answer3.setText(savedInstanceState.getString("texto_boton_3"));
			answer4.setText(savedInstanceState.getString("texto_boton_4"));
			showAnswerState(answer1, savedInstanceState.getInt("aspecto_boton_1", -1));
			showAnswerState(answer2, savedInstanceState.getInt("aspecto_boton_2", -1));
			showAnswerState(answer3, savedInstanceState.getInt("aspecto_boton_3", -1));
			showAnswerState(answer4, savedInstanceState.getInt("aspecto_boton_4", -1));
			// Restores whether the card was waiting to move on.
			nextButton.setEnabled(savedInstanceState.getBoolean("siguiente_habilitado"));
			// Saved while the card slid, both are off and the slide's end never comes: an answered
			// card may go on, and a new one may be answered.
			if(!answersEnabled && !nextButton.isEnabled()) {
				// A tag on any button means the card was answered before the state was saved.
				boolean answered = answer1.getTag() != null || answer2.getTag() != null || answer3.getTag() != null || answer4.getTag() != null;
				nextButton.setEnabled(answered);
				answersEnabled = !answered;
			}

			// The button label is not in the bundle, so the results label is reapplied when the
			// last question is answered, the only time next is enabled on it.
			if(questionIndex == questionCount && nextButton.isEnabled()) {
				nextButton.setText(R.string.resultados);
			}

		}	
	}

	/**
	 * Button tags are stored only when set, so an absent key reads back as -1 and showAnswerState
	 * leaves that button alone. The next button's label and the current question are not stored;
	 * onCreate rebuilds them from questionIndex and the shared list.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("num_actual_pregunta", questionIndex);
		savedInstanceState.putInt("total_acertadas", hits);
		savedInstanceState.putInt("total_falladas", fails);
		savedInstanceState.putBoolean("respuestas_habilitadas", answersEnabled);
		savedInstanceState.putString("texto_boton_1", answer1.getText().toString());
		savedInstanceState.putString("texto_boton_2", answer2.getText().toString());
		savedInstanceState.putString("texto_boton_3", answer3.getText().toString());
		savedInstanceState.putString("texto_boton_4", answer4.getText().toString());
		savedInstanceState.putString("texto_pregunta", questionText.getText().toString());
		if(answer1.getTag() != null) 
			savedInstanceState.putInt("aspecto_boton_1", (Integer) answer1.getTag());
		if(answer2.getTag() != null) 
			savedInstanceState.putInt("aspecto_boton_2", (Integer) answer2.getTag());
		if(answer3.getTag() != null) 
			savedInstanceState.putInt("aspecto_boton_3", (Integer) answer3.getTag());
		if(answer4.getTag() != null) 
			savedInstanceState.putInt("aspecto_boton_4", (Integer) answer4.getTag());
		savedInstanceState.putBoolean("siguiente_habilitado", nextButton.isEnabled());

		savedInstanceState.putInt("progress_bar", progressBar.getProgress());

	}

}
