/*
 * Holds one quiz question: a country's code, name and capital with three wrong answers, plus
 * category and index values that can be set but are not read here.
 */
package info.syviren.testcapitales.model;

public class Country2 {

	private int category;
	private int index;
	private String code;
	private String name;
	private String capital;
	private String wrongAnswer1;
	private String wrongAnswer2;
	private String wrongAnswer3;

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

	public void setCategory(int category) {
		this.category = category;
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

	public String getWrongAnswer1() {
		return wrongAnswer1;
	}

	public void setWrongAnswer1(String wrongAnswer1) {
		this.wrongAnswer1 = wrongAnswer1;
	}
	
	public String getWrongAnswer2() {
		return wrongAnswer2;
	}
	
	public void setWrongAnswer2(String wrongAnswer2) {
		this.wrongAnswer2 = wrongAnswer2;
	}
	
	/**
	 * Only the name is compared. Code, capital and the wrong answers play no part in equality, nor
	 * in the hash code.
	 */
	@Override
	public boolean equals(Object o) {
		// Returns false for null or any other type, since instanceof fails for both.
		if (!(o instanceof Country2)) return false;
		Country2 other = (Country2) o;
		return name.equals(other.getName());
	}

	@Override
	public int hashCode() {
		// Matches equals, so hashed collections treat two entries with the same name as one; name
		// must be non-null for either method to work.
		return name.hashCode();
	}

	public String getWrongAnswer3() {
		return wrongAnswer3;
	}

	public void setWrongAnswer3(String wrongAnswer3) {
		this.wrongAnswer3 = wrongAnswer3;
	}

}
