package org.solvonex.recognizer;

import java.util.Locale;

/**
 * Lifecycle hooks a speech recogniser exposes to its host.
 */
public interface RecognitionCallbacks {

    /** Speech output works for getLocale() and is wanted: show the speak control. */
    void onSpeechAvailable();

    Locale getLocale();

    boolean isListening();

    /** Speech output is missing or not wanted: hide the speak control. */
    void onSpeechUnavailable();
}
