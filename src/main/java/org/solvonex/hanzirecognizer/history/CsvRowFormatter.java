package org.solvonex.hanzirecognizer.history;

import org.solvonex.hanzirecognizer.hkr.DictionaryEntryItem;
import org.solvonex.recognizer.PathEntry;
import org.solvonex.recognizer.uitl.StringJoiner;

/**
 * Helper class to build CSV row arrays.
 */
public class CsvRowFormatter {

    /**
     * Builds an eight-column row in the order simplified, traditional, pinyin, Jyutping, radical
     * number, radical, stroke count, meanings; the hanzi_csv_headers array must list its columns in
     * the same order.
     */
    private static String[] buildHanziRow(final DictionaryEntryItem item,
                                          final String definitionDelimiter) {
        // Null radical numbers or stroke counts become null cells, and meanings are joined into one cell with the given
        // delimiter.
        return new String[]{item.getSimplified(), item.getTraditional(), item.getPinyin(),
                item.getJyutping(), integerToString(item.getRadicalNumber()),
                item.getRadical(),
                integerToString(item.getStrokeCount()),
                StringJoiner.join(item.getMeanings(), definitionDelimiter, 0)};

    }

    public static String[] hanziRow(final DictionaryEntryItem item, final String definitionDelimiter) {
        return buildHanziRow(item, definitionDelimiter);
    }

    public static String[] compoundRow(final PathEntry pathEntry, final String definitionDelimiter) {
        return buildCompoundRow(pathEntry, definitionDelimiter);
    }

    // the fourth column is left empty
    private static String[] buildCompoundRow(final PathEntry item, final String definitionDelimiter) {
        // The definitionDelimiter argument is not used here; the path is written as stored in the
        // entry.
        return new String[]{item.getName(), item.getLabel(), item.getPath(), null};
    }

    /**
     * Passes null through instead of writing the text "null" into the CSV.
     */
    private static String integerToString(final Integer value) {
        return value == null ? null : value.toString();
    }
}
