package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.uitl.Pair;

/**
 * A class representing the CEDICT database. Contains methods to query the database and extract the data from the
 * results.
 */
public class CedictDatabase {

	/**
	 * Log tag passed to every debug message written by this class.
	 */
	private static final String TAG = "a";

	/**
	 * Lazily created on the first getInstance call; later calls ignore their Context, so the
	 * database path is fixed at creation.
	 */
	private static CedictDatabase instance;

	private String databasePath;
	private SQLiteDatabase database;
	private boolean isOpening = false;

	/**
	 * Requires at least two characters, starting with a letter; the rest may hold letters, tone
	 * digits 1-5, colons, commas, apostrophes, hyphens and spaces.
	 */
	private static final Pattern PINYIN_PATTERN = Pattern.compile("^[A-Za-z]+[A-Za-z1-5:,'\\- ]+$");
	private static final String[] TONE_NUMBERS = new String[] { "1", "2", "3", "4", "5" };

	/**
	 * The whole input must be CJK unified ideographs for matches() to succeed, so mixed text such
	 * as Latin plus Hanzi falls through to the translation search.
	 */
	private static final Pattern CJK_PATTERN = Pattern.compile("\\p{InCJKUnifiedIdeographs}+", Pattern.COMMENTS);

	/**
	 * Column order here is the projection used by findEntries, which reads columns by name, so
	 * reordering is harmless there.
	 */
	public static final String[] CEDICT_COLUMNS = new String[] { "HeadwordSimplified", "HeadwordTraditional",
			"Reading", "Translation" };

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param databasePath
	 */
	private CedictDatabase(String databasePath) {
		this.databasePath = databasePath;
	}

	/**
	 * Returns the full path including database name to the CEDICT database.
	 * 
	 * @param context
	 * @return
	 */
	private static String getDatabasePath(final Context context) {
		final File dataDir = HanziRecognizerPreferences.getDataDirectory(context);
		// The database file lives in the data directory under a fixed file name; it is not copied
		// or created here.
		return new File(dataDir, "cjklib.db").getAbsolutePath();
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 * 
	 * @param c
	 * @return
	 */
	public static CedictDatabase getInstance(Context c) {

		// Unsynchronized check, so two threads calling at once on first use may each build an
		// instance.
		if (instance == null) {
			instance = new CedictDatabase(getDatabasePath(c));
		}

		return instance;

	}

	/**
	 * Returns the Kangxi radical index and form (with variants) of a character.
	 * 
	 * @param c
	 * @param isTraditional
	 * @return
	 */
	private Pair<Integer, String> getRadical(String c, boolean isTraditional) {
		// Locale is inlined as a literal chosen from a boolean, not from input; only the character
		// itself is bound as a parameter.
		String query = "select cr.RadicalIndex, kr.Form, kr.Type "
				+ "from CharacterKangxiRadical as cr, KangxiRadical as kr "
				+ "where kr.RadicalIndex = cr.RadicalIndex and cr.ChineseCharacter = ? "
				+ "and kr.Locale like " + ((isTraditional) ? "'%T%'" : "'%C%'");
		Cursor cursor = null;

		try {
			cursor = getDatabase().rawQuery(query, new String[] { c });
			// A null result means the character has no radical row for this locale; callers fall
			// back to index 0 and an empty form.
			if (cursor.getCount() == 0) {
				return null;
			}

			String radical = "";
			String variants = "";
			// Every row of one character is expected to share the same radical index, so keeping
			// the last row's value is enough.
			int radicalIndex = 0;

			while (cursor.moveToNext()) {
				radicalIndex = cursor.getInt(0);
				String form = cursor.getString(1);
				String type = cursor.getString(2);

				if ("R".equals(type)) {
					radical = form;
				}

				if ("V".equals(type)) {
					// Variant forms are concatenated with no separator, for example radical A with
					// variants B and C becomes "A[BC]".
					variants += form;
				}
			}
			if (!TextUtils.isEmpty(variants)) {
				radical = String.format("%s[%s]", radical, variants);
			}

			return new Pair<Integer, String>(Integer.valueOf(radicalIndex), radical.trim());
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * Returns whether the string is Pinyin with tone numbers.
	 * 
	 * @param s
	 * @return
	 */
	private boolean isPinyin(final String s) {

		// First check if there are any tone numbers in the Pinyin string.
		boolean hasToneNumber = false;

		// A tone digit is required first, so plain letters such as "ma" are treated as an English
		// translation search, not Pinyin.
		for (String number : TONE_NUMBERS) {
			if (s.contains(number)) {
				hasToneNumber = true;
				break;
			}

		}

		if (!hasToneNumber) {
			return false;
		}

		// Check if the string is valid Pinyin.
		return PINYIN_PATTERN.matcher(s).matches();
	}

	/**
	 * Returns the database.
	 * 
	 * @return
	 */
	private synchronized SQLiteDatabase getDatabase() {

		// Return existing database.
		if (database != null && database.isOpen()) {
			return database;
		}

		// Guard against opening the database while it is already being opened.
		if (isOpening) {
			// Only reachable if opening re-enters this method on the same thread, because the
			// method is synchronized.
			throw new IllegalStateException("getDb() called recursively");
		}

		// Open the database without localized collators.
		try {
			isOpening = true;
			// Opens read-write without localized collators; a missing or unreadable file throws
			// here, and isOpening is still reset by the finally block.
			database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			return database;
		} finally {
			isOpening = false;
		}

	}

	/**
	 * Returns an array of headwords found in the database that match the specified arguments.
	 * 
	 * @param searchString
	 * @param isTraditional whether traditional headwords are returned
	 * @return a {@code String} array containing headwords.
	 */
	public String[] searchHeadwords(String searchString, boolean isTraditional) {
		List<String> items = new ArrayList<String>();

		// The Pinyin check runs on the untrimmed string; the CJK check ignores leading and
		// trailing spaces.
		final boolean isPinyin = isPinyin(searchString);
		final boolean isChinese = CJK_PATTERN.matcher(searchString.trim()).matches();
		final String headwordColumn = (isTraditional) ? "HeadwordTraditional" : "HeadwordSimplified";
		searchString = searchString.trim();

		Cursor cursor = null;
		try {
			if (isPinyin) {
				String query = "";
				// A space means several syllables, which cannot equal a single CharacterPinyin
				// entry, so the join is dropped.
				if (searchString.contains(" ")) {
					// if search string has a space in between, just do a default pinyin
					// search.
					query = "select distinct c." + headwordColumn + " from CEDICT c where c.Reading like ?"
							+ " order by c." + headwordColumn + " asc";
				} else {
					// Without a space the join to CharacterPinyin keeps only single-character
					// headwords, for example "ma3" returns characters, not compounds.
					query = "select distinct c." + headwordColumn
							+ " from CEDICT c, CharacterPinyin cp where c.Reading like ?"
							+ " and c." + headwordColumn + " = cp.ChineseCharacter" + " order by c." + headwordColumn
							+ " asc";
				}
				// Prefix match only: "ni3" also matches readings such as "ni3 hao3".
				cursor = getDatabase().rawQuery(query, new String[] { searchString.trim() + "%" });
			} else {
				if (isChinese) {

					if (isTraditional) {
						// A single character is joined to CharacterPinyin so only one-character
						// headwords are listed; longer input is a plain prefix search over
						// compounds.
						cursor = (searchString.length() > 1) ? getDatabase()
								.rawQuery(
										"select distinct HeadwordTraditional from CEDICT c where c.HeadwordTraditional like ?"
												+ " order by c.HeadwordTraditional asc",
										new String[] { searchString.trim() + "%" })
								: getDatabase().rawQuery(
										"select distinct HeadwordTraditional from CEDICT c, CharacterPinyin cp "
												+ "where c.HeadwordTraditional like ?"
												+ " and cp.ChineseCharacter = c.HeadwordTraditional "
												+ "order by c.HeadwordTraditional asc",
										new String[] { searchString.trim() + "%" });
					} else {
						cursor = (searchString.length() > 1) ? getDatabase().rawQuery(
								"select distinct HeadwordSimplified from CEDICT c  where c.HeadwordSimplified like ?"
										+ " order by c.HeadwordSimplified asc",
								new String[] { searchString.trim() + "%" })
								: getDatabase()

								.rawQuery("select distinct HeadwordSimplified from CEDICT c, CharacterPinyin cp "
										+ "where c.HeadwordSimplified like ?"
										+ " and cp.ChineseCharacter = c.HeadwordSimplified "
										+ "order by c.HeadwordSimplified asc",
										new String[] { searchString.trim() + "%" });
					}
				} else {

					if (isTraditional) {
						// Single-character headwords are searched first; the join also removes
						// compounds from the result.
						cursor = getDatabase().rawQuery(
								"select distinct HeadwordTraditional from CEDICT c, CharacterPinyin cp "
										+ "where c.Translation like ?"
										+ " and cp.ChineseCharacter = c.HeadwordTraditional "
										+ "order by c.HeadwordTraditional asc",
								new String[] { "%" + searchString.trim() + "%" });

						// Fall back to every headword only when no single character carries that
						// translation. The first cursor is closed before it is replaced.
						if (cursor.getCount() == 0) {
							cursor.close();
							cursor = getDatabase()
									.rawQuery(
											"select distinct HeadwordTraditional from CEDICT c where c.Translation like ?"
													+ " order by c.HeadwordTraditional asc",
											new String[] { "%" + searchString.trim() + "%" });
						}
					} else {
						cursor = getDatabase().rawQuery(
								"select distinct HeadwordSimplified from CEDICT c, CharacterPinyin cp "
										+ "where c.Translation like ?"
										+ " and cp.ChineseCharacter = c.HeadwordSimplified "
										+ "order by c.HeadwordSimplified asc",
								new String[] { "%" + searchString.trim() + "%" });

						if (cursor.getCount() == 0) {
							cursor.close();
							cursor = getDatabase()
									.rawQuery(
											"select distinct HeadwordSimplified from CEDICT c where c.Translation like ?"
													+ " order by c.HeadwordSimplified asc",
											new String[] { "%" + searchString.trim() + "%" });
						}
					}

				}
			}

			// Always returns an array, never null; an empty array means no match.
			if (cursor.getCount() == 0) {
				return new String[0];
			}

			while (cursor.moveToNext()) {
				items.add(cursor.getString(0));
			}

			return items.toArray(new String[items.size()]);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Radical, stroke count, decomposition and readings are looked up even when buildEntry later
	 * finds no headword and null is returned.
	 */
	public DictionaryEntryItem lookupCharacter(final String searchKey, final boolean isTraditional) {
		final String decomposition = getDecomposition(searchKey);
		final Pair<String, String> readings = getPronunciations(searchKey);
		final Pair<Integer, String> radical = getRadical(searchKey, isTraditional);
		final int strokeCount = getStrokeCount(searchKey);

		DictionaryEntryItem item = buildEntry(searchKey, isTraditional, radical, strokeCount);

		if (item != null) {
			item.setDecomposition(decomposition);
			// The Pinyin readings go into the character pinyin field and the Jyutping readings into
			// the Jyutping field.
			item.setCharacterPinyin(readings.getFirst());
			item.setJyutping(readings.getSecond());
			Log.d(TAG, "found hanzi: " + item);

		}
		return item;
	}

	/**
	 * Returns the stroke count of a character, or 0 if unknown.
	 * 
	 * @param c
	 * @return
	 */
	private int getStrokeCount(String c) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().query("StrokeCount", new String[] { "StrokeCount" }, "ChineseCharacter = ?",
					new String[] { c }, null, null, null);

			if (!cursor.moveToFirst()) {
				return 0;
			}

			int index = cursor.getColumnIndex("StrokeCount");
			return cursor.getInt(index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * Returns the space separated Pinyin and Jyutping readings of a character.
	 * 
	 * @param c
	 * @return
	 */
	private Pair<String, String> getPronunciations(String c) {
		Cursor cursor = null;

		try {
			// Left join: a character with no Jyutping row keeps its Pinyin readings, with a null
			// Jyutping.
			cursor = getDatabase().rawQuery(
					"select p.Reading, j.Reading from CharacterPinyin as p left join CharacterJyutping as j "
							+ "on p.ChineseCharacter = j.ChineseCharacter where p.ChineseCharacter = ?",
					new String[] { c });
			// Sets remove readings repeated across the row cross product, but iteration order is
			// not kept.
			Set<String> pinyins = new HashSet<String>();
			Set<String> jyutpings = new HashSet<String>();

			while (cursor.moveToNext()) {
				pinyins.add(cursor.getString(0));

				if (!cursor.isNull(1)) {
					jyutpings.add(cursor.getString(1));
				}
			}

			return new Pair<String, String>(TextUtils.join(" ", pinyins).trim(), TextUtils.join(" ", jyutpings).trim());
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * Returns a {@code List} of {@code PathEntry}'s that fit the search conditions.
	 * 
	 * @param targetString
	 * @param isTraditional
	 * @param matchFromBeginning
	 * @return
	 */
	public List<PathEntry> findEntries(final String targetString, final boolean isTraditional,
			final boolean matchFromBeginning) {
		final List<PathEntry> entries = new ArrayList<PathEntry>();
		Cursor cursor = null;
		String matchColumn;
		String likeString;
		matchColumn = isTraditional ? "HeadwordTraditional" : "HeadwordSimplified";

		try {

			// Match the target string at the beginning of the headword or anywhere in it.
			if (matchFromBeginning) {
				likeString = targetString + "%";
			} else {
				likeString = "%" + targetString + "%";
			}

			final String selection = matchColumn + " like ? order by " + matchColumn + " asc";
			cursor = getDatabase().query("CEDICT", CedictDatabase.CEDICT_COLUMNS, selection,
					new String[] { likeString }, null, null, null);

			while (cursor.moveToNext()) {
				// For a single character target string, an exact match is not allowed in the results.
				Integer symbolIndex = cursor.getColumnIndexOrThrow(isTraditional ? "HeadwordTraditional"
						: "HeadwordSimplified");
				String symbol = cursor.getString(symbolIndex);

				// Only a one-character target drops its own exact headword, so the list holds
				// compounds containing it rather than the character itself.
				if ((targetString.length() == 1) && targetString.equalsIgnoreCase(symbol)) {
					continue;
				}

				Integer readingIndex = cursor.getColumnIndexOrThrow("Reading");
				PathEntry dictEntry = new PathEntry(symbol, cursor.getString(readingIndex));
				Integer translationIndex = cursor.getColumnIndexOrThrow("Translation");

				// The translations are "/" separated, we need to split them.
				String[] translationSegments = cursor.getString(translationIndex).split("/");

				for (String translation : translationSegments) {
					if (!TextUtils.isEmpty(translation)) {
						dictEntry.addSegment(translation);
					}

				}
				entries.add(dictEntry);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return entries;
	}

	/**
	 * Returns a string containing the decomposition of a character.
	 * 
	 * @param c
	 * @return
	 */
	private String getDecomposition(String c) {
		String decomposition = null;
		Cursor cursor = null;

		try {
			cursor = getDatabase().query("CharacterDecomposition",
					new String[] { "ChineseCharacter", "Decomposition" }, "ChineseCharacter = ?", new String[] { c },
					null, null, null);

			if (cursor.moveToFirst()) {
				decomposition = cursor.getString(cursor.getColumnIndex("Decomposition"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return decomposition;
	}

	/**
	 * Returns a {@code DictionaryEntryItem} for the specified search query.
	 * 
	 * @param searchString
	 * @param isTraditional
	 * @param radical
	 * @param strokeCount
	 * @return
	 */
	private DictionaryEntryItem buildEntry(String searchString, boolean isTraditional,
			Pair<Integer, String> radical, int strokeCount) {
		DictionaryEntryItem dictEntry = null;
		Cursor cursor = null;

		try {
			final String selection = isTraditional ? "HeadwordTraditional = ?" : "HeadwordSimplified = ?";
			cursor = getDatabase().query(
					"CEDICT",
					new String[] { "HeadwordTraditional", "HeadwordSimplified", "Reading", "Translation" }, selection,
					new String[] { searchString }, null, null, null);

			List<String> readings = new ArrayList<String>();
			List<String> meanings = new ArrayList<String>();
			String traditionalFormat = null;
			String simplifiedFormat = null;

			while (cursor.moveToNext()) {
				traditionalFormat = cursor
						.getString(cursor.getColumnIndexOrThrow("HeadwordTraditional"));
				simplifiedFormat = cursor
						.getString(cursor.getColumnIndexOrThrow("HeadwordSimplified"));
				Integer readingIndex = cursor.getColumnIndexOrThrow("Reading");
				readings.add(cursor.getString(readingIndex));
				Integer translationIndex = cursor.getColumnIndexOrThrow("Translation");

				// The translations are "/" separated, we need to split them.
				for (String translation : cursor.getString(translationIndex).split("/")) {
					if (!TextUtils.isEmpty(translation)) {
						meanings.add(translation);
					}

				}

			}

			// No entry was found for the headword.
			if ((isTraditional ? traditionalFormat : simplifiedFormat) == null) {
				return null;
			}

			final String pinyinReadings = TextUtils.join(" ", readings);
			// Without radical data the entry gets index 0 and an empty form.
			dictEntry = new DictionaryEntryItem(simplifiedFormat, traditionalFormat, pinyinReadings,
					(radical != null) ? radical.getFirst().intValue() : 0, (radical != null) ? radical.getSecond()
							: "", strokeCount);

			for (String translation : meanings) {
				dictEntry.addMeaning(translation);

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return dictEntry;
	}

	/**
	 * Returns the release date stored in the database's version table.
	 */
	public String getReleaseDate() {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select ReleaseDate from Version", null);
			// Assumes Version holds at least one row; with none, getString fails on the empty
			// cursor.
			cursor.moveToNext();
			return cursor.getString(cursor
					.getColumnIndexOrThrow("ReleaseDate"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

}
