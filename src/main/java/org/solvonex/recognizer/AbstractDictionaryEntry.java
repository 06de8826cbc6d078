package org.solvonex.recognizer;

import java.io.Serializable;

/**
 * Base class for serializable dictionary entries.
 */
public abstract class AbstractDictionaryEntry implements Serializable {

    /** Returns the headword in traditional or in simplified characters. */
    public abstract String getHeadword(boolean isTraditionalChinese);

    /** Returns the reading followed by the meanings. */
    public abstract String getSummary();
}
