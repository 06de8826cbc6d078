/*
 * Stores search history and favorites in two SQLite tables with the same six columns, and turns
 * their rows back into HistoryEntry objects. getInstance hands out one shared helper, and its
 * public instance methods are synchronized on it, so calls from different threads don't
 * interleave. Each write stamps its row with a time, and each query sorts newest first by that
 * time. To make several writes commit together, callers use beginTransaction, then
 * markTransactionSuccessful, then endTransaction.
 */
package org.solvonex.recognizer.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

public class HistoryDatabase extends SQLiteOpenHelper {
	/**
	 * Created by the first getInstance call and reused after that; contexts passed in later calls
	 * are ignored.
	 */
	private static HistoryDatabase instance;

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "history.db";
	
	
	/**
	 * Both lists name the same columns, so cursorToItem can read a row from either table.
	 */
	public static final String[] SEARCH_COLUMNS = new String[] { "_id", "type", "time", "character", "reading", "meaning" };
	public static final String[] FAVORITE_COLUMNS = new String[] { "_id", "type", "time", "character", "reading", "meaning" };

	private static final String TAG = HistoryDatabase.class.getSimpleName();

	private HistoryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized HistoryDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryDatabase(context);
		}
		return instance;
	}

	/**
	 * The time comes from the argument, not from the entry. The text columns are not null, so an
	 * entry with a null character, reading or meaning makes the insert throw.
	 */
	private ContentValues toContentValues(HistoryEntry item, long time) {
		ContentValues values = new ContentValues();
		values.put("type", item.getType());
		values.put("time", time);
		values.put("character", item.getCharacter());
		values.put("reading", item.getReading());
		values.put("meaning", item.getMeaning());
		return values;
	}

	/**
	 * Stamps the favorite with the current wall-clock time and returns the new row id.
	 */
	public synchronized long addFavorite(HistoryEntry item) {
		return addFavorite(item, System.currentTimeMillis());
	}
	
	/**
	 * Ends the transaction from beginTransaction; without a prior markTransactionSuccessful the
	 * changes are rolled back.
	 */
	public synchronized void endTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.endTransaction();
	}
	
	public synchronized Cursor queryFavorites() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query("favorites", 
				FAVORITE_COLUMNS,
				null,
				null,
				null,
				null,
				"time desc");
	}
	
	public synchronized Cursor querySearchHistory() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query("search_history", 
				SEARCH_COLUMNS,
				null,
				null,
				null,
				null,
				"time desc");
	}

	/**
	 * Must run between beginTransaction and endTransaction on the same thread, because Android
	 * ties an SQLite transaction to the thread that began it.
	 */
	public synchronized void markTransactionSuccessful() {
		SQLiteDatabase db = getWritableDatabase();
		db.setTransactionSuccessful();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction, so if creation fails, neither table is left
		// behind.
		db.beginTransaction();
		try {
			db.execSQL("create table search_history (" +
					"_id integer primary key autoincrement, " +
					"time integer not null, " +
					"type integer not null default 0, " +
					"character text not null,  " +
					"reading text not null, " +
					"meaning text not null);");

			db.execSQL("create table favorites (" +
					"_id integer primary key autoincrement, " +
					"time integer not null, " +
					"type integer not null default 0, " +
					"character text not null,  " +
					"reading text not null, " +
					"meaning text not null);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Compiling a statement that names a missing table throws, so opening fails at once if
		// either table is absent.
		db.compileStatement("select count(*) from favorites").close();
		db.compileStatement("select count(*) from search_history").close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, String.format("upgrading db from version %d to %d", oldVersion, newVersion));
		
		Log.d(TAG, "done");
	}

	public synchronized long addFavorite(HistoryEntry item, long time) {
		SQLiteDatabase db = getWritableDatabase();
		return insertFavorite(db, item, time);
	}

	public synchronized void addSearchHistory(HistoryEntry item) {
		addSearchHistory(item, System.currentTimeMillis());
	}

	/**
	 * The type values are inlined as integers. For {3, 1} the loop builds "(3, 1)", and the
	 * selection becomes "type in (3, 1)"; an empty array yields "()".
	 */
	public synchronized Cursor querySearchHistoryByType(int[] types) {
		SQLiteDatabase db = getReadableDatabase();
		String typesQuery = "(";
		for (int i=0;i<types.length;i++) {
			typesQuery += Integer.toString(types[i]);
			if (i != types.length - 1) {
				typesQuery += ", ";
			}
		}
		typesQuery +=  ")";

		return db.query("search_history", 
				SEARCH_COLUMNS,
				"type in " + typesQuery,
				null,
				null,
				null,
				"time desc");

	}


	public synchronized void addSearchHistory(HistoryEntry item, long time) {
		SQLiteDatabase db = getWritableDatabase();
		// insertOrThrow raises SQLException when the insert fails, instead of returning -1.
		db.insertOrThrow("search_history", null, toContentValues(item, time));
	}

	private long insertFavorite(SQLiteDatabase db, HistoryEntry item, long time) {
		return db.insertOrThrow("favorites", null, toContentValues(item, time));
	}

	public synchronized Cursor queryFavoritesByType(int[] types) {
		SQLiteDatabase db = getReadableDatabase();
		String typesQuery = "(";
		for (int i=0;i<types.length;i++) {
			typesQuery += Integer.toString(types[i]);
			if (i != types.length - 1) {
				typesQuery += ", ";
			}
		}
		typesQuery +=  ")";
		return db.query("favorites", 
				FAVORITE_COLUMNS,
				"type in " + typesQuery,
				null,
				null,
				null,
				"time desc");
	}

	public synchronized void deleteSearchHistory(long id) {
		SQLiteDatabase db = getWritableDatabase();
		// The long id is written straight into the selection, for example "_id = 42".
		db.delete("search_history", "_id = " + id, null);
	}
	
	public synchronized void clearSearchHistory() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row of the table.
		db.delete("search_history", null, null);
	}

	public synchronized void clearFavorites() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("favorites", null, null);
	}

	/**
	 * Needs a cursor that is already moved to a row holding all six columns; getColumnIndexOrThrow
	 * throws on a missing column. The stored millisecond time becomes a Date.
	 */
	public static HistoryEntry cursorToItem(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
		String character = cursor.getString(cursor.getColumnIndexOrThrow("character"));
		String reading = cursor.getString(cursor.getColumnIndexOrThrow("reading"));
		String meaning = cursor.getString(cursor.getColumnIndexOrThrow("meaning"));

		HistoryEntry item = new HistoryEntry(character, reading, meaning);
		item.setId(Long.valueOf(id));
		item.setType(type);
		item.setTime(new Date(time));
		return item;
	}
	
	public synchronized void deleteFavorite(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("favorites", "_id = " + id, null);
	}

	/**
	 * Returns the id of the newest favorite whose character matches exactly, or null when none
	 * matches. The character is bound as an argument rather than spliced into the SQL.
	 */
	public synchronized Long findFavoriteId(String character) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("favorites",
					new String[] { "_id" },
					"character = ?",
					new String[]{ character },
					null,null, "time desc");
			if (cursor.getCount() == 0)
				return null;
			int idIndex = cursor.getColumnIndex("_id");
			cursor.moveToFirst();
			return cursor.getLong(idIndex);
		} finally {
			// The cursor is closed on every path, including the early null return.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Opens a transaction on the shared writable database; it must be paired with endTransaction,
	 * and with markTransactionSuccessful before that to commit.
	 */
	public synchronized void beginTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
	}

}
