/*
 * Shows the full details of one PathEntry (headword, reading, meanings) and offers a favorite
 * star, speech, sharing, copying, character lookup and flashcard export. The entry and favorite
 * flag come from the arguments on first creation and from the saved state after recreation;
 * onActivityCreated reads them, sets the title and fills the view that onCreateView inflated.
 * Checking the star adds a favorite through HistoryDatabase and writes the returned id back onto
 * the entry; unchecking deletes by that id. The SpeechHelper is created in onActivityCreated,
 * resumed in onResume and shut down in onDestroy, and its callbacks show or hide the speak button.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Locale;

import app.resources.DimenRes;
import app.resources.LayoutIdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIdRes;

import org.solvonex.hanzirecognizer.hkr.pinyin.DefaultPinyinRomanizer;
import org.solvonex.hanzirecognizer.hkr.pinyin.PinyinRomanizer;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.RecognitionCallbacks;
import org.solvonex.recognizer.SpeechHelper;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

/**
 * The fragment is its own listener for the speak button, the star box and a long click on the
 * headword, and its own speech callback target.
 */
public class DictionaryEntryDetailFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, RecognitionCallbacks
{
	/**
	 * The same keys serve both the arguments bundle and the saved-state bundle, so
	 * onActivityCreated reads either source the same way.
	 */
	private static final String EXTRA_DICT_ENTRY = "org.solvonex.recognizer.dictionaryEntry";
	private static final String EXTRA_IS_FAVORITE = "org.solvonex.recognizer.isFavorite";
	private static final String EXTRA_IS_TRADITIONAL = "org.solvonex.hanzirecognizer.hkr.isTraditional";

	/**
	 * Assigned in onActivityCreated; menu, click and history methods dereference it, so they
	 * depend on that method having run first.
	 */
	private PathEntry entry;
	private ShareActionProvider shareProvider;
	private PinyinRomanizer romanizer = new DefaultPinyinRomanizer();
	private CheckBox starBox;
	private Button speakButton;
	/**
	 * Mirrors the star box and is written to the saved state, so a recreated screen shows the same
	 * star.
	 */
	private boolean favorite;
	protected SpeechHelper speaker;
	private HistoryDatabase historyStore;
	private TextView wordView;

	public DictionaryEntryDetailFragment()
	{
	}

	/**
	 * Puts the entry into the arguments with the favorite flag fixed at false, so a new screen
	 * always starts unstarred; the framework can later rebuild the fragment through the empty
	 * constructor and still find these values.
	 */
	public static DictionaryEntryDetailFragment newInstance(int index, PathEntry item, boolean isTraditional)
	{
		DictionaryEntryDetailFragment fragment = new DictionaryEntryDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_DICT_ENTRY, item);
		args.putBoolean(EXTRA_IS_FAVORITE, false);
		args.putBoolean(EXTRA_IS_TRADITIONAL, isTraditional);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * True when some installed activity resolves the create-flashcard action; it is used both to
	 * enable the menu item and to guard startActivity.
	 */
	private boolean isFlashcardAppInstalled()
	{
		Intent intent = new Intent("org.openintents.action.CREATE_FLASHCARD");
		PackageManager packageManager = getActivity().getPackageManager();
		return packageManager.resolveActivity(intent, 0) != null;
	}

	/**
	 * Reached from a long click on the headword and from the copy menu item; the toast text is the
	 * copied_to_clipboard resource with the entry name formatted into it.
	 */
	private void copyEntryToClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(entry.getName());		
		
		String feedback = getResources().getString(StringRes.copied_to_clipboard);
        Toast.makeText(getActivity(), String.format(feedback, entry.getName()), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * TARGET_TEXT is the label on its own line followed by each segment, joined by newlines with
	 * none at the end; label "ni3 hao3" with segments ["hello", "hi"] gives "ni3 hao3\nhello\nhi".
	 */
	private Intent buildFlashcardIntent()
	{
		Intent intent = new Intent("org.openintents.action.CREATE_FLASHCARD");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("SOURCE_TEXT", entry.getName());
		StringBuilder text = new StringBuilder();
		text.append(entry.getLabel()).append("\n");
		List<String> segments = entry.getSegments();
		for(int i = 0; i < segments.size(); i++)
		{
			String segment = segments.get(i);
			text.append(segment);
			if(i != segments.size() - 1)
				text.append("\n");
		}
		intent.putExtra("TARGET_TEXT", text.toString());
		return intent;
	}
	
	/**
	 * The share text is the name, label and path joined by single spaces.
	 */
	private Intent buildShareIntent()
	{
		return createSendIntent(entry.getName() + " "  + entry.getLabel() + " " + entry.getPath());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this call the framework would not invoke onCreateOptionsMenu or
		// onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		historyStore = HistoryDatabase.getInstance(getActivity());
		// Created here, before onResume, which calls speaker.resume() without a null check.
		speaker = new SpeechHelper(getActivity(), this);		
		if (savedInstanceState != null)
		{
			entry = (PathEntry) savedInstanceState.getSerializable(EXTRA_DICT_ENTRY);
			favorite = savedInstanceState.getBoolean(EXTRA_IS_FAVORITE, false);
		}
		Bundle args = getArguments();
		// Arguments only start the screen; a recreated one keeps its saved entry and favorite flag.
		if(args != null && savedInstanceState == null)
		{
			entry = (PathEntry) args.getSerializable(EXTRA_DICT_ENTRY);
			favorite = args.getBoolean(EXTRA_IS_FAVORITE, false);
		}		
		String titleTemplate = getResources().getString(StringRes.details_for);
		// The title is set before the view check, so entry must already be non-null at this point
		// even when no view exists.
		getActivity().setTitle(String.format(titleTemplate, entry.getName()));
		
		View view = getView();		
		// The view is null when onCreateView returned null because there was no container;
		// starBox, speakButton and wordView then stay unassigned.
		if(view == null)
			return;
		
		if(getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);
		        
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIdRes.word_reading_layout);
        wordView = (TextView) view.findViewById(ViewIdRes.wordText);
        wordView.setText(entry.getName());
        wordView.setOnLongClickListener(this);
        
        FragmentActivity activity = getActivity();
        // The reading row is added only when the entry has a label.
        if(entry.getLabel() != null)
        {
        	TextView readingView = new TextView(activity);        
        	readingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.details_reading_size));
            readingView.setTextColor(Color.WHITE);
            
            String pinyin = entry.getLabel();
        	if(HanziRecognizerPreferences.isDisplayPinyinTones(activity))
        		pinyin = romanizer.romanize(pinyin);
            readingView.setText(pinyin);
            linearLayout.addView(readingView);
        }
        
        LinearLayout meaningsLayout = (LinearLayout) view.findViewById(ViewIdRes.meanings_layout);
        
        List<String> meanings = entry.getSegments();
        for(String meaning : meanings)
        {
			LinearLayout meaningItem = createMeaningView(activity, meaning);
			TextView meaningView = (TextView) meaningItem.findViewById(ViewIdRes.translation_text);
			
        	// Only the first '[' and the first ']' are used. String.replace swaps every occurrence
        	// of the bracketed text anywhere in the meaning, not only the occurrence inside the
        	// brackets.
        	if(HanziRecognizerPreferences.isDisplayPinyinTones(activity))
        	{
        		// convert the pinyin given in square brackets inside the meaning
        		int openBracket = meaning.indexOf('[');
        		int closeBracket = meaning.indexOf(']');
        		if(openBracket != -1 && closeBracket != -1)
        		{
	        		String pinyinSection = meaning.substring(openBracket + 1, closeBracket);
	        		String romanized = romanizer.romanize(pinyinSection);
	        		meaning = meaning.replace(pinyinSection, romanized);
        		}
        	}

        	meaningView.setText(meaning);
			// Linkifies the text that was actually shown, including any romanized pinyin.
			HanziLinkifier.linkifyText(activity, meaning, meaningView);
			meaningsLayout.addView(meaningItem);
        }
		starBox = (CheckBox) view.findViewById(ViewIdRes.star_word);
		// The listener is detached while the restored state is applied, so setChecked does not
		// trigger onCheckedChanged and write or delete a history row again.
		starBox.setOnCheckedChangeListener(null);
		starBox.setChecked(favorite);
		starBox.setOnCheckedChangeListener(this);

		speakButton = (Button) view.findViewById(ViewIdRes.speak_button);
		speakButton.setOnClickListener(this);
		
		// Handles the case where the options menu was built before this method ran: the provider
		// receives the intent now that the entry is known, and the menu is invalidated so it is
		// redrawn.
		if(shareProvider != null)
		{
			shareProvider.setShareIntent(buildShareIntent());
			if(getActivity() != null)
				getActivity().supportInvalidateOptionsMenu();
		}
		
	}
	
	@Override
	public Locale getLocale()
	{
		// The speech locale comes from isTraditionalModel, while the headword spoken in onClick
		// comes from usesTraditionalChinese, which checks the model name.
		boolean isTraditional = HanziRecognizerPreferences.isTraditionalModel(getActivity());
		Locale ttsLocale = isTraditional ? Locale.TRADITIONAL_CHINESE: Locale.SIMPLIFIED_CHINESE;
		return ttsLocale;
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		favorite = isChecked;
		// Checking adds a favorite and stores its new id; unchecking deletes the favorite by the
		// id the entry currently holds.
		if(isChecked)
		{
			saveToHistory();
		}
		else
		{
			removeFromHistory();
		}
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == ViewIdRes.speak_button)
		{
			if(speaker != null)
			{
				// Speaks the traditional or simplified headword, chosen by the selected model.
				String text = entry.getHeadword(usesTraditionalChinese());
				speaker.speak(text);
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(LayoutIdRes.dict_entry_detail, menu);
		MenuItem shareItem = menu.findItem(ViewIdRes.menu_entry_detail_share);
		// The provider can be null, and then no share intent is attached here.
		shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		if(shareProvider != null)
			shareProvider.setShareIntent(buildShareIntent());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container no view is created, and onActivityCreated stops after setting the
		// title.
		if(container == null)
			return null;
		return inflater.inflate(LayoutRes.dictionary_entry_details_fragment, container, false);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(speaker != null)
			speaker.shutdown();
	}
	
	@Override
	public boolean onLongClick(View view)
	{
		copyEntryToClipboard();
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the copy item returns true directly; the lookup and flashcard items run their
		// action and then return whatever the superclass returns.
		if(item.getItemId() == ViewIdRes.menu_entry_detail_copy)
		{
			copyEntryToClipboard();
			return true;
		}
		else if(item.getItemId() == ViewIdRes.menu_dict_entry_detail_lookup_characters)
		{
			HanziLinkifier.launchCandidates(getActivity(), entry.getName(), usesTraditionalChinese());
		}
		else if(item.getItemId() == ViewIdRes.menu_entry_detail_create_flashcard)
		{
			if(isFlashcardAppInstalled())
				startActivity(buildFlashcardIntent());
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// This check runs each time the menu is prepared, so the item stays enabled only while a
		// flashcard handler is installed.
		menu.findItem(ViewIdRes.menu_entry_detail_create_flashcard).setEnabled(isFlashcardAppInstalled());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		speaker.resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under the same keys as the arguments. A favorite id set by saveToHistory travels
		// with the serialized entry.
		outState.putSerializable(EXTRA_DICT_ENTRY, entry);
		outState.putBoolean(EXTRA_IS_FAVORITE, favorite);
	}

	@Override
	public void onSpeechUnavailable()
	{
		// These callbacks can arrive after the view is gone, and speakButton is only assigned when
		// a view existed.
		if(getView() == null)
			return;
		
		speakButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSpeechAvailable()
	{
		if(getView() == null)
			return;
		
		speakButton.setVisibility(View.VISIBLE);		
	}

	protected void removeFromHistory()
	{
		// Uses the id that saveToHistory wrote onto the entry; if the entry was never starred on
		// this screen, it uses whatever id the entry already carries.
		historyStore.deleteFavorite(entry.getId());
	}

	protected void saveToHistory()
	{
		// The id returned by addFavorite replaces the entry's id, so a later uncheck deletes
		// exactly this row.
		long id = historyStore.addFavorite(buildHistoryEntry());
		entry.setId(id);
	}
	
	protected HistoryEntry buildHistoryEntry()
	{
		String head = entry.getName();
		String reading = entry.getLabel();
		String meaning = entry.getPath();
		HistoryEntry historyEntry = new HistoryEntry(head, reading, meaning);
		// The type is 2 when usesTraditionalChinese is true and 3 otherwise.
		int type = usesTraditionalChinese() ? 2 : 3;
		historyEntry.setType(type);
		return historyEntry;
	}
	
	public PathEntry getEntry()
	{
		return entry;
	}	
	
	private boolean usesTraditionalChinese()
	{
		// The model counts as traditional when the selected model string contains "TW" anywhere.
		String model = HanziRecognizerPreferences.selectedModel(getActivity());
		boolean isTraditional =  model.contains("TW");
		return isTraditional;
	}

	private Intent createSendIntent(String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
    
	@SuppressLint("InflateParams")
	protected LinearLayout createMeaningView(Context context, String meaning)
	{
		// It is inflated with a null root and attached later by the caller; the lint warning about
		// this is suppressed.
		LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes.translation_item, null);
		TextView text = (TextView) container.findViewById(ViewIdRes.translation_text);
		text.setText(meaning);
		return container;
	}

	@Override
	public boolean isListening()
	{
		// Reports the TTS preference to the speech helper.
		return HanziRecognizerPreferences.wantsTts(getActivity()); 
	}
	
}
