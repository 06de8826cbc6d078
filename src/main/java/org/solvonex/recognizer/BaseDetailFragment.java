/*
 * Base for fragments that show one lookup's details. It adds an options menu with share, copy and
 * flashcard items, and a toggle that saves the entry to the history database or deletes it.
 * Subclasses supply the entry, its share text, the clipboard copy and the flashcard intent.
 * historyItem records whether the entry is currently stored, and historyDb must be assigned before
 * the toggle is used.
 */
package org.solvonex.recognizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

/**
 * Provide common functionality for all fragments that display the details of a lookup, with
 * sharing, copying, flashcard creation and the choice to save the entry into the history.
 */
public abstract class BaseDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The stored entry with its database id, or null while nothing is stored; removeEntry uses it
     * to know which row to delete.
     */
    protected HistoryEntry historyItem;
    protected HistoryDatabase historyDb;
    protected boolean isFavorite;

    protected ShareActionProvider shareActionProvider;

    /**
     * Builds the details tip with a single OK button that only dismisses it.
     */
    private Dialog buildTipDialog(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msgId);

        builder.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle(StringRes.tip);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        return builder.create();
    }

    /**
     * Create a lookup entry from the fragment. A subclass must implement this method to be
     * compatible with a history lookup.
     */
    protected abstract HistoryEntry createHistoryItem();

    protected LinearLayout createTranslationView(Context context, String term) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the XML root's layout parameters take effect only once
        // the caller adds the view to a container.
        LinearLayout translationItem =
                (LinearLayout) inflater.inflate(LayoutRes.translation_item, null);
        ((TextView) translationItem.findViewById(ViewIds.translation_text)).setText(term);

        return translationItem;
    }

    /** Copy the textual details of the entry. */
    protected abstract void copyToClipboard();

    protected abstract Intent createFlashcardIntent();

    /** Return a textual representation of the entry's details. */
    protected abstract String getShareText();

    protected void saveEntryToHistory() {
        // add the entry to the history
        historyItem = createHistoryItem();
        // A fresh entry is built on each save and replaces historyItem; its id comes from the
        // database insert.
        long id = historyDb.addFavorite(historyItem);
        historyItem.setId(Long.valueOf(id));
    }

    protected boolean isFlashcardAppInstalled() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent("org.openintents.action.CREATE_FLASHCARD");
        // The app counts as installed when any activity resolves the CREATE_FLASHCARD action; no
        // package name is checked.
        if (packageManager.resolveActivity(intent, 0) == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the toggle stores the entry; unchecking it deletes the stored row through
        // removeEntry.
        isFavorite = isChecked;
        if (isChecked) {
            saveEntryToHistory();
        } else {
            removeEntry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuIds.entry_detail, menu);

        MenuItem shareItem = menu.findItem(ViewIds.menu_entry_detail_share);
        // The share intent is built only here, so getShareText must return the finished text by
        // the time the menu is created.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        if (shareActionProvider != null) {
            Intent shareIntent = createShareIntent();
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_entry_detail_copy) {
            copyToClipboard();
            return true;
        }

        // Starts the subclass's flashcard intent only when a handler exists, then still falls
        // through to the superclass instead of returning true.
        if (item.getItemId() == ViewIds.menu_entry_detail_create_flashcard
                && isFlashcardAppInstalled()) {
            startActivity(createFlashcardIntent());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(ViewIds.menu_entry_detail_create_flashcard);
        // Checked each time the menu is prepared, so the item turns disabled whenever no activity
        // handles the flashcard action.
        item.setEnabled(isFlashcardAppInstalled());
    }

    @Override
    public void onResume() {
        super.onResume();

        showDetailsTipOnce();
    }

    protected Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());

        return intent;
    }

    protected void removeEntry() {
        if (historyItem == null) {
            // entry not saved
        } else {
            // Deletes by the id recorded at save time and clears historyItem, so a second removal
            // does nothing.
            historyDb.deleteFavorite(historyItem.getId().longValue());
            historyItem = null;
        }
    }

    protected void showDetailsTipOnce() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The flag is written before the dialog shows, so the tip appears at most once even if it
        // is closed at once; it uses its own key, not DialogFactory's pref_tip_shown_ prefix.
        if (pref.getBoolean("pref_tip_show_details_usage", false) == false) {
            pref.edit().putBoolean("pref_tip_show_details_usage", true).commit();

            Dialog tipDialog = buildTipDialog(StringRes.details_tip);

            tipDialog.show();
        }
    }
}
