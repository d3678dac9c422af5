/*
 * Exercises the study list, the country map and the country-info screens, starting from the main
 * screen's category rows. study opens a category's EstudiarActivity through its row button, and
 * info goes on to CountryInfoActivity through a country's info button. Both keep main, so a test
 * can open another category from it. Tests that fetch extracts start a WikipediaServer built on
 * stubs/wikipedia/extracts.txt. The assertions pin the country order per category, number formats
 * per locale, and that an extract is stored and reused.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import info.syviren.testcapitales.activities.CountryInfoActivity;
import info.syviren.testcapitales.activities.CountryMapActivity;
import info.syviren.testcapitales.activities.EstudiarActivity;
import info.syviren.testcapitales.activities.MainActivity;
import info.syviren.testcapitales.database.QuizDatabase;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import wikipedia.WikipediaServer;

public class StudyTest extends AppTestCase {

    private WikipediaServer wikipedia;
    private MainActivity main;

    @After
    public void stopWikipedia() {
        // The field is null when the test never started a server or already stopped it itself, as
        // the cache test does.
        if (wikipedia != null) wikipedia.stop();
    }

    private void startWikipedia() throws Exception {
        wikipedia = new WikipediaServer("stubs/wikipedia/extracts.txt");
        wikipedia.start();
    }

    private EstudiarActivity study(int category) {
        main = startMain().get();
        row(main, category).findViewById(R.id.ibEstudiar).performClick();
        return next(main, EstudiarActivity.class).get();
    }

    private static View country(EstudiarActivity study, int position) {
        RecyclerView list = study.findViewById(R.id.rvPaises);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // positions that fit on screen can be reached this way.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens country info from the study list of the category, as the list's info button does. */
    private CountryInfoActivity info(int category, int position) {
        EstudiarActivity study = study(category);
        country(study, position).findViewById(R.id.ibWikipedia).performClick();
        return next(study, CountryInfoActivity.class).get();
    }

    @Test
    public void listsTheCountriesOfACategoryAndOfAll() {
        EstudiarActivity study = study(0);
        RecyclerView list = study.findViewById(R.id.rvPaises);
        // Category 0 holds four countries in this order; index 2 is Portugal, whose capital shows
        // as Lisbon, and its flag drawable must be set.
        assertEquals(4, list.getAdapter().getItemCount());
        String[] names = {"France", "Italy", "Portugal", "Spain"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], text(country(study, i), R.id.tvNombrePais));
        assertEquals("Lisbon", text(country(study, 2), R.id.tvCapital));
        assertNotNull(((ImageView) country(study, 2).findViewById(R.id.ivBandera)).getDrawable());

        // Here the buttons only start intents. The map gets the country code (Spain at index 3
        // gives ES), and the info screen gets the English name (Italy at index 1).
        country(study, 3).findViewById(R.id.ibMap).performClick();
        Intent map = shadowOf(study).getNextStartedActivity();
        assertEquals(CountryMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("ES", map.getStringExtra("key_country_code"));
        country(study, 1).findViewById(R.id.ibWikipedia).performClick();
        Intent info = shadowOf(study).getNextStartedActivity();
        assertEquals(CountryInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Italy", info.getStringExtra("key_country_name"));

        // The study screen is finished first, and main is reused to open category 5, which lists
        // 20 countries starting with Argentina.
        study.finish();
        row(main, 5).findViewById(R.id.ibEstudiar).performClick();
        study = next(main, EstudiarActivity.class).get();
        assertEquals(20, ((RecyclerView) study.findViewById(R.id.rvPaises)).getAdapter().getItemCount());
        assertEquals("Argentina", text(country(study, 0), R.id.tvNombrePais));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void countryButtonsShowTheirWordsAndATapOnAWordClicksItsButton() {
        // Native graphics mode lets the words under the buttons actually be drawn. A tap on a
        // word's label must start the same activity as its button.
        EstudiarActivity study = study(0);
        assertWordsDrawn(study, R.id.ibWikipedia, "Info", R.id.ibMap, "Map");
        tap(label(country(study, 3).findViewById(R.id.ibMap)));
        assertEquals(CountryMapActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        tap(label(country(study, 1).findViewById(R.id.ibWikipedia)));
        assertEquals("Italy", shadowOf(study).getNextStartedActivity().getStringExtra("key_country_name"));
    }

    @Test
    public void showsTheMapAtTheCountry() {
        EstudiarActivity study = study(1);
        country(study, 0).findViewById(R.id.ibMap).performClick();
        Activity map = next(study, CountryMapActivity.class).get();
        String shown = text(map, R.id.map).toString();
        assertTrue(shown, shown.contains("Marker: lat/lng: (35.86,104.2)"));
        assertTrue(shown, shown.contains("Camera: lat/lng: (35.86,104.2), zoom 5.0"));
        assertEquals("CN", map.findViewById(R.id.ivBandera).getTag());
    }

    @Test
    public void showsPopulationAreaAndTheExtractFetchedOnce() throws Exception {
        startWikipedia();
        CountryInfoActivity info = info(0, 3);
        assertEquals("Spain", text(info, R.id.tvCountryName));
        // In the default English locale, population and area are grouped with commas.
        assertEquals("Population: 47,400,000", text(info, R.id.tvPopulation));
        assertEquals("Area: 505,990 Km2", text(info, R.id.tvArea));
        String extract = "Spain is a country in southwestern Europe that covers most of the Iberian Peninsula."
                + "Its capital and largest city is Madrid, and its official language is Spanish.It borders"
                + " Portugal to the west and France and Andorra to the north.";
        // The extract's sentences are joined with no space between them, and the same text is
        // stored under the code ES.
        assertEquals(extract, text(info, R.id.tvCountryInfo));
        assertEquals(extract, QuizDatabase.getWikipedia("ES", info));

        // With the server stopped, a new screen built from the same intent queues no background
        // task yet still shows the extract, so the stored copy is used instead of a second fetch.
        wikipedia.stop();
        wikipedia = null;
        info.finish();
        info = Robolectric.buildActivity(CountryInfoActivity.class, info.getIntent()).setup().get();
        assertFalse("no second request", background.hasQueuedTasks());
        assertEquals(extract, text(info, R.id.tvCountryInfo));
    }

    @Test
    public void fetchesTheTitleWithItsLanguageSuffix() throws Exception {
        startWikipedia();
        // Georgia sits at category 1, position 1. The expected text is about the country, so the
        // fetch must reach the country's page by its title.
        CountryInfoActivity info = info(1, 1);
        assertEquals("Georgia", text(info, R.id.tvCountryName));
        assertEquals("Georgia is a country where Eastern Europe meets Western Asia, on the eastern shore of the"
                + " Black Sea.Its capital Tbilisi is also its largest city.", text(info, R.id.tvCountryInfo));
    }

    @Test
    @Config(qualifiers = "es")
    public void fetchesTheSpanishExtractKeepingParentheses() throws Exception {
        startWikipedia();
        // Under the es qualifier, position 0 of category 0 is España rather than France, so the
        // list order follows the shown names. The Spanish extract keeps its parenthesised part.
        CountryInfoActivity info = info(0, 0);
        assertEquals("España", text(info, R.id.tvCountryName));
        assertEquals("España es un país del suroeste de Europa que ocupa la mayor parte de la península ibérica."
                + "Su capital es Madrid (la ciudad más poblada del país) y su lengua oficial es el español.",
                text(info, R.id.tvCountryInfo));
    }

    @Test
    public void showsAnErrorForACountryWikipediaLacks() throws Exception {
        startWikipedia();
        // The server has no extract for Nigeria: the screen shows the errorWikipedia toast, and
        // nothing is stored under NG.
        CountryInfoActivity info = info(2, 3);
        assertEquals("Nigeria", text(info, R.id.tvCountryName));
        assertEquals(info.getString(R.string.errorWikipedia), ShadowToast.getTextOfLatestToast());
        assertNull(QuizDatabase.getWikipedia("NG", info));
    }

    @Test
    public void groupsDigitsWithDotsInFrenchAndPortuguese() {
        // Locale.setDefault changes the JVM-wide default, so the device locale is restored in
        // finally even when an assertion fails.
        Locale device = Locale.getDefault();
        try {
            for (String language : new String[] {"fr", "pt"}) {
                // Only the default locale changes, not the resource configuration, so the label
                // stays English while the digits of 18000 are grouped with a dot for both
                // languages.
                Locale.setDefault(new Locale(language));
                assertEquals("Population: 18.000", text(info(4, 3), R.id.tvPopulation));
            }
        } finally {
            Locale.setDefault(device);
        }
    }
}
