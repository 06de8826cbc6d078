/*
 * Shows the candidate strings passed in the hosting activity's intent as a filterable list and
 * puts their count in the activity title. All setup happens in onActivityCreated, after
 * onCreateView has inflated the layout, because getListView needs that view to exist.
 */
package org.solvonex.recognizer;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

/**
 * This fragment will display a list of candidate characters returned by the 
 * handwriting recognition if applicable.
 */
public class CandidatesFragment extends ListFragment
{
    protected String[] candidates;
    protected ClipboardManager clipboard;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Registers the fragment to build the context menu for long-pressed list items.
        getListView().setOnCreateContextMenuListener(this);
        
        // Candidates come from the hosting activity's intent; an intent without extras gives none.
        candidates = this.getActivity().getIntent().getStringArrayExtra(ExtraKeys.CANDIDATES);
        
        // An empty array keeps the adapter and the title count valid, so the title then shows 0.
        if (candidates == null) {
            candidates = new String[0];
        }
        
        setListAdapter(new TextListAdapter(this.getActivity(), LayoutRes.text_list_item, ViewIds.item_text, candidates));
        
        getListView().setTextFilterEnabled(true);
        
        String text = getResources().getString(ResStrings.candidates);
        // The candidate count is formatted into the title resource string.
        getActivity().setTitle(String.format(text, candidates.length));
        
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(LayoutRes.candidates_fragment, container, false);
    }
}
