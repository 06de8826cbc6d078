package org.solvonex.recognizer.history;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.resources.ArrayIds;
import app.resources.ids.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solvonex.recognizer.CharacterDetails.DetailsParent;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.R;
import org.solvonex.recognizer.StringRes;
import org.solvonex.recognizer.anki.AnkiCollection;
import org.solvonex.recognizer.anki.Card;
import org.solvonex.recognizer.anki.Deck;

/**
 * The favorites list: HistoryFragmentBase on the favorites table, whose export item offers the
 * backup, a CSV export (with a filter set) and an Anki package.
 */
public abstract class HistoryExportBase extends HistoryFragmentBase implements
        FavoriteItemView.FavoriteCheckListener {

    private static final String TAG = HistoryExportBase.class.getSimpleName();

    /**
     * Creating this channel again on each notification does not duplicate it.
     */
    private static final String NOTIFICATION_CHANNEL = "export";

    protected abstract String getApkgFileName();

    protected abstract boolean hasFilterType();

    /** Writes the CSV export in the background. */
    protected abstract void startExport();

    protected abstract Cursor getFilteredCursor();

    @Override
    protected int getLayoutResource() {
        return LayoutRes.FAVORITES_LIST;
    }

    @Override
    protected Cursor queryHistoryCursor() {
        return getFilteredCursor();
    }

    @Override
    protected void openDetails(int position) {
        HistoryEntry entry = getEntryAt(position);
        startActivity(createDetailsIntent(entry, entry.getId(), DetailsParent.FAVORITES));
    }

    @Override
    protected FavoriteItemView.FavoriteCheckListener getStarListener() {
        return this;
    }

    /** Unstarring a row removes the favorite and starring it again puts it back. */
    @Override
    public void onStarToggled(boolean checked, HistoryEntry item) {
        if (checked) {
            // addFavorite returns a new row id, so starring again stores a new row. The entry
            // keeps that id so a later unstar deletes the right row.
            item.setId(database.addFavorite(item));
        } else {
            database.deleteFavorite(item.getId());
        }
    }

    @Override
    protected void deleteEntry(long id) {
        database.deleteFavorite(id);
    }

    @Override
    protected void clearEntries() {
        database.clearFavorites();
    }

    @Override
    protected void importEntry(HistoryEntry entry, long time) {
        database.addFavorite(entry, time);
    }

    /**
     * Offers favorites_export_dialog_items: backup, CSV export and Anki export. The CSV export
     * needs a filter, since characters and words have different columns.
     */
    @Override
    protected void export() {
        String[] items = getResources().getStringArray(ArrayIds.favorites_export_dialog_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, items) {
            @Override
            public boolean isEnabled(int position) {
                // Position 1, the CSV export, is disabled without a filter. isEnabled only blocks
                // the click, so getView also greys the row out.
                return position != 1 || hasFilterType();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setEnabled(isEnabled(position));
                return view;
            }
        };
        new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.OPTIONS_TITLE)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow favorites_export_dialog_items, so reordering that array
                        // changes which action runs.
                        if (which == 0) {
                            exportBackup();
                        } else if (which == 1) {
                            startExport();
                        } else {
                            // The remaining position, 2, is the Anki export.
                            exportAnki();
                        }
                    }
                })
                .show();
    }

    protected void deleteExisting(File file) {
        if (file.isFile()) {
            // Only a regular file is deleted; a directory at the path stays.
            file.delete();
        }
    }

    protected void showNotification(int id, String message, String path) {
        Context context = getActivity();
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 (O). Earlier releases ignore the channel id passed to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(StringRes.OPTIONS_TITLE), NotificationManager.IMPORTANCE_LOW));
        }
        // Reusing an id replaces the earlier notification instead of adding another.
        manager.notify(id, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(new File(path).getName())
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build());
    }

    /**
     * Writes the listed favorites as an Anki package: a zip holding a new collection.anki2 with
     * one basic note (headword; reading and meaning) per favorite in a deck named after the app,
     * and an empty media list.
     */
    private void exportAnki() {
        // The package goes to the export directory. The collection is built in the cache and
        // always deleted in the finally block.
        final File apkg = new File(getExportDir(), getApkgFileName());
        // The name is fixed, so any leftover from an earlier run is deleted before the new one is
        // created.
        final File collectionFile = new File(getActivity().getCacheDir(), "collection.anki2");
        Cursor cursor = null;
        AnkiCollection collection = null;
        int count = 0;
        try {
            deleteExisting(collectionFile);
            final String name = getString(R.string.app_name);
            // Every note added below must name this note type id.
            final long modelId = createCollection(collectionFile, name);
            collection = new AnkiCollection(collectionFile.getAbsolutePath());
            // Deck "1" is the Default deck that createCollection writes; its JSON is passed to
            // addDeck.
            collection.addDeck(name, "", collection.getColumnJson("decks").getJSONObject("1"));
            Deck deck = collection.getDecks().get(name);
            cursor = getFilteredCursor();
            // With no rows, the package still gets written, holding zero notes.
            while (cursor.moveToNext()) {
                HistoryEntry item = HistoryDatabase.cursorToItem(cursor);
                // fields are separated by 0x1f
                Card card = new Card(item.getCharacter(), item.getCharacter() + "\u001f"
                        + item.getReading() + "<br>" + item.getMeaning());
                // The id goes in as decimal text, matching the key of the models column.
                collection.addNoteFromCard(deck, Long.toString(modelId), card);
                count++;
                // Notes and cards take the current millisecond as their id.
                Thread.sleep(1);
            }
            // Closed before zipping so its writes are in the file. Setting it to null keeps the
            // finally block from closing it again.
            collection.close();
            collection = null;

            deleteExisting(apkg);
            // The package is a zip holding collection.anki2 and a JSON media map, which is empty
            // here.
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apkg));
            try {
                zip.putNextEntry(new ZipEntry("collection.anki2"));
                InputStream in = new FileInputStream(collectionFile);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the file; it cannot return 0 with an 8192-byte
                    // buffer.
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                zip.putNextEntry(new ZipEntry("media"));
                zip.write("{}".getBytes("UTF-8"));
            } finally {
                zip.close();
            }
            // favorites_exported takes the package path first and the note count second.
            final String msg = String.format(getResources().getString(StringIds.favorites_exported),
                    apkg.getAbsolutePath(), count);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "error exporting to Anki", e);
            final String msg = getResources().getString(StringIds.export_error);
            // export_error takes the exception message as its one argument.
            Toast.makeText(getActivity(), String.format(msg, e.getMessage()), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on success and on failure: it closes whatever is still open and removes the
            // temporary collection.
            if (cursor != null) {
                cursor.close();
            }
            if (collection != null) {
                collection.close();
            }
            deleteExisting(collectionFile);
        }
    }

    /**
     * Creates an empty Anki 2 collection (schema 11) with the default deck and a basic note type
     * of two fields under the given name; returns the note type id.
     */
    private long createCollection(File file, String name) throws Exception {
        // The note type id and every timestamp below come from this one clock reading.
        final long now = System.currentTimeMillis();
        // The note type id is the creation time in milliseconds, which exportAnki returns and
        // passes to each note.
        final long modelId = now;
        // Creates the file; exportAnki deletes any earlier copy first, so the tables below are
        // always new.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            // The configuration is kept as JSON text in the conf, models, decks, dconf and tags
            // columns.
            db.execSQL("create table col (id integer primary key, crt integer not null,"
                    + " mod integer not null, scm integer not null, ver integer not null,"
                    + " dty integer not null, usn integer not null, ls integer not null,"
                    + " conf text not null, models text not null, decks text not null,"
                    + " dconf text not null, tags text not null)");
            db.execSQL("create table notes (id integer primary key, guid text not null,"
                    + " mid integer not null, mod integer not null, usn integer not null,"
                    + " tags text not null, flds text not null, sfld integer not null,"
                    + " csum integer not null, flags integer not null, data text not null)");
            db.execSQL("create table cards (id integer primary key, nid integer not null,"
                    + " did integer not null, ord integer not null, mod integer not null,"
                    + " usn integer not null, type integer not null, queue integer not null,"
                    + " due integer not null, ivl integer not null, factor integer not null,"
                    + " reps integer not null, lapses integer not null, left integer not null,"
                    + " odue integer not null, odid integer not null, flags integer not null,"
                    + " data text not null)");
            db.execSQL("create table revlog (id integer primary key, cid integer not null,"
                    + " usn integer not null, ease integer not null, ivl integer not null,"
                    + " lastIvl integer not null, factor integer not null, time integer not null,"
                    + " type integer not null)");
            db.execSQL("create table graves (usn integer not null, oid integer not null,"
                    + " type integer not null)");

            // curModel and activeDecks point at the note type and at deck 1, both written below.
            JSONObject conf = new JSONObject()
                    .put("nextPos", 1).put("estTimes", true).put("activeDecks", new JSONArray().put(1))
                    .put("sortType", "noteFld").put("timeLim", 0).put("sortBackwards", false)
                    .put("addToCur", true).put("curDeck", 1).put("newBury", true).put("newSpread", 0)
                    .put("dueCounts", true).put("curModel", Long.toString(modelId))
                    .put("collapseTime", 1200);
            // Two fields, Front and Back, sorted by Front. The one template shows Front, then Back
            // under a rule. req marks template 0 as needing field 0.
            JSONObject model = new JSONObject()
                    .put("id", modelId).put("name", name).put("type", 0)
                    .put("mod", now / 1000).put("usn", -1).put("sortf", 0).put("did", 1)
                    .put("tags", new JSONArray()).put("vers", new JSONArray())
                    .put("css", ".card { font-size: 24px; text-align: center; }")
                    .put("latexPre", "\\documentclass[12pt]{article}\\begin{document}")
                    .put("latexPost", "\\end{document}")
                    .put("flds", new JSONArray().put(field("Front", 0)).put(field("Back", 1)))
                    .put("tmpls", new JSONArray().put(new JSONObject()
                            .put("name", "Card 1").put("ord", 0).put("qfmt", "{{Front}}")
                            .put("afmt", "{{FrontSide}}<hr id=answer>{{Back}}")
                            .put("did", JSONObject.NULL).put("bqfmt", "").put("bafmt", "")))
                    .put("req", new JSONArray().put(new JSONArray()
                            .put(0).put("all").put(new JSONArray().put(0))));
            // Deck 1 uses deck configuration 1, defined next. Its id must match the key in the
            // decks column.
            JSONObject deck = new JSONObject()
                    .put("id", 1).put("name", "Default").put("desc", "").put("mod", now / 1000)
                    .put("usn", 0).put("conf", 1).put("dyn", 0).put("collapsed", false)
                    .put("extendNew", 10).put("extendRev", 50)
                    .put("newToday", new JSONArray().put(0).put(0))
                    .put("revToday", new JSONArray().put(0).put(0))
                    .put("lrnToday", new JSONArray().put(0).put(0))
                    .put("timeToday", new JSONArray().put(0).put(0));
            // The default study settings. The id must equal the deck's conf value and the dconf
            // key.
            JSONObject deckConf = new JSONObject()
                    .put("id", 1).put("name", "Default").put("mod", 0).put("usn", 0)
                    .put("maxTaken", 60).put("autoplay", true).put("timer", 0).put("replayq", true)
                    .put("dyn", false)
                    .put("new", new JSONObject().put("delays", new JSONArray().put(1).put(10))
                            .put("ints", new JSONArray().put(1).put(4).put(7))
                            .put("initialFactor", 2500).put("order", 1).put("perDay", 20)
                            .put("bury", true).put("separate", true))
                    .put("rev", new JSONObject().put("perDay", 100).put("ease4", 1.3)
                            .put("fuzz", 0.05).put("maxIvl", 36500).put("ivlFct", 1)
                            .put("bury", true).put("minSpace", 1))
                    .put("lapse", new JSONObject().put("delays", new JSONArray().put(10))
                            .put("mult", 0).put("minInt", 1).put("leechFails", 8)
                            .put("leechAction", 0));

            ContentValues values = new ContentValues();
            values.put("id", 1);
            // crt is in seconds, while mod and scm are in milliseconds.
            values.put("crt", now / 1000);
            values.put("mod", now);
            values.put("scm", now);
            // 11 is the schema version that the tables above follow.
            values.put("ver", 11);
            values.put("dty", 0);
            values.put("usn", 0);
            values.put("ls", 0);
            values.put("conf", conf.toString());
            // Keyed by the id as text, so the key equals the modelId that exportAnki passes to
            // addNoteFromCard.
            values.put("models", new JSONObject().put(Long.toString(modelId), model).toString());
            values.put("decks", new JSONObject().put("1", deck).toString());
            values.put("dconf", new JSONObject().put("1", deckConf).toString());
            values.put("tags", "{}");
            // Throws instead of returning -1, which sends exportAnki to its error toast.
            db.insertOrThrow("col", null, values);
        } finally {
            db.close();
        }
        return modelId;
    }

    /**
     * ord is the field's position in a note's flds, whose values are joined with 0x1f.
     */
    private static JSONObject field(String name, int ord) throws Exception {
        return new JSONObject().put("name", name).put("ord", ord).put("sticky", false)
                .put("rtl", false).put("font", "Arial").put("size", 20)
                .put("media", new JSONArray());
    }
}
