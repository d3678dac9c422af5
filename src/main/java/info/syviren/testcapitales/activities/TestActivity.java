package info.syviren.testcapitales.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nvanbenschoten.motion.ParallaxImageView;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Country2;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Runs one quiz round over MainActivity.questions, one question per card. It shows the score,
 * progress and a running chronometer, and finishes into EstadisticasActivity. Per-question screen
 * state survives recreation through the bundle keys written in onSaveInstanceState.
 */
public class TestActivity extends AppCompatActivity {

	private ParallaxImageView panoramaView;
	private LinearLayout answersLayout;
	private Button answer1;
	private Button answer2;
	private Button answer3;
	private Button answer4;
	private RelativeLayout flagLayout;
	private TextView questionText;
	private ImageView flagImage;
	private Button nextButton;
	private TextView hitsText;
	private TextView failsText;
	private TextView progressText;
	private Chronometer chronometer;
	private ProgressBar progressBar;
	private Country2 currentQuestion; //Pregunta actual
	private int categoryIndex; //Identificador de la categoría
	private int questionCount = 0; //Número de preguntas totales
	/**
	 * This is 1-based once a question is shown, because showQuestion increments it right after
	 * reading. The question on screen is therefore questions.get(questionIndex - 1), and
	 * questionIndex == questionCount means the last question is showing.
	 */
	private int questionIndex = 0; //Número de pregunta actual
	private int hits = 0;//Número de preguntas acertadas
	private int fails = 0; //Número de preguntas falladas
	/**
	 * This is false from the moment an answer is pressed until the next card has finished sliding
	 * in. A second tap on the same card, or on a card still moving, is ignored.
	 */
	private boolean answersEnabled = true; //¿Se pueden pulsar los botones de respuesta?

	/**
	 * Called only while the card is off screen at the end of slideOut, so the reset is never seen.
	 * Clearing the tags matters because onSaveInstanceState saves an answer look only for buttons
	 * with a non-null tag.
	 */
	private void restartQuestion() { //Reiniciar la apariencia de los botones de respuesta

		answer1.setBackgroundResource(R.drawable.boton_respuesta);
		answer2.setBackgroundResource(R.drawable.boton_respuesta);
		answer3.setBackgroundResource(R.drawable.boton_respuesta);
		answer4.setBackgroundResource(R.drawable.boton_respuesta);	
		answer1.setTag(null);
		answer2.setTag(null);
		answer3.setTag(null);
		answer4.setTag(null);
		answer1.clearAnimation(); //Limpiar animación anterior de error
		answer2.clearAnimation(); //Limpiar animación anterior de error
		answer3.clearAnimation(); //Limpiar animación anterior de error
		answer4.clearAnimation(); //Limpiar animación anterior de error
	}

	/**
	 * Reapplies a look saved from a button tag when the activity is restored. -1 is the default
	 * read when no tag was saved, and it leaves the button as the layout draws it. Static
	 * backgrounds replace the 300 ms transitions here. The tag is set again so a further save
	 * keeps it.
	 */
	private void showAnswerState(Button button, int answerState) { 
		//Cambiar propiedades del botón de respuesta según se haya pulsado o no
		//PARAMETROS: answerState = 0 (buena) / 1 (mala) / 2 (no pulsada, la correcta)

		if(answerState != -1) { //Si es la que se ha pulsado o no
			Integer buttonState = null;
			if(answerState == 0) { //Buena
				button.setBackgroundResource(R.drawable.boton_acertada);
				buttonState = 0;
			}
			else if(answerState == 1) {//Mala
				button.setBackgroundResource(R.drawable.boton_fallada);	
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
	 * The code is stored as the image tag even when the asset is missing and the image is cleared.
	 * This lets onSaveInstanceState always save it and lets restore reload the same flag.
	 */
	private void loadFlag(String code) { //Imprimir Símbolo del país
		try {
			// ACCEDER A LA CARPETA ASSETS-BANDERAS Y LEER EL NOMBRE DE LA IMAGEN
			InputStream stream = getAssets().open("banderas/"+code+".png");
			Drawable d = Drawable.createFromStream(stream, null);
			stream.close();
			flagImage.setImageDrawable(d);
		} catch(IOException ex) {
			flagImage.setImageDrawable(null);
		}
		flagImage.setTag(code);
	}

	private void startQuiz() {  

		showQuestion(); //Mostrar la pregunta en la tarjeta
		updateScore();

	}

	private void showQuestion() { //Cargar una pregunta

		currentQuestion = MainActivity.questions.get(questionIndex); //Obtencion de la pregunta actual desde la lista
		questionIndex++; 
		progressText.setText(questionIndex+"/"+questionCount);
		loadFlag(currentQuestion.getCode());
		questionText.setText(currentQuestion.getName());

		// Each call removes a random entry from the shrinking list (sizes 4, 3, 2, 1), so every
		// string lands on exactly one button. Draws 1, 0, 1, 0 place the first wrong answer, the
		// capital, the third wrong answer and the second.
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

	private void openStatistics() {
		Intent intent = new Intent(this, EstadisticasActivity.class);
		intent.putExtra("total_acertadas", hits);
		intent.putExtra("total_falladas", fails);
		// The elapsed time is handed over as the displayed text, already frozen by the stop in
		// onClickRespuesta.
		intent.putExtra("tiempo_cronometro", chronometer.getText().toString());
		intent.putExtra("indiceCategoria", categoryIndex);
		startActivity(intent);
		finish();//Cerrar esta actividad: No podrá volver con el botón de atrás
	}

	public void onClickRespuesta(View v) {

		if(answersEnabled) {

			// Answering the last question relabels the next button for results and freezes the
			// chronometer. Its text is then what openStatistics and the save carry. Progress is
			// the integer percent answered, so 5 of 12 gives 41, and it reaches 100 only on the
			// last answer.
			if(questionIndex == questionCount) {
				nextButton.setText(R.string.resultados);
				chronometer.stop(); //Parar el timer de la prueba;
			}

			//Actualizar barra de progreso
			progressBar.setProgress((questionIndex*100)/questionCount);

			Button button = (Button) v;

			// The answer is judged by text equality with the capital, so a distractor whose text
			// equals the capital also counts as correct.
			if (button.getText().equals(currentQuestion.getCapital())) { //Respuesta correcta

				if(AppPreferences.isSoundEnabled()) {
					SoundPlayer.play(R.raw.correct_answer);
				}

				// Tags 0, 1 and 2 mean hit, miss, and correct one not pressed. These are the
				// values onSaveInstanceState stores and showAnswerState replays.
				button.setTag(0);
				button.setBackgroundResource(R.drawable.color_transition_acertada);
				final TransitionDrawable background = (TransitionDrawable) button.getBackground();
				background.startTransition(300);

				hits++;
				// A correctly answered slot is set to null rather than removed. The list keeps its
				// size, so the indices of the remaining questions stay valid.
				MainActivity.questions.set(questionIndex-1, null);

			} else {//Respuesta incorrecta
				if(AppPreferences.isVibrationEnabled()) {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000); //Vibración de 1000 milisegundos
				}

				if(AppPreferences.isSoundEnabled()) {
					SoundPlayer.play(R.raw.wrong_answer);
				}

				button.setTag(1);
				button.setBackgroundResource(R.drawable.color_transition_fallada);
				final TransitionDrawable background = (TransitionDrawable) button.getBackground();
				background.startTransition(300);

				// Only the first button whose text equals the capital is shaken and tagged 2.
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

			// This is enabled only here and disabled again at the start of onClickSiguiente, so
			// each answer allows exactly one advance.
			nextButton.setEnabled(true);		

			updateScore();
			answersEnabled = false;

		}
	}

	public void onClickSiguiente(View v) {

		nextButton.setEnabled(false);

		// slideOut pushes the card 2000 px right and slideIn brings it back from the same side.
		// setFillAfter keeps the card off screen between the two animations.
		final TranslateAnimation slideOut = new TranslateAnimation(0, 2000, 0, 0);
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

			// New content loads only after the card has left, so the old answer stays visible
			// while it slides out. Answers reopen only when slideIn ends.
			@Override
			public void onAnimationEnd(Animation animation) {
				restartQuestion(); //Poner todos los elementos (botones, etc.) en su estado inicial
				answersLayout.startAnimation(slideIn); //Posición original de la tarjeta (derecha)
				flagLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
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
				answersEnabled = true;
			}
		});

		// After the last question no animation runs, and the statistics screen opens directly.
		if(questionIndex < questionCount) { //Si sigue habiendo más preguntas

			answersLayout.startAnimation(slideOut);
			flagLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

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
		setContentView(R.layout.activity_test);

		panoramaView = findViewById(R.id.panorama_image_view);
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

		// setAllCaps exists from API level 14. Turning it off shows the answers in their stored
		// case rather than all caps.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			answer1.setAllCaps(false);
			answer2.setAllCaps(false);
			answer3.setAllCaps(false);
			answer4.setAllCaps(false);
		}


		//cuadro pais
		flagLayout = findViewById(R.id.rlPaisBandera);
		questionText = flagLayout.findViewById(R.id.tvPregunta);
		flagImage = flagLayout.findViewById(R.id.ivBandera);

		//barra de información
		progressText = findViewById(R.id.tvProgreso);
		hitsText = findViewById(R.id.tvAciertos);
		failsText = findViewById(R.id.tvFallos);
		chronometer = findViewById(R.id.crCronometro);
		chronometer.setTypeface(MainActivity.lcdTypeface); //Cambair fuente digital

		failsText.setTypeface(MainActivity.lcdTypeface);
		hitsText.setTypeface(MainActivity.lcdTypeface);
		progressText.setTypeface(MainActivity.lcdTypeface);

		//barra progreso
		progressBar = findViewById(R.id.pbPreguntas);

		nextButton = findViewById(R.id.btSiguiente);
		nextButton.setEnabled(false);

		Intent originIntent = getIntent(); //Obtener categoria
		categoryIndex = originIntent.getIntExtra("indiceCategoria", -1);	

		// On a fresh start the counters keep their field defaults and the chronometer starts from
		// now.
		if(savedInstanceState == null){ //CREAR ACTIVITY DE NUEVO

			MainActivity.questions = QuizDatabase.getQuestions(categoryIndex, this); //Generar lista de preguntas
			questionCount = MainActivity.questions.size(); //Número de preguntas (las mismas que de países)

			if(AppPreferences.isSoundEnabled()) {
				SoundPlayer.init(getApplication());
			}

			currentQuestion = new Country2(); //Crear pregunta actual vacia

			chronometer.start(); //Empezar cronómetro
			startQuiz(); //Comenzar cuestionario
		} else { //RESTAURAR ACTIVIDAD	

			//Restaurar variables
			questionIndex = savedInstanceState.getInt("num_actual_pregunta");
			hits = savedInstanceState.getInt("total_acertadas");
			fails = savedInstanceState.getInt("total_falladas");
			questionCount = savedInstanceState.getInt("total_preguntas");
			answersEnabled = savedInstanceState.getBoolean("respuestas_habilitadas");

			currentQuestion = MainActivity.questions.get(questionIndex-1); //Restaurar objeto pregunta

			//Restaurar texto y fuentes
			questionText.setText((String) questionText.getTag());
			progressText.setText(questionIndex+"/"+questionCount);	
			progressBar.setProgress(savedInstanceState.getInt("progress_bar"));
			updateScore();

			//Restaurar contenido variable (texto, bandera, botones...)
			questionText.setText(savedInstanceState.getString("texto_pregunta"));
			loadFlag(savedInstanceState.getString("country_code"));
			answer1.setText(savedInstanceState.getString("texto_boton_1"));
			answer2.setText(savedInstanceState.getString("texto_boton_2"));
			answer3.setText(savedInstanceState.getString("texto_boton_3"));
			answer4.setText(savedInstanceState.getString("texto_boton_4"));
			showAnswerState(answer1, savedInstanceState.getInt("aspecto_boton_1", -1));
			showAnswerState(answer2, savedInstanceState.getInt("aspecto_boton_2", -1));
			showAnswerState(answer3, savedInstanceState.getInt("aspecto_boton_3", -1));
			showAnswerState(answer4, savedInstanceState.getInt("aspecto_boton_4", -1));
			nextButton.setEnabled(savedInstanceState.getBoolean("siguiente_habilitado"));
			// Saved while the card slid, both are off and the slide's end never comes: an answered
			// card may go on, and a new one may be answered.
			if(!answersEnabled && !nextButton.isEnabled()) {
				boolean answered = answer1.getTag() != null || answer2.getTag() != null || answer3.getTag() != null || answer4.getTag() != null;
				nextButton.setEnabled(answered);
				answersEnabled = !answered;
			}

			// Next is enabled on the last question only once it is answered.
			if(questionIndex == questionCount && nextButton.isEnabled()) { //Es la última preg: Cronometro ha de estar parado

				nextButton.setText(R.string.resultados);
				// The chronometer is stopped at this point, so only its frozen text is shown and
				// it is not started.
				chronometer.setText(savedInstanceState.getString("texto_cronometro"));

			} else { //No es la última preg: Cronometro ha de seguir en marcha

				// The base is on the elapsed-realtime clock, so time that passed while the
				// activity was being recreated is still counted.
				chronometer.setBase(savedInstanceState.getLong("tiempo_cronometro"));
				chronometer.start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		bundle.putInt("num_actual_pregunta", questionIndex);
		bundle.putInt("total_acertadas", hits);
		bundle.putInt("total_falladas", fails);
		bundle.putInt("total_preguntas", questionCount);
		bundle.putBoolean("respuestas_habilitadas", answersEnabled);
		bundle.putString("texto_boton_1", answer1.getText().toString());
		bundle.putString("texto_boton_2", answer2.getText().toString());
		bundle.putString("texto_boton_3", answer3.getText().toString());
		bundle.putString("texto_boton_4", answer4.getText().toString());
		bundle.putString("texto_pregunta", questionText.getText().toString());
		// This is always a String, because loadFlag sets the tag on every call.
		bundle.putString("country_code", (String) flagImage.getTag());

		// Answer button tags are only ever Integer or null, so the cast holds. Untagged buttons
		// save nothing and restore through the -1 default.
		if(answer1.getTag() != null) { bundle.putInt("aspecto_boton_1", (Integer) answer1.getTag());	}
		if(answer2.getTag() != null) { bundle.putInt("aspecto_boton_2", (Integer) answer2.getTag());	}
		if(answer3.getTag() != null) { bundle.putInt("aspecto_boton_3", (Integer) answer3.getTag());	}
		if(answer4.getTag() != null) { bundle.putInt("aspecto_boton_4", (Integer) answer4.getTag()); 	}

		bundle.putBoolean("siguiente_habilitado", nextButton.isEnabled());
		bundle.putLong("tiempo_cronometro", chronometer.getBase());
		bundle.putInt("progress_bar", progressBar.getProgress());
		if(questionIndex == questionCount && nextButton.isEnabled()) { //Es la última pregunta
			// Saved only when the chronometer is stopped; otherwise the saved base alone restores
			// it.
			bundle.putString("texto_cronometro", chronometer.getText().toString());
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		panoramaView.unregisterSensorManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.registerSensorManager();
	}
}
