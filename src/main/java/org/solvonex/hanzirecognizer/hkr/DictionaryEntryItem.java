package org.solvonex.hanzirecognizer.hkr;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solvonex.recognizer.AbstractDictionaryEntry;

/**
 * A dictionary record keeping simplified and traditional forms, pinyin, meanings in insertion
 * order, and rank and source metadata.
 */
public class DictionaryEntryItem extends AbstractDictionaryEntry
{
	private List<String> meanings = new ArrayList<String>();
	private String simplified;
	private String source;
	private String pinyin;
	private String traditional;
	private String variantForm;
	private int frequencyRank;
	private Long rowId;
	private String extraInfo;
	private int dictionaryId;
	private String category;
	
	public DictionaryEntryItem(String simplified, String traditional, String pinyin, int freqRank, String source, int dictId)
	{
		this.simplified = simplified;
		this.traditional = traditional;
		this.pinyin = pinyin;
		this.frequencyRank = freqRank;
		this.source = source;
		this.dictionaryId = dictId;
	}
	
	public String getSimplified()
	{
		return simplified;
	}
	
	public String getTraditional()
	{
		return traditional;
	}
	
	public void addMeaning(String meaning)
	{
		meanings.add(meaning);
	}
	
	public void setVariantForm(String variantForm)
	{
		this.variantForm = variantForm;
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public void setRowId(Long rowId)
	{
		this.rowId = rowId;
	}
	
	public Long getRowId()
	{
		return rowId;
	}
	
	public String getVariantForm()
	{
		return variantForm;
	}
	
	public List<String> getMeanings()
	{
		// Callers get a read-only view; meanings change only through addMeaning.
		return Collections.unmodifiableList(meanings);
	}
	
	public String getMeaningsText()
	{
		// Meanings are joined with "/", e.g. "to eat" and "food" give "to eat/food"; an empty list
		// gives "".
		return TextUtils.join("/", getMeanings());
	}

	public String getSource()
	{
		return source;
	}

	public int getFrequencyRank()
	{
		return frequencyRank;
	}

	public String getPinyin()
	{
		return pinyin;
	}
	
	public int getDictionaryId()
	{
		return dictionaryId;
	}
	
	@Override
	public String toString()
	{
		// category is only set by setCategory, so it shows as "null" until then.
		return String.format("%s(%s): [%s] %s", simplified, traditional, category, getMeaningsText());
	}

	@Override
	public String getHeadword(boolean isTraditionalChinese)
	{
		return isTraditionalChinese ? traditional : simplified;
	}

	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	public String getExtraInfo()
	{
		return extraInfo;
	}

	@Override
	public String getSummary()
	{
		// A null pinyin gives the text "null" before the meanings.
		return pinyin + " " + getMeaningsText();
	}
	
}
