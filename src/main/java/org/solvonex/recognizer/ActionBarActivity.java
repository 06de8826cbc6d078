package org.solvonex.recognizer;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens with an action bar.
 */
public class ActionBarActivity extends AppCompatActivity {

    /**
     * Returns the intent of the app's main screen (its launcher activity), the Up target of
     * screens opened from it.
     */
    public Intent getMainActivityIntent() {
        // This is null when the package has no launcher activity.
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }
}
