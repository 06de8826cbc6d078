package org.solvonex.recognizer.engine;

import java.nio.charset.StandardCharsets;

/**
 * Handwriting recognizer backed by the native Zinnia engine (libzinnia through the zinnia_jni
 * library). Points are added per stroke on a canvas of the given size and classified against the
 * loaded model.
 */
public class ZinniaRecognizer {

    static {
        // Loaded once, when the class is initialised. A missing library fails at first use of the
        // class.
        System.loadLibrary("zinnia_jni");
    }

    /**
     * Native engine handle; 0 once closed. All calls are synchronized, so close waits for a
     * recognition that is still running.
     */
    private long handle;

    public ZinniaRecognizer() {
        // If create returns 0, the recognizer behaves as if closed.
        handle = create();
    }

    /**
     * Opens the model file; throws when it cannot be read.
     */
    public synchronized void loadModel(String path) throws Exception {
        if (handle == 0) {
            throw new IllegalStateException("recognizer is closed");
        }
        // The native call returns null on success and an error message otherwise.
        String error = open(handle, path);
        if (error != null) {
            throw new Exception("cannot load model " + path + ": " + error);
        }
    }

    /**
     * Starts a new character: the previous ink is cleared.
     */
    public synchronized void setCanvasSize(int width, int height) {
        if (handle != 0) {
            setSize(handle, width, height);
        }
    }

    public synchronized void addPoint(int stroke, int x, int y) {
        if (handle != 0) {
            add(handle, stroke, x, y);
        }
    }

    /**
     * @return up to n candidates, best first, or null if the engine is closed or classifying
     *   failed (no model loaded or no ink)
     */
    public synchronized String[] recognize(int n) {
        if (handle == 0) {
            return null;
        }
        // Labels arrive as raw bytes and are decoded here as UTF-8.
        byte[][] labels = classify(handle, n);
        if (labels == null) {
            return null;
        }
        String[] candidates = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            candidates[i] = new String(labels[i], StandardCharsets.UTF_8);
        }
        return candidates;
    }

    public synchronized void close() {
        if (handle != 0) {
            destroy(handle);
            // Zeroed so that a second close does not free the handle twice.
            handle = 0;
        }
    }

    private static native long create();

    private static native String open(long handle, String path);

    private static native void setSize(long handle, int width, int height);

    private static native void add(long handle, int stroke, int x, int y);

    private static native byte[][] classify(long handle, int n);

    private static native void destroy(long handle);
}
