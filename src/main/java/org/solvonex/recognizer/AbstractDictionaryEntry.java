package org.solvonex.recognizer;

import java.io.Serializable;

/**
 * Base class for serializable dictionary entries.
 */
public abstract class AbstractDictionaryEntry implements Serializable {

}
