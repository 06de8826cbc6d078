package org.solvonex.recognizer.uitl;

import java.util.List;

/**
 * String helpers for joining lists and testing for empty text.
 */
public class StringJoiner {

    /**
     * Joins the items from startIndex on with the delimiter, e.g. ["a", "b", "c"], "/", 1 gives
     * "b/c".
     */
    public static String join(List<String> items, String delimiter, int startIndex) {
        // A startIndex at or past the end gives "". A negative startIndex throws on get().
        StringBuilder result = new StringBuilder();
        for (int i = startIndex; i < items.size(); i++) {
            // The delimiter goes only between items, never before the first or after the last.
            if (i > startIndex) {
                result.append(delimiter);
            }
            result.append(items.get(i));
        }
        return result.toString();
    }

    /**
     * @return true for null or zero-length text
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
