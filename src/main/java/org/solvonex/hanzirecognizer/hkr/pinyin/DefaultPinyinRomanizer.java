package org.solvonex.hanzirecognizer.hkr.pinyin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tone number to tone mark conversion as CEDICT writes its readings: "u:" (or "v") is ü, tone 5
 * is the neutral tone and gets no mark.
 */
public class DefaultPinyinRomanizer implements PinyinRomanizer {

	/**
	 * A syllable is a run of letters (and the colon of "u:") directly followed by its tone digit.
	 */
	private static final Pattern SYLLABLE = Pattern.compile("([A-Za-z:]+)([1-5])");

	private static final String VOWELS = "aeiouüAEIOUÜ";

	/**
	 * Tones 1 to 4 of each vowel, in the order of VOWELS.
	 */
	private static final String[] TONE_MARKS = { "āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ",
			"ĀÁǍÀ", "ĒÉĚÈ", "ĪÍǏÌ", "ŌÓǑÒ", "ŪÚǓÙ", "ǕǗǙǛ" };

	@Override
	public String romanize(String numberedPinyin) {
		Matcher matcher = SYLLABLE.matcher(numberedPinyin);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			// For example, "lu:4" becomes "lǜ" and "ma5" becomes "ma".
			String syllable = toToneMarks(matcher.group(1), matcher.group(2).charAt(0) - '0');
			matcher.appendReplacement(result, Matcher.quoteReplacement(syllable));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static String toToneMarks(String letters, int tone) {
		// v and u: are turned into ü before the vowel search, so ü can carry the mark.
		String syllable = letters.replace("u:", "ü").replace("U:", "Ü").replace('v', 'ü').replace('V', 'Ü');
		if (tone == 5) {
			return syllable;
		}
		// The search runs on lower case so "AN1" still finds its A, and the index is used on the
		// original-case syllable.
		int index = markedVowelIndex(syllable.toLowerCase());
		if (index == -1) {
			// No vowel to carry the mark (e.g. "m2"), so the syllable stays as written.
			return letters + tone;
		}
		// VOWELS and TONE_MARKS share one order: the vowel picks the row and tone - 1 picks the
		// column, so tone 3 on o gives ǒ.
		String marks = TONE_MARKS[VOWELS.indexOf(syllable.charAt(index))];
		return syllable.substring(0, index) + marks.charAt(tone - 1) + syllable.substring(index + 1);
	}

	/**
	 * The mark goes on a or e, else on the o of "ou", else on the last vowel.
	 */
	private static int markedVowelIndex(String syllable) {
		int index = syllable.indexOf('a');
		if (index == -1) {
			index = syllable.indexOf('e');
		}
		if (index == -1) {
			// For example, "dou3" marks the o and gives "dǒu".
			index = syllable.indexOf("ou");
		}
		if (index == -1) {
			// For example, "gui4" marks the i and "liu4" marks the u.
			for (int i = syllable.length() - 1; i >= 0; i--) {
				if ("iouü".indexOf(syllable.charAt(i)) != -1) {
					return i;
				}
			}
		}
		return index;
	}
}
