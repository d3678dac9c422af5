/*
 * Backs a RecyclerView list of countries. Each row is inflated from the info_pais layout and shows
 * the name, the capital, a flag loaded from the app's assets and a border chosen by the country's
 * region number. The adapter keeps the list reference it was given, not a copy, so changes made to
 * that list appear once the view is refreshed. Clicks reach the single optional listener only from
 * each row's Wikipedia and map buttons, and they arrive together with the row position.
 */
package info.syviren.testcapitales.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    
    private LayoutInflater inflater;
    /**
     * This is the caller's own list; getItemCount, bindCountry and getCountry all read it
     * directly.
     */
    private ArrayList<Country> countries;
    private Context context;
    /**
     * May stay null; the view holder checks it before passing a click on.
     */
    private OnCountryClickListener listener;


    public CountryAdapter(Context context, ArrayList<Country> countries) {
        this.inflater = LayoutInflater.from(context);
        this.countries = countries;
        this.context = context;
    }

    /**
     * Opens assets/banderas/<flagCode>.png and decodes it into a Drawable; code "es", for example,
     * reads banderas/es.png. On a missing file or a read error the image is cleared, so a recycled
     * row does not keep the previous country's flag.
     */
    private void loadFlag(String flagCode, ImageView flagImage) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("banderas/" + flagCode + ".png");
            Drawable flag = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            flagImage.setImageDrawable(flag);
        } catch (IOException exception) {
            flagImage.setImageDrawable(null);
        }
        // The tag records the requested code even when loading failed.
        flagImage.setTag(flagCode);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder countryViewHolder, int i) {
        bindCountry(countryViewHolder, i);
    }

    /**
     * Para manejar los clicks sobre los items de la lista desde el fragmento que
     * use el Adapter, método para que éste se inicialice.
     *
     * @param listener El listener de tipo OnCountryClickListener.
     */
    public void setOnCountryClickListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    public void bindCountry(CountryViewHolder countryViewHolder, int position) {

        Country country = countries.get(position);

        // Borde según el continente del país
        switch (country.getRegion()) {
            case 2:
                countryViewHolder.layout.setBackgroundResource(R.drawable.borde_africa);
                break;
            case 3:
                countryViewHolder.layout.setBackgroundResource(R.drawable.borde_america);
                break;
            case 1:
                countryViewHolder.layout.setBackgroundResource(R.drawable.borde_asia);
                break;
            case 0:
                countryViewHolder.layout.setBackgroundResource(R.drawable.borde_europa);
                break;
            case 4:
                countryViewHolder.layout.setBackgroundResource(R.drawable.borde_oceania);
                break;
        }
        countryViewHolder.nameText.setText(country.getName());
        countryViewHolder.capitalText.setText(country.getCapital());

        // flag
        loadFlag(country.getFlagCode(), countryViewHolder.flagImage);
    }

    /**
     * Retorna el país ubicado en la posición solicitada.
     *
     * @param position La posición del país.
     * @return Objeto con el país.
     */
    public Country getCountry(int position) {
        // Same list lookup as bindCountry; a position outside 0 to size-1 makes ArrayList throw
        // IndexOutOfBoundsException.
        return countries.get(position);
    }
    
    public CountryViewHolder inflateViewHolder(ViewGroup container, int position) {
        // Passing the parent with attachToRoot false applies the layout's root parameters, while
        // leaving RecyclerView to add the row itself.
        View rootView = inflater.inflate(R.layout.info_pais, container, false);
        return new CountryViewHolder(rootView);
    }
    
    /**
     * Clase que define el Listener que manejará los clicks sobre los Items de la lista.
     */
    public interface OnCountryClickListener {

        /**
         * v is the clicked button, so its id tells Wikipedia apart from map; pos is the row's
         * adapter position.
         */
        public void onItemClick(View v, int pos);
    }

    /**
     * ViewHolder para la vista.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout layout;
        public TextView nameText;
        public TextView capitalText;
        public ImageView flagImage;
        public ImageButton wikipediaButton;
        public ImageButton mapButton;


        public CountryViewHolder(View itemView) {
            super(itemView);

            // Each child view is looked up once per holder, so binding a recycled row does not
            // search the view tree again.
            layout = itemView.findViewById(R.id.rlPaisInfo);
            nameText = itemView.findViewById(R.id.tvNombrePais);
            capitalText = itemView.findViewById(R.id.tvCapital);
            flagImage = itemView.findViewById(R.id.ivBandera);
            wikipediaButton = itemView.findViewById(R.id.ibWikipedia);
            mapButton = itemView.findViewById(R.id.ibMap);
            // The holder handles both buttons. Because it is an inner class, onClick reads
            // whatever listener the adapter holds at click time.
            wikipediaButton.setOnClickListener(this);
            mapButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Si se definió un listener, se delega el click
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not
                // bound, so a listener should check pos before calling getCountry.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
