/*
 * Lists candidate strings taken from the hosting activity's intent, with type-to-filter enabled,
 * and titles the activity with how many there are. Tapping a row copies that string to the
 * clipboard and confirms it with a toast.
 */
package org.solvonex.recognizer;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

public class HkrCandidatesFragment extends ListFragment
{
	public String[] candidates;
	protected ClipboardManager clipboard;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getListView().setOnCreateContextMenuListener(this);
		// An intent without extras, or without the array, gives an empty list.
		candidates = getActivity().getIntent().getStringArrayExtra(ExtraKeys.CANDIDATES);
		if (candidates == null) candidates = new String[0];
		
		setListAdapter(new ArrayAdapter<String>(getActivity(), LayoutRes.SIMPLE_LIST_ITEM, IdRes.TEXT, candidates));
		getListView().setTextFilterEnabled(true);

		String title = getResources().getString(StringRes.CANDIDATES_TITLE);
		// The title resource is used as a format string whose single argument is the candidate
		// count, for example 0 when the intent carried no array.
		getActivity().setTitle(String.format(title, candidates.length ));

		// Fetched once here and reused on every click, so clicks depend on this setup having run.
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutRes.CANDIDATES_LIST, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The position is in the list as shown, which may be filtered.
		String text = (String) l.getItemAtPosition(position);
		
		clipboard.setText(text);
		
		String message = getResources().getString(StringRes.COPIED_TOAST);
		// The toast resource is a format string that receives the copied text.
		Toast.makeText(getActivity(), String.format(message, text ), Toast.LENGTH_SHORT).show();
	}
	
}
