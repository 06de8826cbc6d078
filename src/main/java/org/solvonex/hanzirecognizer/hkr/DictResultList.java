/*
 * Shows dictionary search results and opens the entry the user picks. The activity hosts a
 * DictResultListFragment, which runs the search. The fragment reports back through onEntrySelected
 * and onResultsAvailable. In a two-pane layout the chosen entry is shown in a
 * DictionaryEntryDetailFragment beside the list. Otherwise a DictionaryEntryDetail activity is
 * started, with a parent marker that lets Up navigation return here.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.history.HistoryEntry;

import app.resources.LayoutRes;
import app.resources.ViewIdRes;

public class DictResultList extends ActionBarActivity implements
        DictResultListFragment.DictionaryEntrySelectedListener {

    /**
     * Set once in onCreate from the layout: true only when a details container exists and is
     * visible. Every choice between the in-place pane and a separate activity depends on this
     * flag.
     */
    private boolean isTwoPane;
    private DictResultListFragment resultListFragment;

    private void showDetails(PathEntry entry, int index, boolean traditional) {
        DictionaryEntryDetailFragment existing = (DictionaryEntryDetailFragment) getSupportFragmentManager()
                .findFragmentById(ViewIdRes.details);

        // Details are replaced only when the pane is empty or shows a different headword. Example:
        // the pane shows entry "X" and onStart reselects "X", so nothing is rebuilt and no fade
        // runs.
        String existingName = (existing == null) ? null : existing.getEntry()
                .getName();
        String newName = entry.getName();

        if (existing == null || newName.equals(existingName) == false) {
            DictionaryEntryDetailFragment details = DictionaryEntryDetailFragment
                    .newInstance(index, entry, traditional);

            final FragmentTransaction tx = getSupportFragmentManager()
                    .beginTransaction();

            tx.replace(ViewIdRes.details, details);
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // This can run from the loader's result callback, possibly after state is saved; plain
            // commit() would throw then. The cost is that the pane change can be lost if the
            // activity is restored.
            tx.commitAllowingStateLoss();
        }
    }

    private void openEntryDetail(PathEntry entry, int index, boolean traditional) {
        if (isTwoPane) {
            showDetails(entry, index, traditional);
        } else {
            // Single-pane only: the highlighted row is cleared, so the list does not come back
            // with a stale checked item after the detail screen closes.
            resultListFragment.getListView().clearChoices();

            Intent intent = new Intent(DictResultList.this,
                    DictionaryEntryDetail.class);
            intent.putExtra("org.solvonex.recognizer.dictionaryEntry", entry);
            intent.putExtra("org.solvonex.recognizer.isFavorite", false);
            // DictionaryEntryDetail reads this ordinal in getParentActivityIntent to route Up back
            // to DictResultList.
            intent.putExtra("org.solvonex.recognizer.detailsParent",
                    CharacterDetails.DetailsParent.DICT_CANDIDATES.ordinal());

            startActivity(intent);
        }
    }

    /**
     * The model preference decides this: any model name containing "TW" counts as traditional. It
     * does not use the traditional flag passed through the callbacks.
     */
    private boolean isTraditionalChinese()
    {
        String model = HanziRecognizerPreferences.selectedModel(this);
        return model.contains("TW");
    }

    protected HistoryEntry createHistoryEntry(PathEntry entry)
    {
        String key = entry.getName();
        HistoryEntry hist = new HistoryEntry(key, entry.getLabel(), entry.getPath());
        // entry type depends on whether the selected model is traditional
        hist.setType(isTraditionalChinese() ? 2 : 3);
        return hist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView. The fragment toggles this progress spinner around its
        // search.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dictionary_results);

        getSupportActionBar().setHomeButtonEnabled(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        View detailsView = findViewById(ViewIdRes.details);
        isTwoPane = (detailsView == null) ? false : detailsView.getVisibility() == View.VISIBLE;

        final FragmentManager fm = getSupportFragmentManager();
        // The list fragment is declared in the layout, so it exists after setContentView. On a
        // fresh start its results are still null, so showSelectedEntry does nothing yet.
        resultListFragment = (DictResultListFragment) fm
                .findFragmentById(ViewIdRes.result_list);

        resultListFragment.showSelectedEntry();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTwoPane == false)
            resultListFragment.getListView().clearChoices();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // When the activity is visible again in two-pane mode, the selected entry is re-sent so
        // the pane matches the list. showDetails skips the swap if the headword is unchanged.
        if (isTwoPane == true)
            resultListFragment.showSelectedEntry();
    }

    @Override
    public void onEntrySelected(PathEntry entry, int index, boolean traditional) {
        openEntryDetail(entry, index, traditional);
    }

    @Override
    public void onResultsAvailable(List<PathEntry> entries, boolean traditional) {
        // A null or empty result leaves the screen as it is. Otherwise two-pane mode fills the
        // pane with the first result at index 0, and single-pane mode just clears any checked row.
        if (entries != null && entries.isEmpty() == false) {
            PathEntry entry = entries.get(0);

            if (isTwoPane)
                showDetails(entry, 0, traditional);
            else
                resultListFragment.getListView().clearChoices();
        }
    }
}
