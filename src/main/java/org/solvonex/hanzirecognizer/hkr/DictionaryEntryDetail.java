/*
 * Shows a single dictionary entry by placing a DictionaryEntryDetailFragment and handing it the
 * launching intent's extras as its arguments. Up navigation reads the "detailsParent" ordinal
 * extra to choose which screen to go back to. Candidate and dictionary-result parents are reached
 * with CLEAR_TOP and SINGLE_TOP flags.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.solvonex.hanzirecognizer.history.HrFavoritesAndHistory;
import org.solvonex.recognizer.ActionBarActivity;
import org.solvonex.recognizer.CharacterDetails;

import app.resources.LayoutRes;
import app.resources.ViewIdRes;

public class DictionaryEntryDetail extends ActionBarActivity {

    private static final String logTag = DictionaryEntryDetail.class
            .getSimpleName();

    @Override
    public Intent getParentActivityIntent()
    {
        Log.d(logTag, "getParentActivityIntent");

        Intent intent;
        Intent i = getIntent();
        // A missing extra falls back to ordinal 0, the first DetailsParent constant. The sender
        // and this lookup both rely on the same enum order.
        int parentId = i.getIntExtra("org.solvonex.recognizer.detailsParent", 0);
        CharacterDetails.DetailsParent parent = CharacterDetails.DetailsParent.values()[parentId];
        Log.d(logTag, "parent " + parent);
        switch (parent) {
        case CANDIDATES:
            intent = new Intent(this, HanziCandidates.class);
            // Back to the existing screen, which keeps the extras it was started with.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            break;
        case MAIN:
            intent = getMainActivityIntent();
            break;
        case FAVORITES:
            intent = new Intent(this, HrFavoritesAndHistory.class);
            // Both favourites and history use HrFavoritesAndHistory; this tab index picks the tab,
            // with 0 here and 1 for history.
            intent.putExtra("org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx", 0);
            break;
        case HISTORY:
            intent = new Intent(this, HrFavoritesAndHistory.class);
            intent.putExtra("org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx", 1);
            break;
        case DICT_CANDIDATES:
            intent = new Intent(this, DictResultList.class);
            // As with candidates, this returns to the existing DictResultList instance instead of
            // starting a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            break;

        default:
            intent = super.getParentActivityIntent();
        }
        return intent;
    }

    @Override
    public Intent getSupportParentActivityIntent()
    {
        Log.d(logTag, "getSupportParentActivityIntent");
        // Delegates so that the platform and support-library Up paths resolve the same parent.
        return getParentActivityIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /*
         * Request the indeterminate progress feature
         */
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // This follows the window-feature request and super.onCreate, because features must be
        // requested before content is set.
        setContentView(LayoutRes.dictionary_entry_details);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // During initial setup, plug in the details fragment.
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the FragmentManager restores the fragment
            // itself, and adding it again would put a second copy in the container.
            Fragment details = new DictionaryEntryDetailFragment();

            // The fragment receives exactly the extras the launcher put in the intent, such as the
            // entry, the favourite flag and the parent ordinal.
            details.setArguments(getIntent().getExtras());

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(ViewIdRes.entry_details, details);
            tx.commit();
        }
    }
}
