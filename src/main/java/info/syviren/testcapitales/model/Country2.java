package info.syviren.testcapitales.model;

/**
 * Entries are compared by name alone, so two entries with the same name but different codes or
 * capitals are equal.
 */
public class Country2 {

	private int order;
	private int index;
	private String code;
	private String name;
	private String capital;
	private String continent;
	private String englishName;
	private String localName;

	public Country2() {
	}

	public String getCode() {
		return code;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getCapital() {
		return capital;
	}

	public void setCapital(String capital) {
		this.capital = capital;
	}

	public String getContinent() {
		return continent;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}
	
	public String getEnglishName() {
		return englishName;
	}
	
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	
	/**
	 * Only the name is compared. Code, capital, continent and the other names play no part in
	 * equality, nor in the hash code.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Country2)) return false;
		Country2 other = (Country2) o;
		return name.equals(other.getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

}
