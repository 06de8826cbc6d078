/*
 * Shows handwriting-recognition candidates and opens details for the one picked. The activity
 * hosts a HanziCandidatesFragment and receives its choices through OnCandidateSelectedListener. In
 * a two-pane layout the pick fills a HanziDetailFragment beside the list, replaced only when the
 * headword changes. In single-pane mode it starts HanziEntryDetail with the entry, a favourite
 * flag and the CANDIDATES parent marker.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import org.solvonex.recognizer.CharacterDetails;
import org.solvonex.recognizer.HkrCandidates;

import app.resources.LayoutRes;
import app.resources.ViewIdRes;

public class HanziCandidates extends HkrCandidates implements
        HanziCandidatesFragment.OnCandidateSelectedListener {

    private static final String logTag = HanziCandidates.class
            .getSimpleName();

    /**
     * Decided once in onCreate from whether the details container exists and is visible. It
     * selects between the side pane and a separate activity.
     */
    private boolean isTwoPane;
    private HanziCandidatesFragment candidatesFragment;

    private void showDetails(DictionaryEntryItem entry, int index,
            boolean traditional) {

        Log.d(logTag, "showHanziDetails");

        if (isTwoPane) {
            HanziDetailFragment existing = (HanziDetailFragment) getSupportFragmentManager()
                    .findFragmentById(ViewIdRes.details);

            String existingName = (existing == null) ? null : existing
                    .getCharacter();
            // The headword variant follows the traditional flag. Example: the pane already shows
            // that same character, so no new fragment is created.
            String newName = entry.getHeadword(traditional);

            if (existing == null || newName.equals(existingName) == false) {
                HanziDetailFragment details = HanziDetailFragment
                        .newInstance(index, entry, traditional);

                final FragmentTransaction tx = getSupportFragmentManager()
                        .beginTransaction();

                tx.replace(ViewIdRes.details, details);
                tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Allows the commit even if state was already saved, where commit() would throw,
                // at the risk of losing this change on restore.
                tx.commitAllowingStateLoss();
            }
        } else {
            // Clears the highlighted candidate before leaving, so the list does not show it when
            // the user comes back.
            candidatesFragment.getListView().clearChoices();

            Bundle bundle = new Bundle();
            bundle.putSerializable("org.solvonex.recognizer.characterEntry", entry);
            // The loader set the row id of a saved favorite.
            bundle.putBoolean("org.solvonex.recognizer.isFavorite", entry.getRowId() != null);
            bundle.putInt("org.solvonex.recognizer.detailsParent",
                    CharacterDetails.DetailsParent.CANDIDATES.ordinal());
            Intent intent = new Intent(
                    HanziCandidates.this, HanziEntryDetail.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    public void onCandidateSelected(DictionaryEntryItem entry, int index,
            boolean traditional) {
        showDetails(entry, index, traditional);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.candidates);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        View detailsView = findViewById(ViewIdRes.details);
        // A missing container and a hidden one both mean single-pane.
        isTwoPane = (detailsView == null) ? false
                : detailsView.getVisibility() == View.VISIBLE;

        candidatesFragment = (HanziCandidatesFragment) getSupportFragmentManager()
                .findFragmentById(ViewIdRes.candidates_list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Single-pane only, so the two-pane layout keeps the row matching the pane.
        if (isTwoPane == false)
            candidatesFragment.getListView().clearChoices();

        // candidatesController is inherited from HkrCandidates and is refreshed on every resume.
        candidatesController.updateAdVisibility();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Only in two-pane mode is the candidates fragment asked to act on its current selection
        // again when the activity becomes visible.
        if (isTwoPane)
            candidatesFragment.lookupSelected();
    }
}
