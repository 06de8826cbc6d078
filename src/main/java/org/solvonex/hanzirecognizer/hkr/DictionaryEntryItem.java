/*
 * Holds one dictionary record. The constructor fixes the forms, pinyin, radical and stroke count,
 * and Jyutping, character pinyin, row id and decomposition are set afterwards. Meanings are
 * appended one at a time and exposed as a read-only list, a "/"-joined string and part of the
 * summary. getHeadword picks the traditional or simplified form.
 */
package org.solvonex.hanzirecognizer.hkr;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solvonex.recognizer.AbstractDictionaryEntry;

/**
 * A dictionary record keeping simplified and traditional forms, pinyin, meanings in insertion
 * order, and radical, stroke count, decomposition and Jyutping.
 */
public class DictionaryEntryItem extends AbstractDictionaryEntry
{
	/**
	 * Only addMeaning changes this list, and duplicates are kept.
	 */
	private List<String> meanings = new ArrayList<String>();
	private String simplified;
	private String radical;
	private String pinyin;
	private String traditional;
	private String jyutping;
	private int radicalNumber;
	/**
	 * Stays null until setRowId is called.
	 */
	private Long rowId;
	private String decomposition;
	private int strokeCount;
	private String characterPinyin;
	
	public DictionaryEntryItem(String simplified, String traditional, String pinyin, int radicalNumber, String radical, int strokeCount)
	{
		this.simplified = simplified;
		this.traditional = traditional;
		this.pinyin = pinyin;
		this.radicalNumber = radicalNumber;
		this.radical = radical;
		this.strokeCount = strokeCount;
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
	
	public void setJyutping(String jyutping)
	{
		this.jyutping = jyutping;
	}
	
	public void setCharacterPinyin(String characterPinyin)
	{
		this.characterPinyin = characterPinyin;
	}
	
	public void setRowId(Long rowId)
	{
		this.rowId = rowId;
	}
	
	public Long getRowId()
	{
		return rowId;
	}
	
	public String getJyutping()
	{
		return jyutping;
	}
	
	public List<String> getMeanings()
	{
		// This is a read-only view over the live list, so later addMeaning calls show through it.
		return Collections.unmodifiableList(meanings);
	}
	
	public String getMeaningsText()
	{
		// ["good", "well"] gives "good/well", and no meanings give an empty string.
		return TextUtils.join("/", getMeanings());
	}

	public String getRadical()
	{
		return radical;
	}

	public int getRadicalNumber()
	{
		return radicalNumber;
	}

	public String getPinyin()
	{
		return pinyin;
	}
	
	public int getStrokeCount()
	{
		return strokeCount;
	}
	
	@Override
	public String toString()
	{
		// characterPinyin is only set by setCharacterPinyin, so it shows as "null" until then.
		return String.format("%s(%s): [%s] %s", simplified, traditional, characterPinyin, getMeaningsText());
	}

	@Override
	public String getHeadword(boolean isTraditionalChinese)
	{
		return isTraditionalChinese ? traditional : simplified;
	}

	public void setDecomposition(String decomposition)
	{
		this.decomposition = decomposition;
	}

	public String getDecomposition()
	{
		return decomposition;
	}

	@Override
	public String getSummary()
	{
		// Pinyin "hao3" with meanings ["good", "well"] gives "hao3 good/well".
		return pinyin + " " + getMeaningsText();
	}
	
}
