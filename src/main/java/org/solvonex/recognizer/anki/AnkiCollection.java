/*
 * Reads and writes a flashcard collection kept in a SQLite database, where deck definitions sit as
 * one JSON object in the decks column of the col table and notes with their cards sit in the notes
 * and cards tables. A constructor opens the database, and each instance method works on that one
 * connection until close is called. Decks are listed by parsing that JSON and added by rewriting
 * it whole. A new note gets one card whose due position follows the deck's current highest. Card
 * and Deck carry the values read back.
 */
package org.solvonex.recognizer.anki;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnkiCollection {
    private SQLiteDatabase database;
    private String databasePath;

    /**
     * Opens the collection at the fixed path under external storage that getCollectionFile builds;
     * the connection stays open until close.
     */
    public AnkiCollection() {
        this.databasePath = getCollectionFile().getAbsolutePath();
        // NO_LOCALIZED_COLLATORS opens the database read-write without the app's localized
        // collator.
        this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public AnkiCollection(String databasePath) {
        this.databasePath = databasePath;
        this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public static File getCollectionFile() {
        return new File(Environment.getExternalStorageDirectory(), "AnkiDroid/collection.anki2");
    }

    /**
     * Reads the named column from the first row that the query on col returns and parses it as a
     * JSON object; the cursor is closed even when parsing fails.
     */
    public JSONObject getColumnJson(String columnName) throws JSONException {
        Cursor cursor = this.database.query("col", new String[]{columnName}, null, null, null, null, "1");
        try {
            cursor.moveToFirst();
            return new JSONObject(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a map from deck name to Deck by walking the decks JSON, whose keys are deck ids in
     * decimal; a later deck with an already seen name replaces the earlier one.
     */
    public Map<String, Deck> getDecks() throws JSONException {
        Hashtable<String, Deck> decks = new Hashtable<>();
        JSONObject decksJson = getColumnJson("decks");
        Iterator<String> keys = decksJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Deck deck = new Deck(Long.parseLong(key), decksJson.getJSONObject(key));
            decks.put(deck.getName(), deck);
        }
        return decks;
    }

    public void addDeck(String name, String description, JSONObject template) throws JSONException {
        JSONObject decksJson = getColumnJson("decks");
        long now = System.currentTimeMillis();
        // Parsing the template's text gives a new object, so the caller's template is left
        // unchanged.
        JSONObject newDeck = new JSONObject(template.toString());
        // The same millisecond time serves as the deck id, as its key in the decks JSON and as its
        // mod value.
        newDeck.put("id", now);
        newDeck.put("name", name);
        newDeck.put("desc", description);
        newDeck.put("mod", now);
        decksJson.put(Long.toString(now), newDeck);
        ContentValues values = new ContentValues();
        values.put("decks", decksJson.toString());
        values.put("mod", Long.valueOf(System.currentTimeMillis()));
        // The whole decks JSON is written back to the row with id 1, together with a fresh
        // collection mod time.
        this.database.update("col", values, "id = ?", new String[]{"1"});
    }

    public List<Card> getCardsInDeck(long deckId) {
        List<Card> cards = new ArrayList<>();
        // Each matching card row yields one Card, with the note's sort field as front and its
        // field text as back; an empty deck gives an empty list.
        Cursor cursor = this.database.rawQuery("select cards.nid, notes.sfld, notes.flds from notes join cards on cards.nid=notes.id where cards.did = ?;", new String[]{Long.toString(deckId)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cards.add(new Card(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return cards;
    }

    // Only position-based due values of new cards are considered; review due dates are larger.
    // A deck without such cards gives a null maximum, and its first card is due at 1.
    public long getNextDue(long deckId) {
        // For example, new cards due at 3 and 7 give 8.
        Cursor cursor = this.database.rawQuery("select max(due) + 1 from cards where did = " + deckId + " and due < 946684800;", new String[0]);
        try {
            return !cursor.moveToFirst() || cursor.isNull(0) ? 1 : cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public boolean addNote(Deck deck, String modelId, String sortField, String fields) {
        // The due position is taken before either insert, so the new card comes after every
        // position-based card already in the deck.
        long nextDue = getNextDue(deck.getId());
        long now = System.currentTimeMillis();
        String noteId = Long.toString(now);
        // Ids are in milliseconds while mod is in whole seconds, e.g. 5000 ms gives mod 5.
        String noteMod = Long.toString(now / 1000);
        ContentValues noteValues = new ContentValues();
        noteValues.put("id", noteId);
        noteValues.put("guid", AnkiUtils.newGuid());
        noteValues.put("mid", modelId);
        noteValues.put("mod", noteMod);
        noteValues.put("usn", "-1");
        noteValues.put("tags", "");
        noteValues.put("flds", fields);
        noteValues.put("sfld", sortField);
        noteValues.put("csum", "0");
        noteValues.put("flags", "0");
        noteValues.put("data", "");
        now = System.currentTimeMillis();
        String cardId = Long.toString(now);
        String cardMod = Long.toString(now / 1000);
        ContentValues cardValues = new ContentValues();
        cardValues.put("id", cardId);
        // The card points at its note through nid and at its deck through did.
        cardValues.put("nid", noteId);
        cardValues.put("did", Long.valueOf(deck.getId()));
        Integer zero = 0;
        cardValues.put("ord", zero);
        cardValues.put("mod", cardMod);
        cardValues.put("usn", "-1");
        cardValues.put("type", zero);
        cardValues.put("queue", zero);
        cardValues.put("due", Long.toString(nextDue));
        cardValues.put("ivl", zero);
        cardValues.put("factor", zero);
        cardValues.put("reps", zero);
        cardValues.put("lapses", zero);
        cardValues.put("left", zero);
        cardValues.put("odue", zero);
        cardValues.put("odid", zero);
        cardValues.put("flags", zero);
        cardValues.put("data", "");
        // Both inserts share one transaction, so a failed insert throws and leaves neither row
        // written.
        this.database.beginTransaction();
        try {
            this.database.insertOrThrow("notes", null, noteValues);
            this.database.insertOrThrow("cards", null, cardValues);
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    public boolean addNoteFromCard(Deck deck, String modelId, Card card) {
        // The card's front becomes the sort field and its back the field text.
        return addNote(deck, modelId, card.getFront(), card.getBack());
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }
}
