/*
 * Shows a country's flag and a marker at its position on a map, using the country code from the
 * intent. onCreate reads the position from QuizDatabase and requests the map asynchronously;
 * onMapReady later places the marker and camera at that stored position.
 */
package info.syviren.testcapitales.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import info.syviren.testcapitales.R;
import info.syviren.testcapitales.database.QuizDatabase;

import java.io.IOException;
import java.io.InputStream;

public class CountryMapActivity extends FragmentActivity implements OnMapReadyCallback {
	
	private GoogleMap map;
	private LatLng position;
	private ImageView flagView;
	
	/**
	 * A missing flag asset leaves the image empty; the code is still stored as the view's tag.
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

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.addMarker(new MarkerOptions().position(position));
		// The camera jumps to the marker first and then animates to zoom level 5.
		map.moveCamera(CameraUpdateFactory.newLatLng(position));
		map.animateCamera(CameraUpdateFactory.zoomTo(5.0F));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String countryCode = getIntent().getStringExtra("key_country_code");
		// Must be set before getMapAsync, because onMapReady reads it.
		this.position = QuizDatabase.getLatLng(countryCode, this);
	
		setContentView(R.layout.activity_country_map);
		
		this.flagView = findViewById(R.id.ivBandera);
		this.loadFlag(countryCode);
		
		SupportMapFragment mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);  //Además hay que implementar OnMapReadyCallback en la clase y pasarlo en getMapAsync
		mapFragment.getMapAsync(this);
	}

}
