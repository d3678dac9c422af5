/*
 * Shows one country's flag, name, population, area and a Wikipedia introduction, with the name and
 * code arriving as intent extras. onCreate loads the flag from assets and the figures from
 * QuizDatabase, then shows the stored extract or, when none is stored, starts WikipediaTask. That
 * task shows a spinner and blocks touches before it runs, downloads and trims the extract off the
 * UI thread, and in showResult restores touch and stores any non-null extract so later visits skip
 * the network.
 */
package info.syviren.testcapitales.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.ExtractXmlParser;
import info.syviren.testcapitales.util.HttpStreamFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;

public class CountryInfoActivity extends AppCompatActivity {

	private TextView infoView;
	private TextView nameView;
	private TextView populationView;
	private TextView areaView;
	private ImageView flagView;
	
	private String countryName;
	private String countryCode;
	
	/**
	 * Reads "banderas/<code>.png" from the assets; a missing or unreadable file leaves the view
	 * empty instead of failing, and the code is kept as the view's tag either way.
	 */
	private void loadFlag(String countryCode) {
		try (InputStream stream = getAssets().open("banderas/" + countryCode + ".png")) {
			Drawable image = Drawable.createFromStream(stream, null);
			this.flagView.setImageDrawable(image);
		} catch (IOException e) {
			this.flagView.setImageDrawable(null);
		}
		this.flagView.setTag(countryCode);
	}
	
	/**
	 * Appends a disambiguation suffix for names whose plain title would hit another article in the
	 * current Wikipedia language. The caller passes the whole URL, which ends with the title, so
	 * with language "en" and name "Georgia" the URL ends in "titles=Georgia_(country)". The
	 * Spanish check stands apart from the chained branches below it.
	 */
	private String localizeTitle(String title) {
		if (AppPreferences.getLanguage().equals("es") && countryName.equals("Granada")) {
			title += "_(país)";
		}
		if (AppPreferences.getLanguage().equals("en")) {
			if (countryName.equals("Georgia"))
				title += "_(country)";
		} else if (AppPreferences.getLanguage().equals("fr")) {
			if(countryName.equals("Irlande") || countryName.equals("Luxembourg") || countryName.equals("Dominique") || countryName.equals("Équateur") ||
					countryName.equals("Grenade") || countryName.equals("Géorgie"))
				title += "_(pays)";
			else if (countryName.equals("Îles Salomon"))
				title += "_(État)";
		} else if (AppPreferences.getLanguage().equals("it")) {
			if (countryName.equals("Palau"))
				title += "_(stato)";
		} else if (AppPreferences.getLanguage().equals("pt")) {
			if (countryName.equals("Granada"))
				title += "_(país)";
		}
		return title;
	}
	
	/**
	 * Uses the default locale, except that any locale whose text contains "fr" or "pt" switches to
	 * German grouping, so 1234567 prints as "1.234.567".
	 */
	private String formatNumber(int num) {
		Locale currentLocale = Locale.getDefault();
		if (currentLocale.toString().contains("fr") || currentLocale.toString().contains("pt"))
			currentLocale = Locale.GERMAN;
		return NumberFormat.getNumberInstance(currentLocale).format(num);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_info);

		this.infoView = findViewById(R.id.tvCountryInfo);
		this.nameView = findViewById(R.id.tvCountryName);
		this.populationView = findViewById(R.id.tvPopulation);
		this.areaView = findViewById(R.id.tvArea);
		this.flagView = findViewById(R.id.ivBandera);
		
		Intent intent = getIntent();
		this.countryName = intent.getStringExtra("key_country_name");
		this.countryCode = intent.getStringExtra("key_country_code");
		this.loadFlag(countryCode);
		
		// Index 0 holds the population and index 1 the area.
		int[] aData = QuizDatabase.getPopulationAndArea(countryCode, this.getApplicationContext());
		this.nameView.setText(countryName);
		this.populationView.setText(getString(R.string.population) + ": " + formatNumber(aData[0]));
		this.areaView.setText(getString(R.string.area) + ": " + formatNumber(aData[1]) + " " + "Km2");
		// Only a missing stored extract triggers the download.
		if (QuizDatabase.getWikipedia(countryCode, this) == null)
			new WikipediaTask().execute(countryName);
		else
			this.infoView.setText(QuizDatabase.getWikipedia(countryCode, this));
		
	}
	
	public void onClickVerMapa(View v) {
		Intent mapIntent = new Intent(this, CountryMapActivity.class);
		mapIntent.putExtra("key_country_code", countryCode);
		startActivity(mapIntent);
	}
	
	private class WikipediaTask extends AsyncTask<String, Void, String> {

		private ProgressBar pb;
				
		@Override
		protected void onPreExecute() {
			LinearLayout ll = findViewById(R.id.llCountryInfo);
			this.pb = new ProgressBar(CountryInfoActivity.this, null, android.R.attr.progressBarStyleLarge);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(150, 150);
			lp.gravity = Gravity.CENTER;
			ll.addView(pb, lp);
			this.pb.setVisibility(View.VISIBLE);
			// Touches stay blocked until showResult clears this flag, so every outcome of the task
			// must reach that call.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		
		/**
		 * Any failure while opening the stream or parsing becomes null, which showResult reports
		 * with a toast and does not store.
		 */
		protected String fetchExtract(String... queries) {
			String query = queries[0];
			String url = localizeTitle("https://" + AppPreferences.getLanguage() + ".wikipedia.org/w/api.php?format=xml&action=query&prop=extracts&exintro=&explaintext=&titles=" + query);
			String responseAsString;
			InputStream responseStream;
			try {
				responseStream = HttpStreamFetcher.openStream(url);
				responseAsString = ExtractXmlParser.parseExtract(responseStream);
				responseAsString = responseAsString.replaceAll("\\[.*?\\] ?", "");  //Borra las indicaciones entre corchetes ([nota 2] o [1], etc.) Se incluye también el espacio posterior.
				// For English, parenthesised asides are removed lazily and stray ")" left by
				// nesting are dropped: "a (b (c) d) e" loses "(b (c) " in the first pass and ")"
				// in the second, giving "a d e".
				if (AppPreferences.getLanguage().equals("en"))
					responseAsString = responseAsString.replaceAll("\\(.*?\\) ?", "").replace(")", ""); //Only en
			} catch (Exception e) {
				return null;
			}
			return responseAsString;
		}

		@Override
		protected String doInBackground(String... query) {
			return fetchExtract(query);
		}
		
		/**
		 * Runs on the UI thread through onPostExecute; a null extract also clears the text view.
		 */
		protected void showResult(String extract) {
			this.pb.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			infoView.setText(extract);
			if (extract != null)
				QuizDatabase.setWikipedia(extract, countryCode, CountryInfoActivity.this); //Almacena el extracto en la base de datos para no tener que solicitarlo de nuevo
			else
				Toast.makeText(CountryInfoActivity.this, R.string.errorWikipedia, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String extract) {
			showResult(extract);
		}
		
	}

}
