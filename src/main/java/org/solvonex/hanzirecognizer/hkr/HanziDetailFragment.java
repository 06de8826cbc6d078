/*
 * Shows the dictionary details of one Chinese character: headword, radical, stroke count,
 * component decomposition, pinyin, Jyutping and meanings. onActivityCreated restores state from
 * the saved bundle and then from the arguments, wires the star, speak and compound-search
 * controls, and opens the dictionary database. It then either shows the entry it was given or runs
 * a HanziLookupTask and fills the views when that returns. populateViews needs entry set and the
 * view created; linkDecomposition then looks up each component in the background and turns the
 * found ones into links to their own detail screens. isTraditional, settled in onActivityCreated,
 * decides which headword form is shown, copied, shared, spoken and saved.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.resources.values.Layouts;
import app.resources.values.Strings;
import app.resources.ViewIdRes;

import org.solvonex.hanzirecognizer.hkr.pinyin.DefaultPinyinRomanizer;
import org.solvonex.hanzirecognizer.hkr.pinyin.PinyinRomanizer;
import org.solvonex.recognizer.BaseDetailFragment;
import org.solvonex.recognizer.IntentSpan;
import org.solvonex.recognizer.RecognitionCallbacks;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.SpeechHelper;
import org.solvonex.recognizer.history.HistoryDatabase;
import org.solvonex.recognizer.history.HistoryEntry;

/**
 * Handles long clicks on the headword (copy), clicks on the speak button and speech availability
 * callbacks; the star checkbox also gets this fragment as its change listener.
 */
public class HanziDetailFragment extends BaseDetailFragment implements View.OnLongClickListener, View.OnClickListener, RecognitionCallbacks {
    private static String logTag = HanziDetailFragment.class.getSimpleName();
    /**
     * Set in onActivityCreated, and set to null if the release-date probe there throws
     * SQLiteException.
     */
    private CedictDatabase kanjiDb;
    /**
     * Used only when the pinyin-tones preference is on, for the pinyin line and for the bracketed
     * part of each meaning.
     */
    private PinyinRomanizer converter = new DefaultPinyinRomanizer();
    /**
     * The character shown; null until it is restored from state or arguments or filled by the
     * lookup task. getShareText and getCharacter check for null, and the other methods expect it
     * set.
     */
    private DictionaryEntryItem entry;
    /**
     * Font loaded from the data directory, or null so that views keep their layout typeface.
     */
    private Typeface typeface;
    /**
     * true selects the traditional form for display, copy, share, speech, history and linked
     * lookups.
     */
    boolean isTraditional;
    private SpeechHelper speechHelper;
    private CheckBox starCheckBox;
    private Button speakButton;
    /**
     * Typeface.createFromFile(String), found by reflection once when the class loads; null when
     * the lookup throws NoSuchMethodException, which makes loadTypeface fall back to the system
     * font.
     */
    private static Method createFromFileMethod;

    static {
        // The NoSuchMethodException is swallowed, so a missing method only leaves the field null.
        try {
            Class<?>[] parTypes = new Class<?>[1];
            parTypes[0] = String.class;
            createFromFileMethod = Typeface.class.getMethod("createFromFile", parTypes);
        } catch (NoSuchMethodException ex) { }
    }

    /**
     * Returns a Typeface from the font file in the app data directory, or null when the file is
     * missing, the reflected method is absent or invoking it throws; callers treat null as keeping
     * the system font.
     */
    private Typeface loadTypeface() {
        File dataDir = HanziRecognizerPreferences.getDataDirectory(getActivity());
        File fontFile = new File(dataDir, "uming.ttc");
        if (!fontFile.exists()) {
            Log.w(logTag, "font file not found. will use system font");
            return null;
        }

        if (createFromFileMethod != null) {
            try {
                // createFromFile is static, so the receiver passed to invoke is null.
                return (Typeface) createFromFileMethod.invoke(null, fontFile.getAbsolutePath());
            } catch (InvocationTargetException ex) {
                Log.w(logTag, "error invoking Typeface.createFromFile with " + fontFile.getAbsolutePath(), ex);
            } catch (IllegalAccessException ex) {
                Log.w(logTag, "error invoking Typeface.createFromFile with " + fontFile.getAbsolutePath(), ex);
            }
        } else {
            Log.w(logTag, "OS version does not support loading fonts from file, will use system font");
        }
                                                                             
        return null;
    }
   
    /**
     * Returns the headword in the current form and the summary, separated by one space, or an
     * empty string before the entry is known.
     */
    @Override
    protected String getShareText() {
    	if (entry == null) {
    		return "";
    	}
        return String.format("%s %s", entry.getHeadword(isTraditional), entry.getSummary());
    }
    
    /**
     * Copies the headword in the current form through android.text.ClipboardManager and confirms
     * with a toast whose pattern takes the copied text as its argument.
     */
    @Override
    protected void copyToClipboard() {
    	ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    	String clipboardText;
    	if (isTraditional) {
    		clipboardText = entry.getTraditional();
    	} else {
    		clipboardText = entry.getSimplified();
    	}
    	clipboard.setText(clipboardText);
		String message = getResources().getString(Strings.copied_to_clipboard);
    	Toast.makeText(getActivity(), String.format(message , clipboardText), Toast.LENGTH_SHORT).show();
    }  

    // Returns the character which is being displayed
    public String getCharacter() {
        // Null while the entry is still being looked up.
        if (entry == null) {
            return null;
        } else {
            return isTraditional ? entry.getTraditional() : entry.getSimplified();
        }
    }
    
    /**
     * The custom font is applied only when the preference asks for it and loading succeeded;
     * otherwise the view keeps the typeface from its layout.
     */
    private void applyTypeface(TextView textView) {
        if (HanziRecognizerPreferences.useCustomFont(getActivity())) {
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Builds the history record for the displayed form; HanziLookupTask builds the same record
     * when it saves a search.
     */
    @Override
    protected HistoryEntry createHistoryItem() {
        String headword = isTraditional ? entry.getTraditional() : entry.getSimplified();
        HistoryEntry historyEntry = new HistoryEntry(headword, entry.getPinyin(), entry.getMeaningsText());
        // 0 = traditional, 1 = simplified
        historyEntry.setType(isTraditional ? 0 : 1);
        return historyEntry;
    }

    /**
     * Fills every detail view from entry and reveals the layout. It requires a non-null entry and
     * view, and it is called either directly from onActivityCreated or from the lookup task's
     * onPostExecute.
     */
    private void populateViews() {
        // The title pattern takes the headword as its only format argument.
        String titlePattern = getResources().getString(Strings.details_for);
        String headword = isTraditional ? entry.getTraditional() : entry.getSimplified();
        getActivity().setTitle(String.format(titlePattern, headword));
        View v = getView();
        TextView characterTextView = (TextView) v.findViewById(ViewIdRes.hanziText);
        characterTextView.setText(isTraditional ? entry.getTraditional() : entry.getSimplified());
        applyTypeface(characterTextView);
        // This allows long-click copy to work
        characterTextView.setOnLongClickListener(this);

        TextView radicalTextView = (TextView) v.findViewById(ViewIdRes.radicalGlyphText);
        applyTypeface(radicalTextView);
        radicalTextView.setTextColor(Color.WHITE);
        radicalTextView.setText(entry.getRadical());
        TextView radicalNumberTextView = (TextView) v.findViewById(ViewIdRes.radicalNumberText);
        radicalNumberTextView.setText(Integer.toString(entry.getRadicalNumber()));
        TextView strokeCountTextView = (TextView) v.findViewById(ViewIdRes.strokeCountText);
        strokeCountTextView.setText(Integer.toString(entry.getStrokeCount()));

        TextView decompositionLabel = (TextView) v.findViewById(ViewIdRes.characterDecompositionLabel);
        TextView decompositionTextView = (TextView) v.findViewById(ViewIdRes.characterDecomposition);
        applyTypeface(decompositionTextView);
        // Without decomposition data, both the label and the text are set to GONE, so they take no
        // space.
        if (!TextUtils.isEmpty(entry.getDecomposition())) {
            linkDecomposition(decompositionTextView);
        } else {
            decompositionLabel.setVisibility(View.GONE);
            decompositionTextView.setVisibility(View.GONE);
        }

        boolean displayTones = HanziRecognizerPreferences.isDisplayPinyinTones(getActivity());
        TextView pinyinTextView = (TextView) v.findViewById(ViewIdRes.pinyinText);
        pinyinTextView.setText(displayTones ? converter.romanize(entry.getPinyin()) : entry.getPinyin());

        TextView jyutPingTextView = (TextView) v.findViewById(ViewIdRes.jyutpingText);
        // A null Jyutping is shown as an empty line.
        jyutPingTextView.setText(entry.getJyutping() == null ? "" : entry.getJyutping());

        LinearLayout meaningsLayout = (LinearLayout) v.findViewById(ViewIdRes.meaningsCodesLayout);
        // An entry without meanings still gets one row holding the localized none string.
        if (entry.getMeanings().isEmpty()) {
            meaningsLayout.addView(createTranslationView(getActivity(), getResources().getString(Strings.none)));
        } else {
            for (String meaning : entry.getMeanings()) {
                LinearLayout container = createTranslationView(getActivity(), meaning);
                TextView textView = (TextView) container.findViewById(ViewIdRes.translation_text);
                if (displayTones) {
                    // Only the first bracketed span is romanized. For example, in a meaning "see
                    // X[hao3]" the text hao3 is replaced by converter.romanize("hao3"); replace
                    // substitutes every occurrence of that text in the meaning.
                    int open = meaning.indexOf('[');
                    int close = meaning.indexOf(']');
                    if (open != -1 && close != -1) {
                        String toReplace = meaning.substring(open + 1, close);
                        meaning = meaning.replace(toReplace, converter.romanize(toReplace));
                    }
                }
                textView.setText(meaning);
                // Linkification runs on the same text just set, after the tone rewrite.
                HanziLinkifier.linkifyText(getActivity(), meaning, textView);
                meaningsLayout.addView(container);
            }
        }
        // The detail layout is revealed and the loading text hidden together, then the layout
        // fades in.
        View hanziDetailLayout = v.findViewById(ViewIdRes.hanziDetailLayout);
        hanziDetailLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        View loadingView = v.findViewById(ViewIdRes.loading_text);
        loadingView.setVisibility(View.GONE);
        hanziDetailLayout.startAnimation(animation);

        // The share intent is set now that the entry exists, and the options menu is invalidated
        // so that it is recreated.
        if (shareActionProvider != null) {
        	shareActionProvider.setShareIntent(createShareIntent());
        	if (getActivity() != null) {
        		getActivity().supportInvalidateOptionsMenu();
        	}
        }
    }
     
    /**
     * Shows the decomposition with a space between chars, then looks up each component in the
     * background. For example, "ABC" becomes "A B C", five chars, with components at positions 0,
     * 2 and 4; space and ideographic description characters are not looked up.
     */
    private void linkDecomposition(final TextView target) {
        if (TextUtils.isEmpty(entry.getDecomposition())) {
            return;
        }   
        String decomposition = entry.getDecomposition();
        char[] componentsArray = decomposition.toCharArray();
        String[] components = new String[componentsArray.length];
        for (int i = 0; i < componentsArray.length; i++) {
            components[i] = Character.toString(componentsArray[i]);
        }
        final String spacedDecomposition = TextUtils.join(" ", components); 
        if (TextUtils.isEmpty(spacedDecomposition)) {
            return;
        }
        final SpannableString spannable = new SpannableString(spacedDecomposition);
        char[] decompChars = spacedDecomposition.toCharArray();
        // Both lists are filled in the same order, so index i of one matches index i of the other;
        // a failed lookup adds null to keep them aligned.
        final List<Character> lookupChars = new ArrayList<Character>();
        final List<DictionaryEntryItem> lookupResults = new ArrayList<DictionaryEntryItem>();
        for (char c : decompChars) {
            if (!Character.isSpace(c) && !isIdeographicDescription(c)) {
                lookupChars.add(Character.valueOf(c));
            }
        }

        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                for (Character c : lookupChars) {
                    String character = Character.toString(c.charValue());
                    try {
                        // Each component is looked up in the screen's form, traditional or
                        // simplified.
                        DictionaryEntryItem item = kanjiDb.lookupCharacter(character, isTraditional); 
                        lookupResults.add(item);
                    } catch (Exception ex) {
                        Log.w(logTag, "error looking up hanzi: " + character, ex);
                        lookupResults.add(null);
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Shows the activity's indeterminate progress indicator while the lookups run;
                // onPostExecute hides it again.
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // All UI work is skipped when the fragment has left its activity by the time the
                // lookups finish.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                if (!lookupChars.isEmpty() && !lookupResults.isEmpty()) {
                    for (int i = 0; i < lookupChars.size(); i++) {
                        Character c = lookupChars.get(i);
                        DictionaryEntryItem item = lookupResults.get(i);
                        if (item != null) {
                            // The span covers the one char at the first index of that component in
                            // the spaced text, for example position 2 for the second component of
                            // "A B C".
                            int position = spacedDecomposition.indexOf(c.charValue());
                            Intent intent = createDetailIntent(item);
                            spannable.setSpan(new IntentSpan(getActivity(), intent), position, position + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    // The text is replaced by the spanned version only when something was looked
                    // up; otherwise the plain text set earlier stays.
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    target.startAnimation(animation);
                    target.setText(spannable);
                    target.setLinkTextColor(Color.WHITE);
                    // LinkMovementMethod, which dispatches taps to spans, is installed only when
                    // the view allows clickable links and does not already have it.
                    MovementMethod currentMethod = target.getMovementMethod();
                    if ((currentMethod == null) || !(currentMethod instanceof LinkMovementMethod))  {
                        if (target.getLinksClickable()) {
                            target.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
                // Hidden whether or not any link was made.
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }).execute();
    }

    // Ideographic description characters (U+2FF0..U+2FFF) are not looked up
    private static boolean isIdeographicDescription(char c) {
        return (c >= '\u2ff0') && (c <= '\u2fff');
    }

    /**
     * Intent for HanziEntryDetail carrying the component's entry, the current form and a flag
     * marking that the screen was opened from a decomposition link.
     */
    private Intent createDetailIntent(DictionaryEntryItem entry) {
        Intent intent = new Intent(getActivity(), HanziEntryDetail.class);
        Bundle args = new Bundle();
        args.putSerializable("org.solvonex.recognizer.characterEntry", entry);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
        args.putBoolean("org.solvonex.recognizer.detailsFromDecomposition", true);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Intent for DictResultList with hanzi as the compound search key; onActivityCreated passes
     * startingChar true for the starting link and false for the any link.
     */
    private Intent createCompoundIntent(String hanzi, boolean startingChar) {
        Intent intent = new Intent(getActivity(), DictResultList.class);
        intent.putExtra("org.solvonex.hanzirecognizer.hkr.compoundSearchKey", hanzi);
        intent.putExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", startingChar);
        intent.putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
        return intent;
    }

    /**
     * Makes the whole text of target one link.
     */
    private void linkToIntent(TextView target, Intent intent) {
        setLinkSpan(target, 0, target.getText().length(), intent);
    }

    /**
     * Replaces target's text with a SpannableString holding one IntentSpan over [start, end); with
     * SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either bound stays outside the link.
     */
    protected void setLinkSpan(TextView target, int start, int end, Intent intent) {
        SpannableString spannable = SpannableString.valueOf(target.getText());
        spannable.setSpan(new IntentSpan(getActivity(), intent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
        target.setLinkTextColor(Color.WHITE);
        MovementMethod currentMethod = target.getMovementMethod();
        if ((currentMethod == null) || !(currentMethod instanceof LinkMovementMethod))  {
            if (target.getLinksClickable()) {
                target.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // During startup, check if arguments are passed to the fragment.
        // This is the way to know which character to display.
        
        if (savedInstanceState != null) {
            // Saved state is read first; the arguments below overwrite isTraditional, but the
            // saved entry and favorite flag stay.
            entry = (DictionaryEntryItem) savedInstanceState.getSerializable("org.solvonex.recognizer.characterEntry");
            isTraditional = 
                 savedInstanceState.getBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional",
                         HanziRecognizerPreferences.isTraditionalModel(getActivity()));
            isFavorite = savedInstanceState.getBoolean("org.solvonex.recognizer.isFavorite", false);
        }

        // The helper gets this fragment as its RecognitionCallbacks.
        speechHelper = new SpeechHelper(getActivity(), this);

        Bundle args = getArguments();
        String hanziToLookup = null;
        if (args != null) {
            if (savedInstanceState == null) {
                entry = (DictionaryEntryItem) args.getSerializable("org.solvonex.recognizer.characterEntry");
                isFavorite = args.getBoolean("org.solvonex.recognizer.isFavorite", false);
            }
            // hanziToLookup is the raw character to search when no entry is passed; it is also
            // preferred as the compound-search key.
            hanziToLookup = args.getString("org.solvonex.recognizer.characterString");
            // Falls back to the traditional-model preference when the argument is absent;
            // characterType, if present, overrides both.
            isTraditional = 
                args.getBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional",
                        HanziRecognizerPreferences.isTraditionalModel(getActivity()));
            if (args.containsKey("org.solvonex.recognizer.characterType")) {
                // 0 = traditional
                isTraditional = args.getInt("org.solvonex.recognizer.characterType") == 0;
            }
        }

        // Reloaded each time the activity is created; may be null.
        typeface = loadTypeface();

        // A favorite passed in or restored carries its row id, which becomes the history item's id
        // so that the star acts on that stored row.
        if (entry != null && isFavorite) {
            historyItem = createHistoryItem();
            historyItem.setId(entry.getRowId());
        }

        View v = getView();
        // With no view, for example when onCreateView returned null for a missing container, the
        // method returns here, and the database setup and lookup below are skipped too.
        if (v == null) {
        	return;
        }

        boolean isPro = RecognizerApplication.isMarketUpgradesEnabled();
        starCheckBox = (CheckBox) v.findViewById(ViewIdRes.star_hanzi);
        // The listener is cleared before setChecked, so restoring the flag does not add or remove
        // a favorite.
        starCheckBox.setOnCheckedChangeListener(null);
        starCheckBox.setChecked(isFavorite);
        starCheckBox.setOnCheckedChangeListener(this);
        // The star and the compound links work only when market upgrades are enabled; INVISIBLE
        // keeps the star's space in the layout.
        starCheckBox.setVisibility(isPro ? View.VISIBLE : View.INVISIBLE);
        speakButton = (Button) v.findViewById(ViewIdRes.speak_button);
        speakButton.setOnClickListener(this);

        TextView compoundNextTextView = (TextView) v.findViewById(ViewIdRes.compound_link_starting);
        compoundNextTextView.setNextFocusDownId(ViewIdRes.compound_link_any);
        compoundNextTextView.setEnabled(isPro);
        TextView compoundAnyTextView = (TextView) v.findViewById(ViewIdRes.compound_link_any);
        compoundAnyTextView.setNextFocusUpId(ViewIdRes.compound_link_starting);
        compoundAnyTextView.setEnabled(isPro);

        if (isPro) {
            // The search key prefers the raw lookup string and falls back to the entry's headword;
            // it stays null if both are absent.
            String searchKey = hanziToLookup;
            if (searchKey == null) {
                if (entry != null) {
                    searchKey = isTraditional ? entry.getTraditional() : entry.getSimplified();
                }
            }

            linkToIntent(compoundNextTextView, createCompoundIntent(searchKey, true));
            linkToIntent(compoundAnyTextView, createCompoundIntent(searchKey, false));
        }

        historyDb = HistoryDatabase.getInstance(getActivity());

        // getReleaseDate serves as an open check: a SQLiteException leaves kanjiDb null and shows
        // a toast, and the method goes on.
        kanjiDb = CedictDatabase.getInstance(getActivity());
        try {
            String cjklibReleaseDate = kanjiDb.getReleaseDate();
            Log.d(logTag, "found cjklib version " + cjklibReleaseDate);
        } catch (SQLiteException ex) {
            kanjiDb = null;
            Log.e(logTag, "could not open kanji DB.", ex);
            Toast.makeText(getActivity(), "DB not available", Toast.LENGTH_LONG).show();
        }
        // With no entry, the character is looked up in the background; the subclass overrides
        // onPostExecute so that the result fills this screen instead of starting HanziEntryDetail.
        if (entry == null) {
            // characterType 0, which is also the default, means traditional; this form is used for
            // the lookup regardless of the isTraditional value set above.
            int characterType = args.getInt("org.solvonex.recognizer.characterType", 0);
            boolean detectedTraditional = characterType == 0;
            HanziLookupTask task = new HanziLookupTask(getActivity(), kanjiDb, detectedTraditional, historyDb) {
                @Override
                protected void onPostExecute(DictionaryEntryItem result) {
                    // Same detachment guard as in linkDecomposition.
                    if (getActivity() == null || isDetached()) {
                        return;
                    }
                    activity.setProgressBarIndeterminateVisibility(false);
                    if (result == null) {
                        if (error != null) {
                            showLookupError();
                        } else {
                            showNotFound();
                        }
                        return;
                    }
                    entry = result;
                    // A non-null row id means the lookup found a stored favorite, so the star is
                    // checked to match, without its listener adding the favorite again.
                    if (entry.getRowId() != null) {
                        historyItem = createHistoryItem();
                        historyItem.setId(entry.getRowId()); 
                        starCheckBox.setOnCheckedChangeListener(null);
                        starCheckBox.setChecked(true);
                        starCheckBox.setOnCheckedChangeListener(HanziDetailFragment.this);
                        isFavorite = true;
                    }
                    populateViews(); 
                }
            };
            // hanziToLookup becomes args[0] of doInBackground and the query shown in the not-found
            // toast.
            task.execute(hanziToLookup);
        } else {
            populateViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no UI here; returning null makes onActivityCreated return early.
        if (container == null) {
            return null;
        }
        return inflater.inflate(Layouts.hanzi_entry_details_fragment, container, false);
    }

    @Override
    public boolean onLongClick(View v) {
    	copyToClipboard();
    	// Returning false reports the long click as unhandled, so the view's other long-click
    	// handling can still run.
    	return false;
    }

    @Override
    public void onClick(View v) {
        // Speaks the headword in the current form.
        if (v.getId() == ViewIdRes.speak_button) {
            String headword = entry.getHeadword(isTraditional);
            speechHelper.speak(headword);
        }
    }
    
    /**
     * The speech helper is resumed on each onResume and shut down in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        speechHelper.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        speechHelper.shutdown();
    }

    /**
     * With this callback and onSpeechAvailable below, the speak button is shown only while speech
     * is available, and GONE removes its space.
     */
    @Override
    public void onSpeechUnavailable() {
        speakButton.setVisibility(View.GONE);
    }

    @Override
    public void onSpeechAvailable() {
        speakButton.setVisibility(View.VISIBLE);
    }
    @Override
    protected Intent createFlashcardIntent() {
        Intent intent = new Intent("org.openintents.action.CREATE_FLASHCARD");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String headword = entry.getHeadword(isTraditional);
        intent.putExtra("SOURCE_TEXT", headword);
        StringBuilder target = new StringBuilder();
        target.append(entry.getPinyin()).append("\n");
        List<String> meanings = entry.getMeanings();
        for (int i = 0; i < meanings.size(); i++) {
            target.append(meanings.get(i));
            if (i != meanings.size() - 1) {
                target.append("\n");
            }
        }
        intent.putExtra("TARGET_TEXT", target.toString());
        return intent;
    }

    @Override
    public boolean isListening() {
        return HanziRecognizerPreferences.wantsTts(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The row of a favorite saved on this screen goes with the entry, so the star still
        // deletes it after recreation.
        if (historyItem != null) {
            entry.setRowId(historyItem.getId());
        }
        // The three keys match those read back in onActivityCreated.
        outState.putSerializable("org.solvonex.recognizer.characterEntry", entry);
        outState.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
        outState.putBoolean("org.solvonex.recognizer.isFavorite", isFavorite);
    }

    /**
     * Creates a fragment whose arguments carry the list index, the entry and the form; with no
     * favorite flag in the arguments, isFavorite starts false.
     */
    public static HanziDetailFragment newInstance(int index, DictionaryEntryItem entry, boolean isTraditional) {
        HanziDetailFragment fragment = new HanziDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("org.solvonex.recognizer.characterEntry", entry);
        args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Locale getLocale() {
        // Locale.CHINA is returned whatever isTraditional is.
        return Locale.CHINA;
    }
}
