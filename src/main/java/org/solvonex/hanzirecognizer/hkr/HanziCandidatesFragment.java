/*
 * Shows the recognizer's candidate strings from the launching intent as a single-choice list and
 * acts on them. A tap or the Details context item calls showCandidate. A word of two or more
 * characters is looked up on an AsyncTask and opened in DictionaryEntryDetail. A single character
 * goes through loader 0, whose CandidatesLoader looks it up, records it in history and sets its
 * favorite row, and onLoadFinished passes the entry and selectedIndex to the host activity's
 * listener. A long press opens an action mode for details, copy, append and character lookup, and
 * selectedIndex survives recreation.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import org.solvonex.recognizer.CandidatesFragment;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.ExtraKeys;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.uitl.AsyncResultLoader;
import org.solvonex.recognizer.uitl.Result;

import app.resources.generated.LayoutRes;
import app.resources.generated.MenuRes;
import app.resources.generated.StringIdRes;
import app.resources.ViewIdRes;

public class HanziCandidatesFragment extends CandidatesFragment implements LoaderManager.LoaderCallbacks<Result<DictionaryEntryItem>>,
        AdapterView.OnItemLongClickListener {

    /**
     * Implemented by the host activity, which onAttach casts to it; it receives the looked-up
     * single character, its list position and the script flag.
     */
    interface OnCandidateSelectedListener {
        void onCandidateSelected(DictionaryEntryItem item, int index, boolean traditional);
    }

    private static final String TAG = HanziCandidatesFragment.class.getSimpleName();
    private CedictDatabase cjkDb;
    private boolean dbAvailable;
    private OnCandidateSelectedListener listener;
    /**
     * Non-null while the long-press action mode is open; onItemLongClick uses it to allow only one
     * mode at a time and ActionModeCallback clears it.
     */
    private ActionMode actionMode;
    private boolean traditional;
    /**
     * List position, in the list as filtered, of the candidate last shown; saved under "index" and
     * checked again when the loader delivers.
     */
    private int selectedIndex = 0;
    /**
     * Only the most recent word lookup is kept, so onDestroy can cancel that one alone.
     */
    private AsyncTask<?, ?, ?> lookupTask;

    public HanziCandidatesFragment() {
    }

    /**
     * Shows the candidate at selectedIndex again; nothing happens if candidates are unset or the
     * index is past the end, such as index 3 with three candidates.
     */
    public void lookupSelected() {
        if (candidates != null && selectedIndex < candidates.length) {
            showCandidate(candidates[selectedIndex], selectedIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        getListView().setOnItemLongClickListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // A launching intent without extras gives false flags and no candidates.
        final Intent intent = getActivity().getIntent();
        dbAvailable = intent.getBooleanExtra("org.solvonex.recognizer.isDbAvailable", false);
        candidates = intent.getStringArrayExtra(ExtraKeys.CANDIDATES);
        traditional = intent.getBooleanExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", false);

        if (candidates == null) {
            candidates = new String[0];
        }

        setListAdapter(new ArrayAdapter<String>(getActivity(),
                LayoutRes.text_list_item, ViewIdRes.item_text, candidates));
        getListView().setTextFilterEnabled(true);

        final String candidatesFormat = getResources().getString(StringIdRes.candidates);
        getActivity().setTitle(String.format(candidatesFormat, candidates.length));

        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // The database is opened only when the intent says it exists; after an SQLiteException
        // cjkDb stays null, which turns taps into clipboard copies and makes Details do nothing.
        if (dbAvailable) {
            try {
                cjkDb = CedictDatabase.getInstance(getActivity());
                String version = cjkDb.getReleaseDate();
                Log.d(TAG, "found cjklib version " + version);
            } catch (SQLiteException e) {
                cjkDb = null;
                Log.e(TAG, "could not open kanji DB.", e);
                Toast.makeText(getActivity(), "DB not available", Toast.LENGTH_LONG).show();
            }
        }

        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("index", 0);
        }

        // With no args the loader's query is null and yields no entry; if loader 0 already exists,
        // as when onDestroyView kept it across a configuration change, initLoader reconnects to it
        // so its result reaches this fragment.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise a ClassCastException naming the
            // activity is thrown.
            listener = (OnCandidateSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement KanjiCandidateSelectedListener");
        }
    }

    @Override
    public Loader<Result<DictionaryEntryItem>> onCreateLoader(int id, Bundle args) {
        String arg = null;
        boolean isTraditional = false;
        if (args != null) {
            arg = args.getString("hanzi");
            isTraditional = args.getBoolean("isTraditional");
        }
        return new CandidatesLoader(getActivity(), arg, isTraditional);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupTask != null) {
            // The last word lookup started in showCandidate is cancelled here.
            lookupTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still running across a configuration change is kept for the new view; a
        // delivered result has already dropped its loader.
        if (!getActivity().isChangingConfigurations()) {
            LoaderManager.getInstance(this).destroyLoader(0);
        }
    }

    /**
     * Returns false without acting while an action mode is already open; otherwise the pressed row
     * stays checked until the mode ends.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            return false;
        }

        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(position));
        getListView().setItemChecked(position, true);
        return true;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // When the database is open, a tap shows details; otherwise it copies to the clipboard.
        // The check matches the Details menu item. The position is in the list as filtered.
        String candidate = (String) l.getItemAtPosition(position);
        if (dbAvailable && cjkDb != null) {
            showCandidate(candidate, position);
        } else {
            copyToClipboard(candidate);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", selectedIndex);
    }

    /**
     * Returns the first entry the database finds for the word, or null when it finds none; runs in
     * the background task started by showCandidate.
     */
    private PathEntry lookupEntry(String word) {
        final List<PathEntry> entries = CedictDatabase.getInstance(getActivity()).findEntries(word,
                traditional, true);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Adds to whatever text the clipboard holds, treating no text as empty: "中" plus "文" leaves
     * "中文". The toast shows only the added text.
     */
    private void appendToClipboard(String text) {
        CharSequence current = clipboard.getText();
        String oldText = current == null ? "" : current.toString();
        String newText = oldText + text;
        clipboard.setText(newText);
        String formatStr = getResources().getString(StringIdRes.appended_to_clipboard);
        Toast.makeText(getActivity(), String.format(formatStr, text), Toast.LENGTH_SHORT).show();
    }

    private void copyToClipboard(String text) {
        clipboard.setText(text);
        final String msgFormat = getResources().getString(StringIdRes.copied_to_clipboard);
        Toast.makeText(getActivity(), String.format(msgFormat, text), Toast.LENGTH_SHORT).show();
    }

    public void onLoadFinished(Loader<Result<DictionaryEntryItem>> loader, Result<DictionaryEntryItem> data) {
        // The progress indicator turned on by showCandidate is hidden for every outcome, including
        // a failure or an empty result.
        getActivity().setProgressBarIndeterminateVisibility(false);

        // A failure shows its message; a null value, as from a null query, changes nothing else.
        if (data.isFailure()) {
            String errMsg = data.getError().getMessage();
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        } else if (data.getValue() != null) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getListView().setItemChecked(selectedIndex, true);
            // Loader 0 is destroyed before notifying, so a later initLoader, such as after
            // recreation, creates a new loader with no query instead of delivering this entry
            // again.
            LoaderManager.getInstance(this).destroyLoader(0);
            listener.onCandidateSelected(data.getValue(), selectedIndex, traditional);
        }
    }

    public void onLoaderReset(Loader<Result<DictionaryEntryItem>> loader) {
    }

    /**
     * selectedIndex is set before either path, so onLoadFinished and the saved state refer to this
     * row.
     */
    private void showCandidate(String candidate, int index) {
        selectedIndex = index;
        boolean isMultiCharacter = candidate.length() > 1;

        // words are looked up directly and shown in the dictionary view,
        // single characters go through the loader
        if (isMultiCharacter) {
            // The task is stored so onDestroy can cancel it; each new word lookup replaces the
            // reference.
            lookupTask = new AsyncTask<Void, Void, PathEntry>() {
                @Override
                protected void onPreExecute() {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected PathEntry doInBackground(Void... params) {
                    return lookupEntry(candidate);
                }

                @Override
                protected void onPostExecute(PathEntry entry) {
                    // The fragment may have left its activity while the lookup ran; the result is
                    // then dropped.
                    if (getActivity() == null || isDetached()) {
                        return;
                    }

                    getActivity().setProgressBarIndeterminateVisibility(false);
                    if (entry != null) {
                        Intent i = new Intent(getActivity(), DictionaryEntryDetail.class);
                        i.putExtra("org.solvonex.recognizer.dictionaryEntry", entry);
                        i.putExtra("org.solvonex.recognizer.isFavorite", false);
                        i.putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", traditional);
                        // The parent is passed as an enum ordinal, which the detail screen turns
                        // back into a DetailsParent for up navigation.
                        i.putExtra("org.solvonex.recognizer.detailsParent",
                                CharacterDetails.DetailsParent.CANDIDATES.ordinal());
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(StringIdRes.char_lookup_error,
                                candidate), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            Bundle b = new Bundle();
            b.putString("hanzi", candidate);
            b.putBoolean("isTraditional", traditional);
            getActivity().setProgressBarIndeterminateVisibility(true);
            // restartLoader replaces any existing loader 0, so this character is loaded even while
            // an earlier lookup is pending.
            LoaderManager.getInstance(this).restartLoader(0, b, this);
        }
    }

    /**
     * Handles the context menu for one list row, fixed by the position at which the long press
     * began.
     */
    @SuppressLint("NewApi")
    class ActionModeCallback implements ActionMode.Callback {

        private int position;

        ActionModeCallback(int position) {
            this.position = position;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final String candidate = (String) getListView().getItemAtPosition(position);

            if (item.getItemId() == ViewIdRes.menu_context_candidates_details) {
                // Without an open database the Details item does nothing and the mode stays open,
                // which matches what a tap does.
                if (dbAvailable && cjkDb != null) {
                    showCandidate(candidate, position);
                    mode.finish();
                }
                return true;
            } else if (item.getItemId() == ViewIdRes.menu_context_candidates_copy) {
                copyToClipboard(candidate);
                mode.finish();
                return true;
            } else if (item.getItemId() == ViewIdRes.menu_context_candidates_append) {
                appendToClipboard(candidate);
                mode.finish();
                return true;
            } else if (item.getItemId() == ViewIdRes.menu_context_candidates_lookup_characters) {
                HanziLinkifier.launchCandidates(getActivity(), candidate, traditional);
                mode.finish();
                return true;
            }
            return false;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(MenuRes.candidates_context, menu);
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            getListView().setItemChecked(position, false);
            actionMode = null;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The character lookup item is hidden when the candidate is a single character, so it
            // appears only for words.
            if (((String) getListView().getItemAtPosition(position)).length() == 1) {
                MenuItem mi = menu.findItem(ViewIdRes.menu_context_candidates_lookup_characters);
                mi.setVisible(false);
            }
            return false;
        }

    }

    /**
     * Looks up one character for loader 0; both databases are taken from the context when the
     * loader is created.
     */
    static class CandidatesLoader extends AsyncResultLoader<DictionaryEntryItem> {

        private String query;
        private boolean traditional;
        private CedictDatabase cjkDb;
        private HistoryDatabase history;

        public CandidatesLoader(Context context, String query, boolean traditional) {
            super(context);
            this.query = query;
            this.traditional = traditional;
            cjkDb = CedictDatabase.getInstance(context);
            history = HistoryDatabase.getInstance(context);
        }

        @Override
        protected DictionaryEntryItem loadResult() {
            if (query == null) {
                return null;
            }
            DictionaryEntryItem entry = cjkDb.lookupCharacter(query, traditional);
            // Only a found entry is recorded: it goes into search history with type 0 for
            // traditional and 1 for simplified, and if the query is a favorite, its row id is set
            // on the entry.
            if (entry != null) {
                final HistoryEntry historyEntry = new HistoryEntry(
                        entry.getHeadword(traditional), entry.getPinyin(),
                        entry.getMeaningsText());
                historyEntry.setType(traditional ? 0 : 1);
                history.addSearchHistory(historyEntry);

                final Long rowId = history.findFavoriteId(query);
                if (rowId != null) {
                    entry.setRowId(rowId);
                }
            }
            return entry;
        }

        @Override
        protected void releaseResult(Result<DictionaryEntryItem> result) {
        }

        @Override
        protected boolean isResultStale(Result<DictionaryEntryItem> result) {
            // A loaded entry is delivered again from the cache, never loaded anew.
            return false;
        }

    }

}
