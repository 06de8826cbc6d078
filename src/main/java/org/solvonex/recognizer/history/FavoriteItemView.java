/*
 * Renders one favorites row: a script label chosen from the entry's type, the character, its
 * reading and meaning, and a star checkbox. The owner builds the view with a FavoriteCheckListener
 * and then calls bind for each entry it shows. Star changes go to that listener together with the
 * entry from the most recent bind.
 */
package org.solvonex.recognizer.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResStrings;
import org.solvonex.recognizer.uitl.CheckableLinearLayout;
import org.solvonex.recognizer.uitl.DeviceUtils;
import org.solvonex.recognizer.ViewIds;
import org.solvonex.recognizer.LayoutRes;

public class FavoriteItemView extends CheckableLinearLayout implements OnCheckedChangeListener {
	
	/**
	 * Receives star changes made by the user; bind never triggers it.
	 */
	interface FavoriteCheckListener {
		void onStarToggled(boolean checked, HistoryEntry item);
	}
	
	private FavoriteCheckListener listener;
	private HistoryEntry item;
	
	private TextView kanjiView;
	
	private TextView characterView;
	private TextView detailsView;
	private CheckBox starBox;
	
	FavoriteItemView(Context context, FavoriteCheckListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater.from(context).inflate(LayoutRes.favorites_item, this);
		kanjiView = (TextView)findViewById(ViewIds.is_kanji);
		characterView = (TextView)findViewById(ViewIds.character);
		detailsView = (TextView)findViewById(ViewIds.character_details);
		
		// Only in the kanji edition do all three text views get the Japanese text locale from
		// DeviceUtils.
		if(RecognizerApplication.isKanjiEdition(context)){
			DeviceUtils.setJapaneseTextLocale(kanjiView);
			DeviceUtils.setJapaneseTextLocale(characterView);
			DeviceUtils.setJapaneseTextLocale(detailsView);
		}
		
		starBox = (CheckBox)findViewById(ViewIds.star);
		starBox.setOnCheckedChangeListener(this);
	}
	
	public void bind(HistoryEntry item) {
		this.item = item;
		kanjiView.setText(ResStrings.kanji_kan);
		// Types 0 to 3 each pick a label string; any other value, for example 5, shows "?".
		if(item.getType()==0) {
			kanjiView.setText(ResStrings.kanji_kan);
		} else if(item.getType()==1) {
			kanjiView.setText(ResStrings.hanzi_han);
		}else if(item.getType()==3) {
			kanjiView.setText(ResStrings.hanzi_simpl_ci);
		}else if(item.getType()==2) {
			kanjiView.setText(ResStrings.hanzi_trad_ci);
		}
		
		else {
			kanjiView.setText("?");
		}
		characterView.setText(item.getCharacter());
		String details = item.getReading() + " " + item.getMeaning();
		if(details != null && !"".equals(details)) {
			detailsView.setText(details);
		}
		// Set the checked state without notifying the listener
		starBox.setOnCheckedChangeListener(null);
		starBox.setChecked(true);
		// The listener is reattached only after setChecked, so only later user taps reach
		// onCheckedChanged.
		starBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports the entry from the last bind call, so a view that is reused for another row
		// reports that row.
		listener.onStarToggled(isChecked, item);
	}

}
