package org.solvonex.recognizer.anki;

import java.security.SecureRandom;

public class AnkiUtils {
    // The characters Anki writes note guids with.
    private static final String GUID_CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()*+,-./:;<=>?@[]^_`{|}~";

    private static final SecureRandom random = new SecureRandom();

    /**
     * A random 64-bit number written in base 91, as Anki names its notes.
     */
    public static String newGuid() {
        // Any of the 2^64 values, read as unsigned. Base 91 needs at most 10 digits, since 91^10
        // exceeds 2^64.
        long value = random.nextLong();
        StringBuilder guid = new StringBuilder();
        do {
            // Unsigned arithmetic keeps negative longs from giving negative indices. For example,
            // 91 becomes "ba".
            int digit = (int) Long.remainderUnsigned(value, GUID_CHARS.length());
            guid.insert(0, GUID_CHARS.charAt(digit));
            value = Long.divideUnsigned(value, GUID_CHARS.length());
        } while (value != 0);
        return guid.toString();
    }
}
