/*
 * Holds one study-list entry as four values set once by the constructor; no method changes them
 * afterwards, and the constructor checks no value or range.
 */
package info.syviren.testcapitales.model;

/**
 * One country of the study list: its name, capital, code and category. The code also names the
 * flag asset.
 */
public class Country {

	private String name;
	private String capital;
	private String code;
	private int region;

	public Country(String name, String capital, String code, int region) {
		this.name = name;
		this.capital = capital;
		this.code = code;
		this.region = region;
	}

	public String getName() {
		return name;
	}

	public String getCapital() {
		return capital;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The name of the flag in assets/banderas, without its extension.
	 */
	public String getFlagCode() {
		// Returns the same field as getCode, so the flag asset name and the country code always
		// agree.
		return code;
	}

	/**
	 * The question category: 0 Europe, 1 Asia, 2 Africa, 3 America, 4 Oceania.
	 */
	public int getRegion() {
		return region;
	}
}
