/*
 * Lists compound dictionary matches for a search key taken from the hosting activity's intent.
 * After a licence check it starts loader 0, a DictResultSearchLoader that queries CedictDatabase.
 * Results are shown through a DictResultAdapter, and the host is told about them through
 * DictionaryEntrySelectedListener, which onAttach requires the activity to implement. Picking a
 * row records search history, checks the row and notifies the host. A long press opens an action
 * mode with lookup and copy actions. The selected index survives recreation under the key "index".
 */
package org.solvonex.hanzirecognizer.hkr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIdRes;

import org.solvonex.recognizer.DialogFactory;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.billing.LicenseChecker;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;
import org.solvonex.recognizer.uitl.AsyncResultLoader;
import org.solvonex.recognizer.uitl.Result;

public class DictResultListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Result<List<PathEntry>>>,
        AdapterView.OnItemLongClickListener {

    /**
     * These three are copied from the intent extras in onActivityCreated. startSearch then packs
     * them into the loader arguments.
     */
    private String compoundSearchKey;
    private boolean isStartingChar;
    private boolean isTraditional;
    /**
     * Null until a successful load. Row clicks and action-mode items index into this list, which
     * is the same list the adapter displays.
     */
    private List<PathEntry> results;
    private DictionaryEntrySelectedListener listener;

    /**
     * Starts at 0 and is restored from saved state before the search starts, so onLoadFinished
     * checks the restored row.
     */
    private int selectedIndex = 0;

    protected ClipboardManager clipboardManager;
    protected HistoryDatabase historyManager;

    /**
     * Non-null while the long-press action mode is open and reset in onDestroyActionMode. This
     * allows only one action mode at a time.
     */
    private ActionMode actionMode;

    private LicenseChecker getBilling()
    {
        return RecognizerApplication.getInstance().getBilling();
    }

    private boolean isTraditionalChinese()
    {
        String model = HanziRecognizerPreferences.selectedModel(getActivity());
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

    /**
     * Does nothing until results exist or when the index is out of range. Example: a restored
     * index of 5 with 3 results selects nothing. Otherwise it goes through selectEntry, which also
     * records history and notifies the host.
     */
    public void showSelectedEntry()
    {
        if (results != null && selectedIndex < results.size())
            selectEntry(results.get(selectedIndex), selectedIndex);
    }

    /**
     * The cast relies on startSearch having installed a DictResultAdapter. onActivityCreated runs
     * before onResume, so an adapter is in place.
     */
    protected void refreshList()
    {
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    protected void startSearch()
    {
        Context context = getActivity();
        // An empty adapter is set first, so the list and refreshList have an adapter even when the
        // licence check below ends the search.
        setListAdapter(new DictResultAdapter(context, new ArrayList<PathEntry>()));

        // Without a licence, the upgrade dialog is shown and no loader starts, so results stay
        // null.
        if (getBilling().checkLicense(getActivity()) == false) {
            DialogFactory.createUpgradeDialogWithExit(getActivity(), StringRes.feature_compound_search,
                    true).show();
            return;
        }

        Bundle args = new Bundle();
        args.putString("org.solvonex.hanzirecognizer.hkr.compoundSearchKey",
                compoundSearchKey);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isStartingChar",
                isStartingChar);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional",
                isTraditional);

        getActivity().setProgressBarIndeterminateVisibility(true);

        // initLoader reuses an existing loader with id 0 and redelivers its result instead of
        // querying again. The args are only used when a new loader is created.
        LoaderManager lManager = LoaderManager.getInstance(this);
        lManager.initLoader(0, args, this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context context = getActivity();
        clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        getListView().setOnItemLongClickListener(this);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Initialize database
        CedictDatabase.getInstance(context);

        historyManager = HistoryDatabase.getInstance(context);

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        // Assumes the launching intent carries extras; with none, extras is null and this throws.
        compoundSearchKey = extras
                .getString("org.solvonex.hanzirecognizer.hkr.compoundSearchKey");
        isStartingChar = extras
                .getBoolean("org.solvonex.hanzirecognizer.hkr.isStartingChar");
        isTraditional = extras
                .getBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional");

        // This must come before startSearch so the restored index is the one checked when results
        // arrive.
        if (savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt("index", 0);

        startSearch();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener, because selection and result events go only
            // through this reference.
            listener = (DictionaryEntrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DictionaryEntrySelectedListener");
        }
    }

    @Override
    public Loader<Result<List<PathEntry>>> onCreateLoader(int id,
            Bundle arguments) {
        String compoundKey = null;
        boolean isTraditional = false;
        boolean isStartingChar = false;

        // Missing arguments leave a null key. loadResult then returns null and onLoadFinished
        // returns without touching the list.
        if (arguments != null) {
            compoundKey = arguments
                    .getString("org.solvonex.hanzirecognizer.hkr.compoundSearchKey");
            isTraditional = arguments
                    .getBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional");
            isStartingChar = arguments
                    .getBoolean("org.solvonex.hanzirecognizer.hkr.isStartingChar");
        }

        return new DictResultSearchLoader(getActivity(), compoundKey,
                isTraditional, isStartingChar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.search_results, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoaderManager lManager = LoaderManager.getInstance(this);
        // The loader goes with the view. A later startSearch then creates a fresh loader and runs
        // the query again instead of reusing this one.
        lManager.destroyLoader(0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {

        // While an action mode is already open, the long press is left unconsumed.
        if (actionMode != null)
            return false;

        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(
                new DictResultActionCallback(position));
        // The row stays checked while the action mode is shown; onDestroyActionMode unchecks it.
        getListView().setItemChecked(position, true);

        return true;
    }

    @Override
    public void onListItemClick(ListView list, View view, int index, long id) {

        selectEntry(results.get(index), index);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // selectedIndex is written under "index", the key onActivityCreated reads back.
        outState.putInt("index", selectedIndex);
    }

    protected void copyMeaning(PathEntry entry) {

        String meaning = entry.getPath();

        clipboardManager.setText(meaning);
        showCopiedToast(meaning);
    }

    protected void copyReading(PathEntry entry) {

        String reading = entry.getLabel();

        clipboardManager.setText(reading);
        showCopiedToast(reading);
    }

    protected void showResults(final List<PathEntry> entries)
    {
        Context context = getActivity();
        setListAdapter(new DictResultAdapter(context, entries));
    }

    protected void showCopiedToast(String text) {
        // The resource string is used as a format whose only argument is the copied text.
        String messageFormat = getResources().getString(
                StringRes.copied_to_clipboard);
        Toast.makeText(getActivity(), String.format(messageFormat, text),
                Toast.LENGTH_SHORT).show();
    }

    protected void selectEntry(PathEntry entry, int index) {

        // The order is: remember the index, check the row, add a history entry, then hand off to
        // the host. The host either fills the details pane or opens a new activity.
        selectedIndex = index;
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(selectedIndex, true);


        HistoryEntry hEntry = createHistoryEntry(entry);
        historyManager.addSearchHistory(hEntry);

        listener.onEntrySelected(entry, index, isTraditional);

    }

    protected void copyHeadword(PathEntry entry) {

        String name = entry.getName();

        clipboardManager.setText(name);
        showCopiedToast(name);
    }

    @SuppressLint("NewApi")
    class DictResultActionCallback implements ActionMode.Callback {

        /**
         * The row is fixed at long-press time. Every action and the final uncheck use this
         * position.
         */
        private int position;

        DictResultActionCallback(int position) {
            this.position = position;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
        {
            final PathEntry entry = results.get(position);

            if (item.getItemId() == ViewIdRes.menu_dict_result_context_lookup) {
                selectEntry(entry, position);
                actionMode.finish();
                return true;

            } else if (item.getItemId() == ViewIdRes.menu_dict_result_context_lookup_characters) {
                // The traditional flag here comes from the model preference, not from the search's
                // isTraditional extra.
                HanziLinkifier.launchCandidates(getActivity(), entry.getName(),isTraditionalChinese());
                actionMode.finish();
                return true;

            } else if (item.getItemId() == ViewIdRes.menu_dict_result_context_copy) {
                copyHeadword(entry);
                actionMode.finish();
                return true;

            } else if (item.getItemId() == ViewIdRes.menu_dict_result_context_copy_reading) {
                copyReading(entry);
                actionMode.finish();
                return true;

            } else if (item.getItemId() == ViewIdRes.menu_dict_result_context_copy_meaning) {
                copyMeaning(entry);
                actionMode.finish();
                return true;

            } else {
                return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
        {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(LayoutIdRes.dict_result_context, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode)
        {
            getListView().setItemChecked(position, false);
            DictResultListFragment.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
        {
            // Returning false means the menu is left as inflated in onCreateActionMode.
            return false;
        }

    }

    @Override
    public void onLoadFinished(final Loader<Result<List<PathEntry>>> loader,
            final Result<List<PathEntry>> result)
    {
        // The spinner is hidden first, so it also stops when the load fails or yields nothing.
        getActivity().setProgressBarIndeterminateVisibility(false);

        // On failure only the error message is shown as a toast. The list and title keep their
        // previous state.
        if (result.isFailure()) {
            String msg = result.getError().getMessage();
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.getValue() == null)
            return;

        results = result.getValue();
        String titleFormat = getResources().getString(StringRes.results_for);
        // The title format receives the result count and then the search key. Example: 12 matches
        // give the arguments 12 and the key.
        getActivity().setTitle(
                String.format(titleFormat, results.size(), compoundSearchKey));

        showResults(results);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The new adapter clears the visual selection, so the saved index is checked again here.
        getListView().setItemChecked(selectedIndex, true);

        // The host decides what to do next; in two-pane mode DictResultList shows the first
        // result.
        listener.onResultsAvailable(results, isTraditional);
    }

    @Override
    public void onLoaderReset(Loader<Result<List<PathEntry>>> loader)
    {
    }

    /**
     * A static nested class that holds only the query and flags passed in. It does its lookup
     * through the CedictDatabase instance obtained from the context.
     */
    static class DictResultSearchLoader extends
            AsyncResultLoader<List<PathEntry>> {

        private String query;
        private boolean traditional;
        private boolean startingChar;
        private CedictDatabase lookup;

        public DictResultSearchLoader(Context context, String query,
                boolean traditional, boolean startingChar) {
            super(context);
            this.query = query;
            this.traditional = traditional;
            this.startingChar = startingChar;
            lookup = CedictDatabase.getInstance(context);
        }

        @Override
        protected List<PathEntry> loadResult() {
            String key = query;
            // A null key returns null rather than running a search, and onLoadFinished ignores a
            // null value.
            if (key == null)
                return null;

            return lookup.findEntries(key, traditional, startingChar);
        }

        @Override
        protected void releaseResult(Result<List<PathEntry>> result) {
        }

        @Override
        protected boolean isResultStale(Result<List<PathEntry>> result) {
            return false;
        }
    }

    class DictResultAdapter extends BaseAdapter
    {
        private final Context context;
        private final List<PathEntry> items;

        public DictResultAdapter(Context context, List<PathEntry> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, and getItem then returns null.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return (items == null) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final PathEntry entry = items.get(position);
            DictionaryItemView view;

            // Recycled rows are reused as they are. The cast holds because getView only ever
            // returns DictionaryItemView instances.
            if (convertView == null)
                view = new DictionaryItemView(context);
            else
                view = (DictionaryItemView) convertView;

            // Rows are rendered with the search's isTraditional flag from the intent.
            view.bind(entry, isTraditional);

            return view;
        }

    }

    /**
     * DictResultList implements this interface. onAttach throws ClassCastException for any other
     * host.
     */
    interface DictionaryEntrySelectedListener
    {
        void onEntrySelected(PathEntry entry, int index, boolean traditional);

        void onResultsAvailable(List<PathEntry> entries, boolean traditional);
    }
}
