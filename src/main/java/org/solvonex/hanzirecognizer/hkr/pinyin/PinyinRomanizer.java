package org.solvonex.hanzirecognizer.hkr.pinyin;

/**
 * Turns pinyin written with tone numbers into pinyin written with tone marks.
 */
public interface PinyinRomanizer {

	/**
	 * Returns the text with every numbered syllable written with its tone mark, e.g. "ni3 hao3"
	 * gives "nǐ hǎo". Other text is kept as it is.
	 */
	String romanize(String numberedPinyin);
}
