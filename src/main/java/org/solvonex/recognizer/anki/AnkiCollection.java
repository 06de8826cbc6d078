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

    public AnkiCollection() {
        this.databasePath = getCollectionFile().getAbsolutePath();
        // Flag 16 is SQLiteDatabase.NO_LOCALIZED_COLLATORS, so the database opens read-write
        // without the app's localized collator.
        this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 16);
    }

    public AnkiCollection(String databasePath) {
        this.databasePath = databasePath;
        this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 16);
    }

    public static File getCollectionFile() {
        return new File(Environment.getExternalStorageDirectory(), "AnkiDroid/collection.anki2");
    }

    public JSONObject getColumnJson(String columnName) throws JSONException {
        // The limit "1" reads only the first row of col; the deck and note-type settings live in
        // that one row as JSON text.
        Cursor query = this.database.query("col", new String[]{columnName}, null, null, null, null, "1");
        try {
            query.moveToFirst();
            return new JSONObject(query.getString(0));
        } finally {
            query.close();
        }
    }

    public Map<String, Deck> getDecks() throws JSONException {
        // Decks are keyed by name, so when two decks share a name the later one read replaces the
        // earlier.
        Hashtable<String, Deck> hashtable = new Hashtable();
        JSONObject columnJson = getColumnJson("decks");
        Iterator keys = columnJson.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Deck ids are stored as the JSON object's keys, so each key is parsed back to a long.
            Deck deck = new Deck(Long.parseLong(key), columnJson.getJSONObject(key));
            hashtable.put(deck.getName(), deck);
        }
        return hashtable;
    }

    public void addDeck(String name, String description, JSONObject template) throws JSONException {
        JSONObject columnJson = getColumnJson("decks");
        long currentTimeMillis = System.currentTimeMillis();
        // The template is copied through its text form so the caller's object is left unchanged.
        JSONObject newDeck = new JSONObject(template.toString());
        // The current time in milliseconds serves as the new deck's id, its JSON key and its mod
        // stamp.
        newDeck.put("id", currentTimeMillis);
        newDeck.put("name", name);
        newDeck.put("desc", description);
        newDeck.put("mod", currentTimeMillis);
        columnJson.put(Long.toString(currentTimeMillis), newDeck);
        ContentValues contentValues = new ContentValues();
        // The whole decks JSON is written back in one piece, replacing the stored value of the row
        // with id 1.
        contentValues.put("decks", columnJson.toString());
        contentValues.put("mod", Long.valueOf(System.currentTimeMillis()));
        this.database.update("col", contentValues, "id = ?", new String[]{"1"});
    }

    public List<Card> getCardsInDeck(long deckId) {
        List<Card> arrayList = new ArrayList();
        // There is one result row per card, so a note with several cards in this deck appears
        // several times; an empty deck gives an empty list.
        Cursor rawQuery = this.database.rawQuery("select cards.nid, notes.sfld, notes.flds from notes join cards on cards.nid=notes.id where cards.did = ?;", new String[]{Long.toString(deckId)});
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            arrayList.add(new Card(rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2)));
            rawQuery.moveToNext();
        }
        rawQuery.close();
        return arrayList;
    }

    // Only position-based due values of new cards are considered; review due dates are larger.
    // A deck without such cards gives a null maximum, and its first card is due at 1.
    public long getNextDue(long deckId) {
        Cursor rawQuery = this.database.rawQuery("select max(due) + 1 from cards where did = " + deckId + " and due < 946684800;", new String[0]);
        try {
            return !rawQuery.moveToFirst() || rawQuery.isNull(0) ? 1 : rawQuery.getLong(0);
        } finally {
            rawQuery.close();
        }
    }

    public boolean addNote(Deck deck, String modelId, String sortField, String fields) {
        // The due position is read before the transaction begins.
        long nextDue = getNextDue(deck.getId());
        long currentTimeMillis = System.currentTimeMillis();
        String noteId = Long.toString(currentTimeMillis);
        // Ids are in milliseconds, while mod stamps are in seconds, for example 1700000000123 ms
        // gives mod 1700000000.
        String noteMod = Long.toString(currentTimeMillis / 1000);
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", noteId);
        contentValues.put("guid", AnkiUtils.newGuid());
        contentValues.put("mid", modelId);
        contentValues.put("mod", noteMod);
        contentValues.put("usn", "-1");
        contentValues.put("tags", "");
        contentValues.put("flds", fields);
        contentValues.put("sfld", sortField);
        contentValues.put("csum", "0");
        contentValues.put("flags", "0");
        contentValues.put("data", "");
        // The card takes its own timestamp for its id; it links to the note only through nid.
        currentTimeMillis = System.currentTimeMillis();
        String cardId = Long.toString(currentTimeMillis);
        String cardMod = Long.toString(currentTimeMillis / 1000);
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("id", cardId);
        contentValues2.put("nid", noteId);
        contentValues2.put("did", Long.valueOf(deck.getId()));
        Integer zero = 0;
        contentValues2.put("ord", zero);
        contentValues2.put("mod", cardMod);
        contentValues2.put("usn", "-1");
        contentValues2.put("type", zero);
        contentValues2.put("queue", zero);
        contentValues2.put("due", Long.toString(nextDue));
        contentValues2.put("ivl", zero);
        contentValues2.put("factor", zero);
        contentValues2.put("reps", zero);
        contentValues2.put("lapses", zero);
        contentValues2.put("left", zero);
        contentValues2.put("odue", zero);
        contentValues2.put("odid", zero);
        contentValues2.put("flags", zero);
        contentValues2.put("data", "");
        // Both inserts share one transaction, so a failed insert throws and leaves neither row
        // written.
        this.database.beginTransaction();
        try {
            this.database.insertOrThrow("notes", null, contentValues);
            this.database.insertOrThrow("cards", null, contentValues2);
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    public boolean addNoteFromCard(Deck deck, String modelId, Card card) {
        return addNote(deck, modelId, card.getFront(), card.getBack());
    }

    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }
}
