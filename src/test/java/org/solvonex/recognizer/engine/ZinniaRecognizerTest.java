package org.solvonex.recognizer.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.solvonex.hanzirecognizer.hkr.TestData;

import static org.junit.Assert.assertNull;

/**
 * The engine gives no candidates before its model is loaded, and closing waits for a recognition.
 * Robolectric's class loader is the one that loads the native library in the app's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ZinniaRecognizerTest {

    @Test
    public void noCandidatesWithoutModelAndCloseIsSafeDuringRecognitionAndTwice() throws Exception {
        ZinniaRecognizer recognizer = new ZinniaRecognizer();
        recognizer.setCanvasSize(100, 100);
        recognizer.addPoint(0, 10, 50);
        recognizer.addPoint(0, 90, 50);
        // With no model loaded, recognize gives null even with a stroke added.
        assertNull(recognizer.recognize(10));

        recognizer.loadModel(TestData.MODEL);
        Thread worker = new Thread(() -> {
            // Loops until close makes recognize return null, so join ends only if close stops the
            // worker.
            while (recognizer.recognize(10) != null) {
            }
        });
        worker.start();
        // Gives the worker time to be inside a recognition when close runs.
        Thread.sleep(100);
        recognizer.close();
        worker.join();
        // A second close must be harmless.
        recognizer.close();
        assertNull(recognizer.recognize(10));
    }
}
