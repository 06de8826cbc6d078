/*
 * Base for a character detail screen that adds an options menu, a share action and a history
 * toggle. The primary menu item goes to the subclass's performPrimaryAction. The share item is
 * served by the menu's action provider or, failing that, by a plain-text send intent built from
 * getShareText. A checkable control saves or deletes the shown item through historyStore, and
 * historyItem keeps the saved entry and its store id between the two calls. historyStore is not
 * assigned in this class and must be set before the toggle changes. Each resume may show a usage
 * tip, but only the first time.
 */
package org.solvonex.recognizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.solvonex.recognizer.history.HistoryCursorMapper;
import org.solvonex.recognizer.history.HistoryEntry;

public abstract class CharacterDetailsFragment extends SherlockFragment implements CompoundButton.OnCheckedChangeListener
{
	protected boolean isFavorite;
	protected HistoryCursorMapper historyStore;
	public HistoryEntry historyItem;
	protected ShareActionProvider shareProvider;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(MenuRes.CHARACTER_DETAILS, menu);

		// A menu item without an action provider yields null here, which is what routes share
		// clicks to the manual fallback below.
		shareProvider = (ShareActionProvider) menu.findItem(IdRes.ACTION_SHARE).getActionProvider();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == IdRes.ACTION_PRIMARY)
		{
			performPrimaryAction();
		}
		else if (item.getItemId() == IdRes.ACTION_SHARE)
		{
			// With a provider attached, the provider handles the share itself, so the click is
			// reported as not consumed and only the provider-less path builds an intent.
			if (shareProvider != null)
				return false;
			
			//fallback sharing action:
			share();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	protected void share()
	{
		Intent intent = createShareIntent();
		startActivity(intent);
	}

	protected Intent createShareIntent()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getShareText());

		return intent;
	}

	/**
	 * Returned text becomes EXTRA_TEXT of the send intent built in createShareIntent.
	 */
	protected abstract String getShareText();

	protected abstract void performPrimaryAction();
	
	protected abstract HistoryEntry createHistoryEntry();

	@Override
	public void onResume()
	{
		super.onResume();
		showUsageTipOnce();
	}

	protected LinearLayout inflateRow(Context context, String text)
	{
		// Inflating with a null parent means layout parameters declared on the row's root are not
		// applied until the caller adds the row to a container.
		LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes.DETAIL_ROW, null);
		((TextView) row.findViewById(IdRes.ROW_TEXT)).setText(text);
		return row;
	}

	protected void showUsageTipOnce()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A missing key reads as false, so the tip shows on the first resume. The flag is
		// committed before the dialog appears, so a dismissed or interrupted tip never repeats.
		if (!prefs.getBoolean("pref_tip_show_details_usage", false))
		{
			prefs.edit().putBoolean("pref_tip_show_details_usage", true).commit();
			createTipDialog(StringRes.TIP_DETAILS_USAGE).show();
		}
	}

	private Dialog createTipDialog(int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageId);
		builder.setPositiveButton(StringRes.OK, new OkListener(this));
		builder.setTitle(StringRes.TIP_TITLE);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		 if (checked) {
			 saveToHistory();
		 } else {
			 removeFromHistory();
		 }
	}
	
	protected void saveToHistory() {
		 // Each check builds a fresh entry. The id returned by save is written back so that a
		 // later uncheck can delete exactly that row.
		 historyItem = createHistoryEntry();
		 long id = historyStore.save(historyItem);
		 historyItem.setId(id);
	}

	protected void removeFromHistory() {
		// Unchecking without a prior save in this fragment is a no-op. Clearing historyItem stops
		// a second uncheck from deleting the same id again.
		if (historyItem != null) {
			historyStore.delete(historyItem.getId());
			historyItem = null;
		}
	}
	 
}
