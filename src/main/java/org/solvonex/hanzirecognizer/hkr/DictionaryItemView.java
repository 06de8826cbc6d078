/*
 * A checkable list row that inflates the dictionary_item layout into itself and fills three text
 * views from a PathEntry. The name is shown as the headword, the label as the reading (romanized
 * when the tone preference is on) and the path as the meaning.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIdRes;

import org.solvonex.hanzirecognizer.hkr.pinyin.DefaultPinyinRomanizer;
import org.solvonex.hanzirecognizer.hkr.pinyin.PinyinRomanizer;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.uitl.CheckableLinearLayout;

public class DictionaryItemView extends CheckableLinearLayout
{
    private TextView headwordView, readingView, meaningView;
    private PinyinRomanizer romanizer = new DefaultPinyinRomanizer();

    DictionaryItemView(Context context)
    {
        super(context);
        // Passing this as the root attaches the inflated children directly to the row, so
        // findViewById can locate them.
        LayoutInflater.from(context).inflate(LayoutRes.dictionary_item, this);
        headwordView = (TextView) findViewById(ViewIdRes.headword_text);
        readingView = (TextView) findViewById(ViewIdRes.reading_text);
        meaningView = (TextView) findViewById(ViewIdRes.meaning_text);
    }

    /**
     * traditional is not read; the headword is always item.getName().
     */
    public void bind(PathEntry item, boolean traditional)
    {
        headwordView.setText(item.getName());
        
        String pinyin = item.getLabel();
        
    	// The preference is read on every bind, so a changed setting takes effect as rows are
    	// rebound.
    	if(HanziRecognizerPreferences.isDisplayPinyinTones(getContext()))
    		pinyin = romanizer.romanize(pinyin);
        readingView.setText(pinyin);
        
        // The row shows the entry's path as its meaning text.
        meaningView.setText(item.getPath());
    }

}
