package org.solvonex.recognizer;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks text through the platform text-to-speech engine and tells its host whether speech can be
 * offered: the engine must have started, the host must want speech and the engine must know the
 * host's locale.
 */
public class SpeechHelper implements TextToSpeech.OnInitListener {

    private final RecognitionCallbacks callbacks;
    private final TextToSpeech tts;
    private boolean initialized;

    public SpeechHelper(Context context, RecognitionCallbacks callbacks) {
        this.callbacks = callbacks;
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS keeps the helper silent, and speak then does nothing.
        initialized = status == TextToSpeech.SUCCESS;
        resume();
    }

    /**
     * Checks again whether speech is available, e.g. after the settings screen, and reports it to
     * the callbacks.
     */
    public void resume() {
        // setLanguage returns LANG_AVAILABLE or a higher code when the locale can be spoken.
        // Negative codes mean missing data or an unsupported language.
        if (initialized && callbacks.isListening()
                && tts.setLanguage(callbacks.getLocale()) >= TextToSpeech.LANG_AVAILABLE) {
            callbacks.onSpeechAvailable();
        } else {
            callbacks.onSpeechUnavailable();
        }
    }

    public void speak(String text) {
        if (initialized) {
            // QUEUE_FLUSH cuts off speech still playing. The text also serves as the utterance id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    /** Releases the engine; the helper cannot speak afterwards. */
    public void shutdown() {
        initialized = false;
        tts.shutdown();
    }
}
