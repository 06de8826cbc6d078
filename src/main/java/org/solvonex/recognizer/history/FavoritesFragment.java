/*
 * Favorites list built on the shared history base. The list starts with an empty cursor over the
 * favorites columns. Loader 0 then queries the store using the current filterMode, and each result
 * swaps the adapter's cursor, stops the progress indicator and rebuilds the options menu. Row
 * positions are mapped to entries through the adapter's cursor. Deletes go straight to the store,
 * and opening a row builds a dictionary or character details intent depending on the entry type.
 * Refresh, search and import run in separate task objects. Subclasses supply reloadData, canEdit
 * and getSummary.
 */
package org.solvonex.recognizer.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;

import org.solvonex.recognizer.Analytics;
import org.solvonex.recognizer.ArrayRes;
import org.solvonex.recognizer.DictionaryEntry;
import org.solvonex.recognizer.LayoutRes;
import org.solvonex.recognizer.StringRes;
import org.solvonex.recognizer.Tips;
import org.solvonex.recognizer.uitl.CursorResult;

public abstract class FavoritesFragment extends HistoryFragmentBase implements HistoryCallbacks
{
	static final String logTag = FavoritesFragment.class.getSimpleName();
	ProgressDialog progressDialog;

	@Override
	public void onLoadFinished(Loader<CursorResult<Cursor>> loader, CursorResult<Cursor> data)
	{
		onCursorLoaded(loader, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Tips.showTip(getActivity(), "tips_favorites_export", StringRes.TIP_EXPORT);
	}

	@Override
	protected void initList()
	{
		// An empty cursor with the real column set lets the adapter bind before the loader
		// delivers data; onCursorLoaded replaces it.
		Cursor cursor = new MatrixCursor(HistoryCursorMapper.FAVORITES_COLUMNS, 0);
		setListAdapter(new FavoritesAdapter(getActivity(), cursor, this));
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void refreshData()
	{
		new FavoritesRefreshTask(this).execute();
	}
	
	@Override
	protected int getLayoutResource()
	{
		return LayoutRes.FAVORITES_LIST;
	}

	@Override
	protected void deleteItem(int position)
	{
		HistoryEntry entry = getEntryAt(position);
		store.delete(entry.getId());
		notifyChanged();
	}

	@Override
	public void deleteEntry(boolean done, HistoryEntry undoEntry)
	{
		// When done is true the entry is written back and the list notified. Otherwise the row is
		// deleted by id without a change notification.
		if (done)
		{
			store.save(undoEntry);
			notifyChanged();
		}
		else
		{
			store.delete(undoEntry.getId());
		}
	}

	@Override
	protected void openDetails(int position)
	{
		Intent intent;
		HistoryEntry entry = getEntryAt(position);
		String packageName = getActivity().getApplication().getPackageName();

		// Types 0 and 1 open character details, and any other type is treated as a dictionary
		// word.
		if (entry.getType() != 1 && entry.getType() != 0)
		{
			intent = new Intent(packageName + "." + "DICTIONARY_DETAILS");
			DictionaryEntry dentry = new DictionaryEntry(entry.getText(), entry.getReading());
			dentry.setId(entry.getId());
			// Tags are slash-separated and empty pieces are skipped, e.g. "/n//vs" splits into "",
			// "n", "", "vs" and adds only "n" and "vs".
			for (String tag: entry.getTags().split("/")) {
				if (!TextUtils.isEmpty(tag)) 
					dentry.addTag(tag);
			}
			intent.putExtra("org.solvonex.recognizer.dictionaryEntry", dentry);
			// Always true here, since every row in this list comes from the favorites query.
			intent.putExtra("org.solvonex.recognizer.isFavorite", true);
		}
		else
		{
			intent = new Intent(packageName + "." + "CHARACTER_DETAILS");
			intent.putExtra("org.solvonex.recognizer.characterString", entry.getText());
			intent.putExtra("org.solvonex.recognizer.isFavorite", true);
			intent.putExtra("org.solvonex.recognizer.characterType", entry.getType());
		}

		Analytics.logEvent("lookupFromFavorites", getActivity());
		startActivity(intent);
	}

	@Override
	protected HistoryEntry getEntryAt(int position)
	{
		// A CursorAdapter returns its cursor moved to the requested row, so the mapper reads that
		// row's columns.
		Cursor cursor = (Cursor) getListView().getAdapter().getItem(position);
		return HistoryCursorMapper.fromCursor(cursor);
	}

	@Override
	protected void showOptionsDialog()
	{
		String[] array = getResources().getStringArray(ArrayRes.OPTIONS);
		boolean canEdit = canEdit();
		// The filter listener is allowed to cancel only when filterMode is 0.
		boolean canCancel = filterMode == 0;

		OptionsAdapter adapter = new OptionsAdapter(getActivity(), array, canEdit);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(StringRes.OPTIONS_TITLE);
		builder.setAdapter(adapter, new FavoritesFilterListener(this, canCancel));
		AlertDialog dialog = builder.create();
		// Showing a dialog on a detached fragment or a finishing activity can fail, so the dialog
		// is built but shown only when the host is live.
		if (!isDetached() && getActivity() != null && !getActivity().isFinishing())
			dialog.show();
	}

	protected abstract void reloadData();

	protected abstract boolean canEdit();

	protected abstract String getSummary(boolean editMode);

	protected Cursor queryCursor()
	{
		return store.queryFavorites();
	}

	@Override
	protected void startSearch(String query)
	{
		new FavoritesSearchTask(this, query).execute();
	}

	@Override
	protected void doImport(String content)
	{
		Log.d(logTag, "*** doImport");
		new FavoritesImportTask(this, content).execute();
	}

	private void exportAll(boolean canCancel)
	{
		new FavoritesExportTask(this).execute(canCancel);
	}

	@Override
	public Loader<CursorResult<Cursor>> onCreateLoader(int loaderId, Bundle loaderArgs)
	{
		// filterMode is copied when the loader is created. initLoader reuses an existing loader
		// with the same id, so a later change to filterMode reaches the query only if a new loader
		// is created.
		FavoritesLoader loader = new FavoritesLoader(getActivity(), store);
		loader.setFilterMode(filterMode);
		return loader;
	}

	public void onCursorLoaded(Loader<CursorResult<Cursor>> loader, CursorResult<Cursor> result)
	{
		// The progress indicator is skipped without an activity, but the cursor swap still happens
		// so the adapter holds the newest data.
		if (getActivity() != null)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		adapter.swapCursor(result.getCursor());
		if (!isDetached() && (getActivity() != null))
		{
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onLoaderReset(Loader<CursorResult<Cursor>> loader)
	{
		// Swapping in null drops the adapter's reference to the loader's cursor, which the loader
		// is about to release.
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

}
