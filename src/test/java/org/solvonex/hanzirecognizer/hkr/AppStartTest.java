package org.solvonex.hanzirecognizer.hkr;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunHandsTheUserToTheResourceDownload() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HanziRecognizerApplication);
        // No dictionary data is installed here, so the main screen treats this as a first run. It
        // forwards to the downloader and finishes.
        Activity main = Robolectric.buildActivity(RecognizeHanziActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HrResourceDownloader.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
