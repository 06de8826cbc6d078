/*
 * Shows the dictionary details of one Chinese character and lets the user star, copy, share, speak
 * and explore it. newInstance packs the entry and the traditional flag into the fragment
 * arguments, and onActivityCreated reads them back, loads the custom font, wires the star box, the
 * speak button and the tablet-only compound-search links, and probes the kanji database. When an
 * entry is already present, showCharacterDetails fills the views at once; otherwise a LookupTask
 * is started with the passed character string. The traditional flag picks between the traditional
 * and simplified forms for the title, clipboard, history and share text. Decomposition components
 * are linked in the background by DecompositionTask, which uses createDetailIntent.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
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

import org.solvonex.hanzirecognizer.R;
import org.solvonex.hanzirecognizer.hkr.source.CharacterSource;
import org.solvonex.hanzirecognizer.hkr.source.DefaultCharacterSource;
import org.solvonex.recognizer.Analytics;
import org.solvonex.recognizer.CharacterDetailsFragment;
import org.solvonex.recognizer.LinkSpan;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.SpeechCallback;
import org.solvonex.recognizer.SpeechController;
import org.solvonex.recognizer.history.HistoryCursorMapper;
import org.solvonex.recognizer.history.HistoryEntry;

/**
 * Fragment showing the details of a single Chinese character.
 */
public class HanziEntryDetailFragment extends CharacterDetailsFragment
    implements View.OnClickListener, View.OnLongClickListener, SpeechCallback {
  static String TAG = HanziEntryDetailFragment.class.getSimpleName();

  /**
   * Loaded once in onActivityCreated; stays null when the font file is missing or cannot be
   * loaded, and applyCustomTypeface then leaves each view's font unchanged.
   */
  private Typeface typeface;
  private CharacterSource dataSource;
  CheckBox starCheckBox;
  /**
   * Comes from saved state or the arguments; while it is null the details are not shown directly
   * and a lookup by character string runs instead.
   */
  CharacterEntry entry;
  /**
   * Reset to null when reading the database version throws, and it is still handed to LookupTask
   * in that state.
   */
  KanjiDatabase kanjiDatabase;
  private Button speakButton;
  private SpeechController speechController;

  /**
   * True selects the traditional form; it maps to character type 0 when read from arguments and
   * when written to history.
   */
  boolean traditional;

  /**
   * Resolved by reflection once per class load; it stays null where Typeface has no such method,
   * which sends loadTypeface to the system font path.
   */
  private static Method createFromFileMethod;

  // initialize the Typeface.createFromFile method if available
  static {
    try {
      createFromFileMethod = Typeface.class.getMethod("createFromFile", String.class);
    } catch (NoSuchMethodException e) {
      // not available on this OS version
    }
  }

  /**
   * The values go into the argument Bundle so they are available again when the fragment is
   * recreated, and onActivityCreated reads them from there.
   */
  public static HanziEntryDetailFragment newInstance(final int index,
      CharacterEntry entry, boolean isTraditional) {
    HanziEntryDetailFragment f = new HanziEntryDetailFragment();

    // supply index input as an argument
    Bundle args = new Bundle();
    args.putInt("index", index);
    args.putSerializable("org.solvonex.recognizer.characterEntry", entry);
    args.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", isTraditional);
    f.setArguments(args);
    return f;
  }

  public HanziEntryDetailFragment() {
    this.dataSource = new DefaultCharacterSource();
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    // Saved state is read first, but when arguments exist they overwrite entry, isFavorite and
    // traditional, so the saved values only last when the fragment has no arguments.
    if (savedState != null) {
      this.entry = (CharacterEntry) savedState.getSerializable(
          "org.solvonex.recognizer.characterEntry");
      this.traditional = savedState.getBoolean(
          "org.solvonex.hanzirecognizer.hkr.isTraditional",
          HanziRecognizerPreferences.isTraditionalDefault(getActivity()));
      this.isFavorite = savedState.getBoolean("org.solvonex.recognizer.isFavorite", false);
    }
    // Created here and resumed in onResume, which the fragment lifecycle runs after
    // onActivityCreated, so it is set by then.
    speechController = new SpeechController(getActivity(), this);
    final Bundle args = getArguments();
    String characterString = null;
    boolean isDetailsFromDecomposition = false;
    if (args != null) {
      this.entry = (CharacterEntry) args.getSerializable("org.solvonex.recognizer.characterEntry");
      this.isFavorite = args.getBoolean("org.solvonex.recognizer.isFavorite", false);
      characterString = args.getString("org.solvonex.recognizer.characterString");
      traditional = args.getBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional",
          HanziRecognizerPreferences.isTraditionalDefault(getActivity()));
      // an explicit character type overrides the traditional flag
      if (args.containsKey("org.solvonex.recognizer.characterType")) {
        // An explicit type wins over the boolean: 0 means traditional and any other value
        // simplified.
        traditional = args.getInt("org.solvonex.recognizer.characterType") == 0;
      }
      isDetailsFromDecomposition = args.getBoolean("org.solvonex.recognizer.detailsFromDecomposition", false);
    }
    if (isDetailsFromDecomposition) {
      Analytics.trackEvent("detailsFromDecomposition", getActivity());
    }
    this.typeface = loadTypeface();
    // A favorite gets a history record carrying the entry's own id.
    if (this.entry != null && isFavorite) {
      this.historyItem = createHistoryEntry();
      this.historyItem.setId(this.entry.getId());
    }

    // getView is null when onCreateView returned no view, and then nothing is wired and no details
    // are shown.
    View v = getView();
    if (v != null) {
      starCheckBox = (CheckBox) v.findViewById(R.id.star_hanzi);
      // The listener is removed before setChecked so restoring the state does not fire a change
      // callback, then attached again.
      starCheckBox.setOnCheckedChangeListener(null);
      starCheckBox.setChecked(isFavorite);
      starCheckBox.setOnCheckedChangeListener(this);

      // setup speak button
      speakButton = (Button) v.findViewById(R.id.speak_button);
      speakButton.setOnClickListener(this);

      boolean isTablet = RecognizerApplication.isTablet();

      TextView startingLink = (TextView) v.findViewById(R.id.compound_link_starting);
      startingLink.setNextFocusDownId(R.id.compound_link_any);
      // Both links are disabled on phones and only receive an intent on tablets.
      startingLink.setEnabled(isTablet);
      TextView anyLink = (TextView) v.findViewById(R.id.compound_link_any);
      anyLink.setNextFocusUpId(R.id.compound_link_starting);
      anyLink.setEnabled(isTablet);
      if (isTablet) {
        String searchKey = null;
        // A passed character string wins; otherwise the entry supplies its form. For example, with
        // no string and traditional true, the entry's traditional form becomes the search key.
        if (characterString == null && this.entry != null) {
          searchKey = traditional?this.entry.getTraditional():this.entry.getSimplified();
        } else {
          searchKey = characterString;
        }
        Intent startIntent = createCompoundSearchIntent(searchKey, true);
        Intent anyIntent = createCompoundSearchIntent(searchKey, false);
        setIntentLink(startingLink, startIntent);
        setIntentLink(anyLink, anyIntent);
      }

      this.historyStore = HistoryCursorMapper.getInstance(getActivity());

      // setup the dictionary database
      this.kanjiDatabase = KanjiDatabase.getInstance(getActivity());
      // Reading the version is a cheap probe; a SQLiteException leaves the fragment without a
      // database and shows a toast.
      try {
        String version = this.kanjiDatabase.getVersion();
        Log.d(TAG, "found cjklib version " + version);
      } catch (SQLiteException e) {
        this.kanjiDatabase = null;
        Log.e(TAG, "could not open kanji DB.", e);
        Toast.makeText(getActivity(), "DB not available", Toast.LENGTH_LONG).show();
      }
      if (this.entry == null) {
        // Here a missing character type defaults to 0, so the lookup is traditional even when the
        // traditional field came from a simplified preference default.
        boolean traditionalLookup = args.getInt("org.solvonex.recognizer.characterType", 0) == 0;
        LookupTask lookupTask = new LookupTask(this, getSherlockActivity(),
            kanjiDatabase, traditionalLookup, historyStore);
        lookupTask.execute(characterString);
      } else {
        showCharacterDetails();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    // Returning null when there is no container makes getView null in onActivityCreated, which
    // then skips all view setup.
    if (container == null) {
      return null;
    }
    View v = inflater.inflate(R.layout.hanzi_entry_details_fragment, container, false);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    speechController.resume();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // Saves the three values that onActivityCreated restores from saved state.
    super.onSaveInstanceState(outState);
    outState.putSerializable("org.solvonex.recognizer.characterEntry", this.entry);
    outState.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional", this.traditional);
    outState.putBoolean("org.solvonex.recognizer.isFavorite", isFavorite);
  }

  /**
   * Needs a non-null entry and an inflated view; it fills every field, then hides the loading text
   * and fades the detail layout in.
   */
  final void showCharacterDetails() {
    final String detailsTitleFormat = getResources().getString(R.string.details_for);
    String characterString = this.traditional?this.entry.getTraditional():this.entry.getSimplified();
    getActivity().setTitle(String.format(detailsTitleFormat, characterString));
    View v = getView();
    TextView hanziText = (TextView) v.findViewById(R.id.hanziText);
    hanziText.setText(this.traditional?this.entry.getTraditional():this.entry.getSimplified());
    applyCustomTypeface(hanziText);
    hanziText.setOnLongClickListener(this);

    TextView radicalText = (TextView) v.findViewById(R.id.radicalGlyphText);
    applyCustomTypeface(radicalText);
    radicalText.setTextColor(Color.WHITE);
    radicalText.setText(this.entry.getRadical());

    TextView radicalNumText = (TextView) v.findViewById(R.id.radicalNumberText);
    radicalNumText.setText(Integer.toString(this.entry.getRadicalNumber()));

    TextView strokeCountText = (TextView) v.findViewById(R.id.strokeCountText);
    strokeCountText.setText(Integer.toString(this.entry.getStrokeCount()));

    TextView decompositionLabel = (TextView) v.findViewById(R.id.characterDecompositionLabel);

    TextView decompositionText = (TextView) v.findViewById(R.id.characterDecomposition);
    applyCustomTypeface(decompositionText);
    // An empty decomposition hides both its label and its text instead of showing a blank row.
    if (!TextUtils.isEmpty(this.entry.getDecomposition())) {
      showDecomposition(decompositionText);
    } else {
      decompositionLabel.setVisibility(View.GONE);
      decompositionText.setVisibility(View.GONE);
    }

    // The tone-mark preference applies both to the main pinyin line and to bracketed pinyin inside
    // each meaning.
    boolean convertPinyin = HanziRecognizerPreferences.isToneMarksEnabled(getActivity());

    TextView pinyinText = (TextView) v.findViewById(R.id.pinyinText);
    String currentPinyin = this.entry.getPinyin();
    pinyinText.setText(convertPinyin ? CharacterEntry.toToneMarks(currentPinyin) : currentPinyin);
    TextView jyutpingText = (TextView) v.findViewById(R.id.jyutpingText);

    jyutpingText.setText(this.entry.getJyutping()!=null?this.entry.getJyutping():"");

    final LinearLayout meaningsPanel = (LinearLayout) v.findViewById(R.id.meaningsCodesLayout);
    // An entry with no meanings still gets one row holding the "none" string.
    if (this.entry.getMeanings().isEmpty()) {
      // show empty message in case there are no meanings
      meaningsPanel.addView(inflateRow(getActivity(),
              getResources().getString(R.string.none)));
    } else {
      for (String meaning: this.entry.getMeanings()) {
        LinearLayout row = inflateRow(getActivity(), meaning);
        TextView translationText = (TextView) row.findViewById(R.id.translation_text);
        if (convertPinyin) {
          // replace Pinyin in the form of numbers with (if possible) with tone marks
          int openTagIndex = meaning.indexOf('[');
          int closeTagIndex = meaning.indexOf(']');
          if (openTagIndex != -1 && closeTagIndex != -1) {
            String pinyin = meaning.substring(openTagIndex+1, closeTagIndex);
            meaning = meaning.replace(pinyin, CharacterEntry.toToneMarks(pinyin));
          }
        }
        translationText.setText(meaning);
        // Highlighting works on the converted text, so it matches what is displayed.
        TextHighlighter.highlight(getActivity(), meaning, translationText);
        meaningsPanel.addView(row);
      }
    }

    View detailLayout = v.findViewById(R.id.hanziDetailLayout);
    detailLayout.setVisibility(View.VISIBLE);

    Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    View loadingText = v.findViewById(R.id.loading_text);
    loadingText.setVisibility(View.GONE);
    detailLayout.startAnimation(fadeInAnim);
    // The share intent is only refreshed when a provider exists, and the options menu is
    // invalidated so it is rebuilt with the new state.
    if (this.shareProvider != null) {
      this.shareProvider.setShareIntent(createShareIntent());
      if (getActivity() != null) {
        getSherlockActivity().supportInvalidateOptionsMenu();
      }
    }
  }

  /**
   * Applies the custom font, if enabled, to the specified view
   */
  private void applyCustomTypeface(final TextView view) {
    // A custom font needs both the preference to be on and a loaded typeface; otherwise the view
    // keeps its font.
    if (HanziRecognizerPreferences.isCustomFontEnabled(getActivity())) {
      if (typeface != null) {
        view.setTypeface(typeface);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Shuts down the controller created in onActivityCreated.
    speechController.shutdown();
  }

  /*
   * the ideographic description characters are in the range U+2FF0 to U+2FFF
   */
  private static boolean isIdeographicDescription(final char chr) {
    // Characters in U+2FF0 to U+2FFF describe how components are arranged rather than being
    // components, so they get no link.
    if (chr >= '\u2FF0' && chr <= '\u2FFF') {
      return true;
    } else {
      return false;
    }
  }

  // used by DecompositionTask to open the details of a component character
  Intent createDetailIntent(final CharacterEntry entry) {
    // Passes on the current traditional flag and sets detailsFromDecomposition, the flag
    // onActivityCreated reads to log the analytics event.
    Intent intent = new Intent(getActivity(), HanziEntryDetail.class);
    Bundle extras = new Bundle();
    extras.putSerializable("org.solvonex.recognizer.characterEntry", entry);
    extras.putBoolean("org.solvonex.hanzirecognizer.hkr.isTraditional",
        this.traditional);
    extras.putBoolean("org.solvonex.recognizer.detailsFromDecomposition", true);
    intent.putExtras(extras);
    return intent;
  }

  /**
   * startingTerm selects a search for compounds that begin with the key rather than compounds that
   * contain it anywhere.
   */
  private Intent createCompoundSearchIntent(final String searchKey, boolean startingTerm) {
    Intent intent = new Intent(getActivity(), DictResultList.class);
    intent.putExtra("org.solvonex.hanzirecognizer.hkr.compoundSearchKey", searchKey);
    intent.putExtra("org.solvonex.hanzirecognizer.hkr.isStartingChar", startingTerm);
    intent.putExtra("org.solvonex.hanzirecognizer.hkr.isTraditional", this.traditional);
    return intent;
  }

  private void setIntentLink(final TextView textView, final Intent intent) {
    // The link span covers the whole text of the view.
    this.setIntentSpan(textView, 0, textView.getText().length(), intent);
  }

  protected void setIntentSpan(final TextView textView, final int start,
      final int end, final Intent intent) {
    SpannableString spannedString = SpannableString.valueOf(textView.getText());
    spannedString.setSpan(new LinkSpan(getActivity(), intent), start, end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(spannedString);
    textView.setLinkTextColor(Color.WHITE);
    MovementMethod motionMethod = textView.getMovementMethod();
    // Link spans in a TextView only react to taps under a LinkMovementMethod, which is installed
    // here unless one is already set or links are not clickable.
    if ((motionMethod == null) || !(motionMethod instanceof LinkMovementMethod)) {
      if (textView.getLinksClickable()) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  /**
   * Shows the decomposition of a logogram.
   *
   * @param textView the text view which will contain the spannable
   */
  private void showDecomposition(final TextView textView) {
    final String decomposition = this.entry.getDecomposition();
    if (!TextUtils.isEmpty(decomposition)) {
      // first thing is to add spaces in between the decompositions and create a spannableString
      char[] decompositionArray = decomposition.toCharArray();
      String[] splitArray = new String[decompositionArray.length];
      for (int i = 0; i < decompositionArray.length; i++) {
        splitArray[i] = Character.toString(decompositionArray[i]);
      }
      final String spacedDecomposition = TextUtils.join(" ", splitArray);
      if (!TextUtils.isEmpty(spacedDecomposition)) {
        final SpannableString spannable = new SpannableString(spacedDecomposition);
        // go through each char and add links to individual logograms
        final char[] spanArray = spacedDecomposition.toCharArray();
        List<Character> filteredChars = new ArrayList<Character>(); //only Chinese characters
        ArrayList<Integer> startIndexes = new ArrayList<Integer>();

        for (char chr: spanArray) {
          // The joining spaces and the description operators are dropped, leaving only the
          // components, here 亻 and 尔, which are passed to DecompositionTask with an empty
          // start-index list.
          if ((!Character.isSpace(chr)) && (!isIdeographicDescription(chr))) {
            filteredChars.add(chr);
          }
        }

        DecompositionTask decompositionTask = new DecompositionTask(this, filteredChars, startIndexes,
            spacedDecomposition, spannable, textView);
        decompositionTask.execute();
      }
    }
  }

  /**
   * Loads the font for use within the text views.
   *
   * @return the font loaded from the font directory defined in preferences. can return null in
   * case the font was not found or cannot be loaded on this OS version.
   */
  private Typeface loadTypeface() {
    // Looks for "uming.ttc" in the font directory from preferences; each failure path logs a
    // warning and returns null.
    Typeface typeface;
    final File dirFile = HanziRecognizerPreferences.getFontDirectory(getActivity());
    File fontFile = new File(dirFile, "uming.ttc");
    if (!fontFile.exists()) {
      Log.w(TAG, "font file not found. will use system font");
      typeface = null;
    } else {
      if (createFromFileMethod != null) {
        try {
          // createFromFile is static, so it is invoked with a null receiver.
          typeface = (Typeface) createFromFileMethod.invoke(null, fontFile.getAbsolutePath());
        } catch (InvocationTargetException e) {
          Log.w(TAG, "error invoking Typeface.createFromFile with " + fontFile.getAbsolutePath(), e);
          typeface = null;
        } catch (IllegalAccessException e) {
          Log.w(TAG, "error invoking Typeface.createFromFile with " + fontFile.getAbsolutePath(), e);
          typeface = null;
        }
      } else {
        Log.w(TAG, "OS version does not support loading fonts from file, will use system font");
        typeface = null;
      }
    }
    return typeface;
  }

  /**
   * implementation of long-click which just simply copies the character to clipboard
   */
  @Override
  public boolean onLongClick(View v) {
    // Returning false leaves the long click unconsumed after the copy.
    this.performPrimaryAction();
    return false;
  }

  @Override
  protected void performPrimaryAction() {
    // Uses the older android.text.ClipboardManager and copies whichever form the traditional flag
    // selects, then confirms it with a toast.
    ClipboardManager clipboard = (ClipboardManager) super.getActivity().
        getSystemService(Context.CLIPBOARD_SERVICE);
    String value = this.traditional?this.entry.getTraditional():this.entry.getSimplified();
    clipboard.setText(value);
    String message = getResources().getString(R.string.copied_to_clipboard);
    Toast.makeText(getActivity(), String.format(message, value),
        Toast.LENGTH_SHORT).show();
  }

  @Override
  protected String getShareText() {
    // The share text is the selected form followed by the entry's description, separated by one
    // space.
    return this.entry.getCharacter(traditional) + " " + this.entry.getDescription();
  }

  @Override
  protected HistoryEntry createHistoryEntry() {
    String characterString = traditional ? this.entry.getTraditional() : this.entry.getSimplified();
    HistoryEntry historyEntry = new HistoryEntry(characterString, this.entry.getPinyin(),
        this.entry.getMeaningsString());
    // Uses the same mapping as the arguments: 0 for traditional and 1 for simplified.
    historyEntry.setCharacterType(traditional ? 0 : 1);
    return historyEntry;
  }

  @Override
  public Locale getLocale() {
    // Tells the speech controller to use a Chinese locale.
    return Locale.CHINA;
  }

  @Override
  public void showSpeakButton() {
    this.speakButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideSpeakButton() {
    this.speakButton.setVisibility(View.GONE);
  }

  @Override
  public boolean isAutoSpeak() {
    return HanziRecognizerPreferences.isAutoSpeak(getActivity());
  }

  @Override
  public void setAutoSpeak(boolean autoSpeak) {
    HanziRecognizerPreferences.setAutoSpeak(getActivity(), autoSpeak);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.speak_button) {
      // The pinyin string is sent to speech, not the character itself.
      String textToSpeak = this.entry.getPinyin();
      this.speechController.speak(textToSpeak);
    }
  }

  public String getCharacterString() {
    // Returns null while the entry is still being looked up.
    return this.entry == null ? null : this.traditional ? this.entry.getTraditional() : this.entry.getSimplified();
  }
}
