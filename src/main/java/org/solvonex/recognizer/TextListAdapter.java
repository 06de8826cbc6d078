/*
 * Adapts a string array to list rows. When the app reports the Kanji edition, it sets the Japanese
 * text locale on each row's text view, so that view renders CJK characters with Japanese glyph
 * forms.
 */
package org.solvonex.recognizer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.solvonex.recognizer.uitl.DeviceUtils;

/**
 * An adapter for lists of strings which sets the Japanese text locale
 * on the item text views in the Kanji edition.
 */
public class TextListAdapter extends ArrayAdapter<String>
{
    public TextListAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    public TextListAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter fills in the text; the row is either the TextView itself or a layout
        // holding one with id item_text.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            if (RecognizerApplication.isKanjiEdition(getContext()))
            {
                TextView tv = (TextView) view;
                DeviceUtils.setJapaneseTextLocale(tv);
            }
        } else {
            TextView tv = (TextView) view.findViewById(ViewIds.item_text);
            // Rows without that id are returned unchanged.
            if (tv != null && RecognizerApplication.isKanjiEdition(getContext())) {
                DeviceUtils.setJapaneseTextLocale(tv);
            }
        }
        return view;
    }
}
