/*
 * Main menu screen of the capitals quiz. On start it reads preferences, picks up the device
 * language in the background while touches are blocked, and then builds one row per continent
 * category showing its best record, question count, and study and play buttons. Playing a category
 * loads that category's questions into the static questions list off the main thread and then
 * opens TestActivity. Returning from the test or study screens shows and reloads an interstitial
 * ad when the coordinates preference is on. The static fields are how this screen shares
 * typefaces, loaded questions and the refresh request with other screens.
 */
package info.syviren.testcapitales.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.nvanbenschoten.motion.ParallaxImageView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.model.Country;
import info.syviren.testcapitales.model.Country2;
import info.syviren.testcapitales.model.Record;
import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Clase principal de la aplicación que muestra el menú principal donde están
 * todas las categorías disponibles
 */
public class MainActivity extends AppCompatActivity {

    /**
     * When true, onResume rebuilds the category rows and then resets the flag. Being public and
     * static, it can be set from outside this activity.
     */
    public static boolean refreshNeeded = false;
    /**
     * Both typefaces are created from assets in onCreate, so they are null until the first
     * onCreate has run.
     */
    public static Typeface lcdTypeface, humanistTypeface;
    /**
     * Set by playCategory. LoadQuestionsTask then reads it on the worker thread and again in
     * onPostExecute, so it must not change between the two reads.
     */
    private static int categoryIndex;
    /**
     * Filled by LoadQuestionsTask.doInBackground with the selected category's questions before
     * TestActivity is started.
     */
    public static ArrayList<Country2> questions;
    /**
     * The countries that SpeakerActivity reads aloud, replaced each time it starts over.
     */
    public static ArrayList<Country> countries;
    private LinearLayout layoutCategorias;
    private TextView tvTitulo;
    private ImageButton ibSonido, ibVibracion;
    private ParallaxImageView panoramaImageView;
    /**
     * Step of the three-icon rotation chain in the info dialog: 0, 1 or 2 selects which icon
     * rotates next.
     */
    private int estadoAnimacion = 0;
    private InterstitialAd interstitialAd;
    private NativeBannerAd nativeBannerAd;
    private RelativeLayout nativeAdContainer;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences are loaded first because every preference read below in onCreate depends on
        // them.
        AppPreferences.load(this);

        lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
        humanistTypeface = Typeface.createFromAsset(getAssets(), "humanist.ttf");

        tvTitulo = findViewById(R.id.tvTituloCapitales);
        tvTitulo.setTypeface(humanistTypeface);

        layoutCategorias = findViewById(R.id.llCategorias);

        ibSonido = findViewById(R.id.ibSonido);
        ibVibracion = findViewById(R.id.ibVibracion);

        // The sound and vibration icons start out matching the stored settings, and the click
        // handlers below keep them in step.
        if (AppPreferences.isSoundEnabled()) {
            ibSonido.setImageResource(R.drawable.ic_volume_up_black_36dp);
        } else {
            ibSonido.setImageResource(R.drawable.ic_volume_off_black_36dp);
        }

        if (AppPreferences.isVibrationEnabled()) {
            ibVibracion.setImageResource(R.drawable.ic_vibration_on);
        } else {
            ibVibracion.setImageResource(R.drawable.ic_vibration_off);
        }

        panoramaImageView = findViewById(
                R.id.panorama_image_view);

        // Se carga el idioma y las categorías de forma asíncrona
        new LoadCategoriesTask().execute();

        // The rating dialog is configured with 3 install days, 5 launches and a remind interval of
        // 2, plus a "later" button. The show call below checks these conditions on every creation.
        AppRate.with(this).setInstallDays(3).setLaunchTimes(5).setRemindInterval(2)
                .setShowLaterButton(true).setDebug(false).setOnClickButtonListener(
                new OnClickButtonListener() {
                    @Override public void onClickButton(final int i) { }
                }).monitor();

        AppRate.showRateDialogIfMeetsConditions(this);

        // Ads are gated by this preference. The test devices are registered before either ad is
        // requested.
        if (AppPreferences.isCoordinatesEnabled()) {
            AdSettings.addTestDevice(getString(R.string.testEmulador));
            AdSettings.addTestDevice(getString(R.string.testXiaomi));

            loadNativeBannerAd();
            loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The parallax sensor listener is registered only while the activity is in the foreground
        // and released in onPause.
        panoramaImageView.registerSensorManager();
        // Rebuilding here lets the best records and question counts shown in the rows reflect
        // changes made while this screen was in the background.
        if (refreshNeeded) {
            populateCategories();
            refreshNeeded = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaImageView.unregisterSensorManager();
    }

    @Override
    protected void onDestroy() {
        // The interstitial and the native banner are released before the activity is torn down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppPreferences.isCoordinatesEnabled()) {
            showInterstitialAd();
            loadInterstitialAd();
        }
    }

    /**
     * Muestra el diálogo de información con información de la aplicación
     */
    private void showInfoDialog() {
        // Builds the info dialog: a version label, then three icons that rotate one after another,
        // after which the two link buttons fade in.
        final Dialog dialogo = new Dialog(this);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.info);
        TextView tvSyviRen = dialogo.findViewById(
                R.id.tvSyviRen);
        tvSyviRen.setText(
                getString(R.string.syviRen) + " 3.2");
        // Because the dialog is not cancelable and both buttons start hidden, the only ways out
        // are those buttons. They appear only after the whole animation chain has finished.
        dialogo.setCancelable(false);

        Button btMasApps = dialogo.findViewById(R.id.btMasApps);
        Button btPrivacyPolicy = dialogo.findViewById(R.id.btPrivacyPolicy);

        btMasApps.setVisibility(View.GONE);
        btPrivacyPolicy.setVisibility(View.GONE);

        btMasApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperPage(dialogo, v);
            }
        });

        btPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite(dialogo, v);
            }
        });

        final ImageView ivPrioridadBaja = dialogo.findViewById(R.id.ivPrioridadBaja);
        final ImageView ivPrioridadMedia = dialogo.findViewById(R.id.ivPrioridadMedia);
        final ImageView ivPrioridadAlta = dialogo.findViewById(R.id.ivPrioridadAlta);

        final Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_anim);
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_boton);

        // One Animation object is reused across the chain. Each end callback clears the icon that
        // just finished and starts the next one. After the third icon, estadoAnimacion returns to
        // 0, so the next dialog starts again from the first icon.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (estadoAnimacion == 0) {
                    estadoAnimacion = 1;
                    ivPrioridadBaja.clearAnimation();
                    ivPrioridadMedia.startAnimation(rotateAnimation);
                } else if (estadoAnimacion == 1) {
                    estadoAnimacion = 2;
                    ivPrioridadMedia.clearAnimation();
                    ivPrioridadAlta.startAnimation(rotateAnimation);
                } else {
                    estadoAnimacion = 0;
                    ivPrioridadAlta.clearAnimation();
                    btMasApps.startAnimation(fadeInAnimation);
                    btMasApps.setVisibility(View.VISIBLE);
                    btPrivacyPolicy.startAnimation(fadeInAnimation);
                    btPrivacyPolicy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ivPrioridadBaja.startAnimation(rotateAnimation);

        try {
            dialogo.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the developer's store page with an ACTION_VIEW intent, then dismisses the info dialog.
     */
    private void openDeveloperPage(final Dialog dialog, final View valor) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/developer?id=Example+Developer")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/developer?id=Example+Developer")));
        }
        dialog.dismiss();
    }

    /**
     * CATEGORY_BROWSABLE limits the match to activities that accept browsable links. The dialog is
     * dismissed after the page is launched.
     */
    private void openWebsite(final Dialog dialog, final View valor) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse("https://privacy.example/"));
        startActivity(i);
        dialog.dismiss();
    }

    /**
     * Se crean las categorías añadiéndolas al LinearLayout llCategorias y se
     * establece el número de preguntas de las categorías.
     */
    private void populateCategories() {
        // Existing rows are removed first so that a rebuild from onResume does not append a second
        // set.
        layoutCategorias.removeAllViews();
        // A category's position in this array is its index for database queries, click handlers
        // and the border choice. Index 0 is the first continent name.
        String[] nombresCategorias = QuizDatabase.getContinents(this);
        for (int i = 0; i < nombresCategorias.length; i++) {
            // When the record has no time, the time, hits and failures fields keep whatever the
            // inflated layout shows by default.
            Record r = QuizDatabase.getBestRecord(i, this);

            LinearLayout llCategoria = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.categoria, null, false);

            RelativeLayout rlBordeCategoria = llCategoria.findViewById(
                    R.id.rlCategoria);
            TextView tvCategoria = llCategoria.findViewById(R.id.tvCategoria);

            TextView tvTiempo = llCategoria.findViewById(R.id.tvCronometro);
            TextView tvAciertos = llCategoria.findViewById(R.id.tvAciertos);
            TextView tvFallos = llCategoria.findViewById(R.id.tvFallos);

            // The loop variable is copied into a final local so the two click lambdas each capture
            // their own row's index.
            final int indice = i;

            ImageButton btEstudiar = llCategoria.findViewById(R.id.ibEstudiar);
            btEstudiar.setOnClickListener(view -> openStudy(indice, view));

            ImageButton btCategoria = llCategoria.findViewById(R.id.ibJugar);
            btCategoria.setOnClickListener(view -> playCategory(indice, view));

            if (r.getTime() != null) {
                tvTiempo.setText(r.getTime());
                tvAciertos.setText(r.getHits() + "");
                tvFallos.setText(r.getFailures() + "");
            }

            TextView tvNumeroPreguntas = llCategoria.findViewById(
                    R.id.tvNumeroPreguntas);

            int numeroPreguntas = QuizDatabase.countQuestions(i, this);

            // The label is the localized prefix followed by the count. For example, a category
            // with 40 questions shows the prefix then "40".
            tvNumeroPreguntas.setText(getString(R.string.numeroPreguntas) + numeroPreguntas);
            tvNumeroPreguntas.setTypeface(lcdTypeface);

            tvTiempo.setTypeface(lcdTypeface);
            tvAciertos.setTypeface(lcdTypeface);
            tvFallos.setTypeface(lcdTypeface);

            tvCategoria.setText(nombresCategorias[i]);
            tvCategoria.setTypeface(humanistTypeface);
            // The row is tagged with its category index.
            llCategoria.setTag(i);

            // Indices 0 to 5 each get their own border drawable. Any index from 6 up keeps the
            // layout's default background.
            switch (i) {
                case 0:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_europa);
                    break;

                case 1:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_asia);
                    break;

                case 2:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_africa);
                    break;

                case 3:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_america);
                    break;

                case 4:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_oceania);
                    break;

                case 5:
                    rlBordeCategoria.setBackgroundResource(R.drawable.borde_estilo);
                    break;
            }
            layoutCategorias.addView(llCategoria);
        }
    }

    /**
     * Opens the study screen for the continent under "key_continente", using request code 1 so
     * that coming back goes through onActivityResult.
     */
    private void openStudy(final int indice, final View v) {
        Intent i = new Intent(this, EstudiarActivity.class);
        i.putExtra("key_continente", indice);
        startActivityForResult(i, 1);
    }

    /**
     * Vuelca las preguntas a una lista de tipo Country2 y cámbia a la actividad
     * TestActivity
     *
     * @param categoriaSeleccionada - índice de la categoría seleccionada
     * @param v - View que activó el evento
     */
    private void playCategory(final int categoriaSeleccionada, final View v) {
        categoryIndex = categoriaSeleccionada;
        // An empty category shows a toast and starts nothing, so TestActivity is never opened with
        // zero questions.
        if (QuizDatabase.countQuestions(categoryIndex, this) == 0) {
            Toast.makeText(this, R.string.sinPreguntasDisponibles, Toast.LENGTH_SHORT).show();
        } else {
            new LoadQuestionsTask().execute();
        }
    }

    /**
     * Carga las preguntas mientras se muestra un diálogo de progreso
     */
    private class LoadQuestionsTask extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the main thread, so runOnUiThread runs the dialog setup
            // straight away.
            runOnUiThread(this::showProgressDialog);
        }

        private void showProgressDialog() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage(getString(R.string.cargandoPreguntas));
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The static questions list is assigned on the worker thread. Sounds are loaded only
            // while sound is enabled, before the test screen opens.
            questions = QuizDatabase.getQuestions(categoryIndex, getApplicationContext());
            if (AppPreferences.isSoundEnabled()) {
                SoundPlayer.loadSounds(getApplication());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The category index is passed as "indiceCategoria". The progress dialog is dismissed
            // only if it was created and is still showing.
            Intent i = new Intent(MainActivity.this, TestActivity.class);
            i.putExtra("indiceCategoria", categoryIndex);
            startActivityForResult(i, 1);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Carga el idioma y las categorías mientras se muestra una barra de progreso
     */
    private class LoadCategoriesTask extends AsyncTask {
        private ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            // A large spinner is added in code, 150 by 150 pixels and centered in the root layout.
            RelativeLayout layout = findViewById(R.id.rlMainActivity);

            progressBar = new ProgressBar(MainActivity.this, null,
                    android.R.attr.progressBarStyleLarge);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    150, 150);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            layout.addView(progressBar, params);
            progressBar.setVisibility(View.VISIBLE);

            // FLAG_NOT_TOUCHABLE blocks every touch on the window until onPostExecute clears it,
            // so no row can be tapped while the categories are still loading.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The language check runs on the worker thread. The rows are built afterwards in
            // onPostExecute on the main thread, so they see any reloaded data.
            loadLanguage();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            populateCategories();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void loadLanguage() {
        // Reloads data only when the device language differs from the stored one and is one of the
        // five listed. For example, stored "es" with device "fr" saves "fr", reloads the questions
        // in French and takes the continent names from resources. A device language of "de"
        // changes nothing, and the stored language stays in use.
        String language = Locale.getDefault().getLanguage();
        if (!AppPreferences.getLanguage().equals(language) &&
            (language.equals("en") || language.equals("es") ||
             language.equals("it") || language.equals("fr") || language.equals("pt"))) {
            AppPreferences.setLanguage(this, language);
            QuizDatabase.loadQuestions(language, this);
            String[] continentApp = getResources().getStringArray(R.array.continentes);
            QuizDatabase.setContinents(continentApp);
        }
    }

    /**
     * Se modifica el icono según esté activado o desactivado el sonido de los botones
     *
     * @param v - View que activó el evento
     */
    public void onClickSonido(View v) {
        // Flips the stored setting and the icon together. If sound was on, the icon switches to
        // the muted one and false is saved; otherwise the normal icon is shown and true is saved.
        boolean esSonido = true;
        if (AppPreferences.isSoundEnabled()) {
            ibSonido.setImageResource(R.drawable.ic_volume_off_black_36dp);
            esSonido = false;
        } else {
            ibSonido.setImageResource(R.drawable.ic_volume_up_black_36dp);
        }
        AppPreferences.setSoundEnabled(this, esSonido);
    }

    /**
     * Se modifica el icono según esté activado o desactivado la vibración de los botones
     *
     * @param v - View que activó el evento
     */
    public void onClickVibracion(View v) {
        // Works the same way as the sound toggle, but for vibration.
        boolean esVibracion = true;
        if (AppPreferences.isVibrationEnabled()) {
            ibVibracion.setImageResource(R.drawable.ic_vibration_off);
            esVibracion = false;
        } else {
            ibVibracion.setImageResource(R.drawable.ic_vibration_on);
        }
        AppPreferences.setVibrationEnabled(this, esVibracion);
    }

    /**
     * Lanza el diálogo de información
     *
     * @param v - View que activó el evento
     */
    public void onClickMasApps(View v) {
        showInfoDialog();
    }

    /**
     * Each call creates a new interstitial instance under the configured placement id and starts
     * loading it.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this, getString(R.string.FAN_interstitial_id));
            interstitialAd.loadAd();
        } catch (Exception e) {
        }
    }

    private void showInterstitialAd() {
        try {
            // A return that happens before loading completes shows nothing. The next
            // onActivityResult will try again with a fresh instance.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
        }
    }

    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        // Any previous view binding is removed before the ad is bound to a newly inflated layout.
        nativeBannerAd.unregisterView();

        nativeAdContainer = findViewById(R.id.native_banner_ad_container);

        nativeAdContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The layout is inflated against the container so it gets the container's layout params,
        // but it is not attached until the explicit addView below.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdContainer,
                false);

        nativeAdContainer.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        // The ad choices view is inserted at position 0 of its container.
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as clickable. The icon view
        // is passed separately to registerViewForInteraction.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    private void loadNativeBannerAd() {
        try {
            nativeBannerAd = new NativeBannerAd(this, getString(R.string.FAN_nadiveBanner_id));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load callback is ignored unless it belongs to the ad currently held in the
                    // field. This prevents a stale instance from being rendered.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    showNativeBannerAd(nativeBannerAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeBannerAd.loadAd();
        } catch (Exception e) {
        }
    }
}
