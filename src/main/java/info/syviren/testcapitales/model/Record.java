/*
 * Stores one quiz result: its id, category, hits, failures, the date text and the chronometer time
 * text.
 */
package info.syviren.testcapitales.model;

public class Record {

	private int id;
	private int hits;
	private int category;
	private int failures;
	private String date;
	private String time;
	
	public Record() {
		
	}
	
	/**
	 * Arguments come with time before date, unlike the field order, so callers must pass the
	 * chronometer text fifth and the date sixth.
	 */
	public Record(int id, int category, int hits, int failures, String time, String date) {
		this.id = id;
		this.hits = hits;
		this.category = category;
		this.failures = failures;
		this.date = date;
		this.time = time;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * The statistics screens set this as "dd-MM-yyyy" text.
	 */
	public void setDate(String date) {
		this.date = date;
	}
	
	public int getHits() {
		return hits;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getFailures() {
		return failures;
	}

	public void setFailures(int failures) {
		this.failures = failures;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTime() {
		return time;
	}
}
