/*
 * Lists the countries of one continent, or of all continents, sorted by QuizDatabase, in a
 * RecyclerView whose adapter reports button clicks back here. The map button opens
 * CountryMapActivity and the Wikipedia button opens CountryInfoActivity, both given the country's
 * name and code. The parallax panorama listens to sensors only while the activity is in the
 * foreground.
 */
package info.syviren.testcapitales.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nvanbenschoten.motion.ParallaxImageView;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Country;
import info.syviren.testcapitales.util.CountryAdapter;

import java.util.ArrayList;

public class EstudiarActivity extends AppCompatActivity implements CountryAdapter.OnCountryClickListener {
	
	private CountryAdapter ca;
	private ParallaxImageView panoramaView;
	
	@Override
	public void onItemClick(View view, int pos) {
		// Only the map and Wikipedia buttons are expected to reach this listener; the country
		// comes from the clicked adapter position.
		Country country = ca.getCountry(pos);
		Intent intent = null;
		if (view.getId() == R.id.ibMap)
			intent = new Intent(EstudiarActivity.this, CountryMapActivity.class);
		else if (view.getId() == R.id.ibWikipedia)
			intent = new Intent(EstudiarActivity.this, CountryInfoActivity.class);
		intent.putExtra("key_country_name", country.getName());
		intent.putExtra("key_country_code", country.getCode());
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registration in onResume, so sensor updates stop while the screen is hidden.
		panoramaView.unregisterSensorManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.registerSensorManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estudiar);

		this.panoramaView = findViewById(R.id.panorama_image_view);
		
		int indiceCategoria = getIntent().getIntExtra("key_continente", -1);
		ArrayList<Country> countries = null;
		// Category 5 stands for all continents; any other value is passed on as a single continent
		// index.
		if  (indiceCategoria == 5) //Todos los continentes
			countries = QuizDatabase.getAllSortedQuestions(this);
		else
			countries = QuizDatabase.getSortedQuestionsByCategory(indiceCategoria, this);
		RecyclerView rv = findViewById(R.id.rvPaises);
		rv.setLayoutManager(new LinearLayoutManager(this));
		ca = new CountryAdapter(this, countries);
		ca.setOnCountryClickListener(this);
		rv.setAdapter(ca);
	}

}
