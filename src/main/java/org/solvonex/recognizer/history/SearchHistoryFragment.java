/*
 * Search-history list built on the same base as favorites, with its own columns, layout and loader
 * id 1. A loader result swaps the adapter's cursor and refreshes the options menu. When a row is
 * opened, the store is asked whether the same text is a favorite, and the intent carries that
 * favorite's id and flag rather than anything from the history row. Deletes remove history rows by
 * their own id. Refresh, search and the filter triggered through doImport each run as separate
 * task objects.
 */
package org.solvonex.recognizer.history;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;

import org.solvonex.recognizer.Analytics;
import org.solvonex.recognizer.DictionaryEntry;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.uitl.CursorResult;

public abstract class SearchHistoryFragment extends HistoryFragmentBase
{
	static final String logTag = SearchHistoryFragment.class.getSimpleName();

	@Override
	public void onLoadFinished(Loader<CursorResult<Cursor>> loader, CursorResult<Cursor> data)
	{
		onCursorLoaded(loader, data);
	}

	@Override
	protected void initList()
	{
		Cursor cursor = new MatrixCursor(HistoryCursorMapper.SEARCH_COLUMNS, 0);
		setListAdapter(new SearchAdapter(getActivity(), cursor));
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		// Id 1 keeps this loader apart from the favorites loader, which uses id 0.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	protected void refreshData()
	{
		new SearchRefreshTask(this).execute();
	}

	@Override
	protected int getLayoutResource()
	{
		return LayoutRes.HISTORY_LIST;
	}

	@Override
	protected void openDetails(int position)
	{
		Intent intent;
		HistoryEntry entry = getEntryAt(position);
		// A null result means the text has no favorite row. The dictionary entry then gets a null
		// id and the details screen is told it is not a favorite.
		Long favoriteId = store.findIdByText(entry.getText());
		boolean isFavorite = favoriteId != null;
		String packageName = getActivity().getApplication().getPackageName();

		// As in the favorites list, types 0 and 1 open character details and every other type
		// opens dictionary details.
		if (entry.getType() != 1 && entry.getType() != 0)
		{
			intent = new Intent(packageName + "." + "DICTIONARY_DETAILS");
			DictionaryEntry dentry = new DictionaryEntry(entry.getText(), entry.getReading());
			dentry.setId(favoriteId);
			// Slash-separated tags are copied as in favorites, with empty pieces skipped.
			for (String tag: entry.getTags().split("/")) {
				if (!TextUtils.isEmpty(tag)) 
					dentry.addTag(tag);
			}
			intent.putExtra("org.solvonex.recognizer.dictionaryEntry", dentry);
			intent.putExtra("org.solvonex.recognizer.isFavorite", isFavorite);
		}
		else
		{
			intent = new Intent(packageName + "." + "CHARACTER_DETAILS");
			intent.putExtra("org.solvonex.recognizer.characterString", entry.getText());
			intent.putExtra("org.solvonex.recognizer.isFavorite", isFavorite);
			intent.putExtra("org.solvonex.recognizer.characterType", entry.getType());
		}

		Analytics.logEvent("lookupFromHistory", getActivity());
		startActivity(intent);
	}

	@Override
	protected void deleteItem(int position)
	{
		HistoryEntry entry = getEntryAt(position);
		// Deletes through deleteHistoryEntry using the history row's id, not through the favorites
		// delete.
		store.deleteHistoryEntry(entry.getId());
		notifyChanged();
	}

	@Override
	protected HistoryEntry getEntryAt(int position)
	{
		Cursor cursor = (Cursor) getListView().getAdapter().getItem(position);
		return HistoryCursorMapper.fromCursor(cursor);
	}

	protected Cursor queryCursor()
	{
		return store.querySearchHistory();
	}

	@Override
	protected void startSearch(String query)
	{
		new SearchQueryTask(this, query).execute();
	}

	@Override
	protected void doImport(String query)
	{
		// The string passed in is handed to a filter task over the search history rather than
		// parsed as import content.
		new SearchFilterTask(this, query).execute();
	}

	@Override
	public Loader<CursorResult<Cursor>> onCreateLoader(int loaderId, Bundle loaderArgs)
	{
		SearchLoader loader = new SearchLoader(getActivity(), store);
		// As in favorites, filterMode is fixed into the loader when it is created.
		loader.setFilterMode(filterMode);
		return loader;
	}

	public void onCursorLoaded(Loader<CursorResult<Cursor>> loader, CursorResult<Cursor> result)
	{
		if (getActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		// The new cursor replaces whatever the adapter held, including the initial empty one from
		// initList.
		adapter.swapCursor(result.getCursor());
		if (!isDetached() && (getActivity() != null))
		{
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onLoaderReset(Loader<CursorResult<Cursor>> loader)
	{
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

}
