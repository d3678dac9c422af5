/*
 * Shows the result of a finished quiz round, saves it as a record and lists the top ten records of
 * its category. Hits, failures, category index and chronometer text arrive as intent extras. The
 * id returned by saveRecord decides whether the celebration sound plays and which row is animated.
 * It also sets MainActivity.refreshNeeded and, before opening TestFalladasActivity to review
 * failures, prunes nulls from the shared MainActivity.questions list.
 */
package info.syviren.testcapitales.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Record;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EstadisticasActivity extends AppCompatActivity {

	private int categoryIndex;

	public void onClickRepasarFallos(View v) {
		startFailedReview();
	}
	
	/**
	 * Each remove(null) call drops one null and returns true, so the loop runs until none are
	 * left; finish() then leaves the review activity in this screen's place.
	 */
	private void startFailedReview() {
		while(MainActivity.questions.remove(null)); //Elimina valores nulos de la lista
		Intent failedIntent = new Intent(EstadisticasActivity.this, TestFalladasActivity.class);
		failedIntent.putExtra("indiceCategoria", categoryIndex);
		startActivity(failedIntent);
		finish();
	}
	
	public void onClickVolver(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estadisticas);
		MainActivity.refreshNeeded = true;
		
		Intent i = getIntent();
		int totalAcertadas = i.getIntExtra("total_acertadas", 0);
		int totalFalladas = i.getIntExtra("total_falladas", 0);
		categoryIndex = i.getIntExtra("indiceCategoria", -1);
		String tiempo = i.getStringExtra("tiempo_cronometro");
		
		Typeface typefaceLCD = Typeface.createFromAsset(this.getAssets(), "lcd.ttf");
		
		TextView tvCategoria = findViewById(R.id.tvCategoria);
		// The category index indexes the continent names directly, so the caller must send a valid
		// category.
		tvCategoria.setText(QuizDatabase.getContinents(EstadisticasActivity.this)[categoryIndex]);
		
		TextView tvAciertos = findViewById(R.id.tvAciertos);
		tvAciertos.setTypeface(typefaceLCD);
		tvAciertos.setText(totalAcertadas + "");
		
		TextView tvFallos = findViewById(R.id.tvFallos);
		tvFallos.setTypeface(typefaceLCD);
		tvFallos.setText(totalFalladas + "");
		
		TextView tvResultado = findViewById(R.id.tvResultado);
		tvResultado.setTypeface(typefaceLCD);
		
		TextView tvCronometro = findViewById(R.id.tvCronometro);
		tvCronometro.setTypeface(typefaceLCD);
		tvCronometro.setText(tiempo);
		
		TextView tvTop10 = findViewById(R.id.tvTop10);
		tvTop10.setTypeface(typefaceLCD);
		
		Button btRepasarFallos = findViewById(R.id.btRepasarFallos);
		if (totalFalladas == 0)
			btRepasarFallos.setVisibility(View.GONE); //Se oculta el boton si no hay fallos
		
		Record record = new Record();
		record.setCategory(categoryIndex);
		record.setHits(totalAcertadas);
		record.setFailures(totalFalladas);
		record.setDate(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
		record.setTime(tiempo);
		// Stays -1 when the activity is recreated with saved state, so a rotation does not store
		// the same result twice, and then no sound plays and no row is animated.
		int recordId = -1;
		if (savedInstanceState == null)
			recordId = QuizDatabase.saveRecord(record, EstadisticasActivity.this);
		
		// Plays only for a result just saved that has more hits than failures, for example 12 hits
		// and 8 failures.
		if (AppPreferences.isSoundEnabled() && recordId != -1 && record.getHits() > record.getFailures())
			SoundPlayer.play(R.raw.record);
		
		ArrayList<Record> records = QuizDatabase.getRecords(categoryIndex, EstadisticasActivity.this);
		
		LinearLayout llRecords = findViewById(R.id.llRecords);
		
		// Always builds ten rows; positions with no stored record get a blank Record whose null
		// time keeps the result, timer and date views from being made visible.
		for (int j = 0; j < 10; j++) {
			Record rec = new Record();
			if (j < records.size())
				rec = records.get(j);
			
			View view = getLayoutInflater().inflate(R.layout.record, null);
			LinearLayout llResult = view.findViewById(R.id.llResultado);
			LinearLayout llTimer = view.findViewById(R.id.llCronometro);
			TextView tvFecha = view.findViewById(R.id.tvFecha);
			if (rec.getTime() != null) {
				llResult.setVisibility(View.VISIBLE);
				llTimer.setVisibility(View.VISIBLE);
				tvFecha.setVisibility(View.VISIBLE);
			}
			
			TextView tvPosicion = view.findViewById(R.id.tvPosicion);
			tvPosicion.setTypeface(typefaceLCD);
			tvPosicion.setText("" + (j+1));  //Posición en el top sobre 10
			
			tvAciertos = view.findViewById(R.id.tvAciertos);
			tvAciertos.setTypeface(typefaceLCD);
			tvAciertos.setText(rec.getHits() + "");
			
			tvFallos = view.findViewById(R.id.tvFallos);
			tvFallos.setTypeface(typefaceLCD);
			tvFallos.setText(rec.getFailures() + "");
			
			tvCronometro = view.findViewById(R.id.tvCronometro);
			tvCronometro.setTypeface(typefaceLCD);
			tvCronometro.setText(rec.getTime());
			
			tvFecha.setTypeface(typefaceLCD);
			tvFecha.setText(rec.getDate());
			
			// Highlights the row holding the id just returned by saveRecord.
			if (rec.getId() == recordId) { //Animación para el registro recién guardado
				llResult.startAnimation(AnimationUtils.loadAnimation(EstadisticasActivity.this, R.anim.record_fade_out_in));
				llTimer.startAnimation(AnimationUtils.loadAnimation(EstadisticasActivity.this, R.anim.record_fade_out_in));
				tvFecha.startAnimation(AnimationUtils.loadAnimation(EstadisticasActivity.this, R.anim.record_fade_out_in));
			}
						
			llRecords.addView(view);
		}
		
	}
	
}
