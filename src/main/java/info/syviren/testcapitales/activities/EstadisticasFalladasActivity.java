/*
 * Shows the result of a round that reviewed previously failed questions, reading the same extras
 * as the main statistics screen. Unlike that screen it stores nothing and lists no records; the
 * Record built here is only read for its failure count. Reviewing again prunes nulls from
 * MainActivity.questions and restarts TestFalladasActivity for the same category.
 */
package info.syviren.testcapitales.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Record;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EstadisticasFalladasActivity extends AppCompatActivity {

	private int categoryIndex;

	/**
	 * Each remove(null) drops one null and returns true, so the loop ends once no nulls remain;
	 * finish() then replaces this screen with the new review.
	 */
	public void onClickRepasarFallos(View v) {
		while(MainActivity.questions.remove(null)); //Elimina valores nulos de la lista
		Intent failedIntent = new Intent(EstadisticasFalladasActivity.this, TestFalladasActivity.class);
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
		setContentView(R.layout.activity_estadisticas_falladas);

		Intent i = getIntent();
		int totalAcertadas = i.getIntExtra("total_acertadas", 0);
		int totalFalladas = i.getIntExtra("total_falladas", 0);
		categoryIndex = i.getIntExtra("indiceCategoria", -1);
		String tiempo = i.getStringExtra("tiempo_cronometro");
		
		Typeface typefaceLCD = Typeface.createFromAsset(this.getAssets(), "lcd.ttf");
		
		TextView tvCategoria = findViewById(R.id.tvCategoria);
		// The category index from the intent indexes the continent array directly and must be
		// valid.
		tvCategoria.setText(QuizDatabase.getContinents(EstadisticasFalladasActivity.this)[categoryIndex]);
			
		TextView tvAciertos = findViewById(R.id.tvAciertos);
		tvAciertos.setTypeface(typefaceLCD);
		tvAciertos.setText(totalAcertadas + "");
		
		TextView tvFallos = findViewById(R.id.tvFallos);
		tvFallos.setTypeface(typefaceLCD);
		tvFallos.setText(totalFalladas + "");
		
		TextView tvResultado = findViewById(R.id.tvResultado);
		tvResultado.setTypeface(typefaceLCD);
		
		Button btRepasarFallos = findViewById(R.id.btRepasarFallos);
		// With no failures there is nothing left to review, so the button is removed from the
		// layout.
		if (totalFalladas == 0)
			btRepasarFallos.setVisibility(View.GONE); //Se oculta el boton si no hay fallos
			
		Record record = new Record();
		record.setCategory(categoryIndex);
		record.setHits(totalAcertadas);
		record.setFailures(totalFalladas);
		record.setDate(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
		record.setTime(tiempo);
		
		// The sound plays only when the review finished with zero failures.
		if (AppPreferences.isSoundEnabled() && record.getFailures() == 0)
			SoundPlayer.play(R.raw.record);
	}
	
}
