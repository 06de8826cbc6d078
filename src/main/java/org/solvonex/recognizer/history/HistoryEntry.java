package org.solvonex.recognizer.history;

import java.util.Date;

/**
 * One row of the favorites or search history tables. The type is 0 for a traditional character,
 * 1 for a simplified character, 2 for a traditional word and 3 for a simplified word; the meaning
 * holds the meanings joined with "/".
 */
public class HistoryEntry {
	/**
	 * Null until the row is stored. addFavorite supplies the id, which is later used to delete the
	 * row.
	 */
	private Long id;
	private int type;
	private Date time;
	private String character;
	private String reading;
	private String meaning;

	/**
	 * The type starts at 0 and the id at null; callers set both separately.
	 */
	public HistoryEntry(String character, String reading, String meaning) {
		this.character = character;
		this.reading = reading;
		this.meaning = meaning;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCharacter() {
		return character;
	}

	public String getReading() {
		return reading;
	}

	public String getMeaning() {
		return meaning;
	}
}
