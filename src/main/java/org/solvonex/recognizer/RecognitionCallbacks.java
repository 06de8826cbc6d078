package org.solvonex.recognizer;

import java.util.Locale;

/**
 * Lifecycle hooks a speech recogniser exposes to its host.
 */
public interface RecognitionCallbacks {

    void reset();

    Locale getLocale();

    boolean isListening();

    void release();
}
